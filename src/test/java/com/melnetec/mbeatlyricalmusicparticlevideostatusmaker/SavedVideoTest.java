/*
 * Tests the saved-video viewer and the list of saved creations under Robolectric. savedVideo
 * copies the red_beat sample into the app's "My Creation" folder and registers its real duration
 * with the shadow metadata retriever. watch opens VideoViewActivity on that file through the
 * "path" extra. The tests then click views directly and read the results back through shadows.
 * They cover play and pause, seeking, the share intent, the delete confirmation, and the creations
 * list opening the viewer on the chosen file.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import static com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.TemplateListTest.iconOf;
import static com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.TestHelpers.appFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import ws.schild.jave.MultimediaObject;

@RunWith(RobolectricTestRunner.class)
public class SavedVideoTest {

    /** A real video in the output folder, its duration registered as the media framework reads it. */
    static File savedVideo(String name) throws Exception {
        // FileProvider keeps its roots in a static cache, but each test has its own storage folder.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        File video = new File(appFolder("My Creation"), name);
        video.getParentFile().mkdirs();
        // Files.copy without REPLACE_EXISTING throws if the target exists, so each name can be
        // saved only once per test; the list test uses two different names.
        Files.copy(new File("src/main/res/raw/red_beat.mp4").toPath(), video.toPath());
        // The retriever shadow matches entries by data source, so the key is built from the same
        // absolute path the activity receives. JAVE reports the duration in milliseconds, the unit
        // METADATA_KEY_DURATION uses.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(video.getAbsolutePath())), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(new MultimediaObject(video).getInfo().getDuration()));
        return video;
    }

    /**
     * setup() runs create, start and resume, so the activity's views and listeners exist when the
     * test gets it.
     */
    static VideoViewActivity watch(File video) {
        return Robolectric.buildActivity(VideoViewActivity.class,
                new Intent().putExtra("path", video.getAbsolutePath())).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so two calls see two different starts;
     * if nothing was started it gives null and this throws.
     */
    static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void playsPausesAndSeeks() throws Exception {
        VideoViewActivity activity = watch(savedVideo("Video_1.mp4"));
        shadowOf(activity.videoview).setDuration(3000);
        // The shadow VideoView never calls onPrepared by itself, so the test fires it after
        // setting the duration. The seekbar max then reads 3000.
        shadowOf(activity.videoview).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(activity.videoview.isPlaying());
        assertEquals(3000, activity.seekbar.getMax());

        // layout_play, img_play and relative_video each toggle playback: pause, resume, then pause
        // again. The icon resource ids show which state the button reflects.
        activity.layout_play.performClick();
        assertFalse(activity.videoview.isPlaying());
        assertEquals(R.drawable.ic_video_play, iconOf(activity.img_play));
        activity.img_play.performClick();
        assertTrue(activity.videoview.isPlaying());
        assertEquals(R.drawable.ic_video_pause, iconOf(activity.img_play));
        activity.relative_video.performClick();
        assertFalse(activity.videoview.isPlaying());

        // A user seek to 2100 ms moves the video there, and the start label shows "0:02" because
        // 2100 ms is cut down to whole seconds, not rounded.
        shadowOf(activity.seekbar).getOnSeekBarChangeListener().onProgressChanged(activity.seekbar, 2100, true);
        assertEquals(2100, activity.videoview.getCurrentPosition());
        assertEquals("0:02", activity.tv_start.getText().toString());
    }

    @Test
    public void shareSendsTheContentUriAndText() throws Exception {
        VideoViewActivity activity = watch(savedVideo("Video_1.mp4"));
        activity.img_share.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The FileProvider authority is the package name plus ".provider". The "external" root
        // maps to external storage, and the spaces in the folder names are encoded as %20.
        assertEquals("content://com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.provider/external/Photo%20Video%20Maker/My%20Creation/Video_1.mp4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("Made with this app, get it here:\nPhoto Video Maker\nhttps://play.google.com/store/apps/details?id="
                + activity.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteAsksFirstAndYesDeletes() throws Exception {
        File video = savedVideo("Video_1.mp4");
        VideoViewActivity activity = watch(video);
        // Three ways to close the confirmation are tried: the No button, a tap on the overlay
        // itself, and back (null). Each must hide the overlay, keep the file and leave the
        // activity running.
        for (View close : new View[]{activity.img_no, activity.relative_delete, null}) {
            activity.img_delete.performClick();
            assertEquals(View.VISIBLE, activity.relative_delete.getVisibility());
            if (close == null) {
                activity.onBackPressed();
            } else {
                close.performClick();
            }
            assertEquals(View.GONE, activity.relative_delete.getVisibility());
        }
        assertTrue(video.exists());
        assertFalse(activity.isFinishing());

        activity.img_delete.performClick();
        // Only Yes deletes; it removes the file, shows a toast and opens the creations list.
        activity.img_yes.performClick();
        assertFalse(video.exists());
        assertEquals("Video deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(My_CreationActivity.class.getName(), started(activity));
    }

    @Test
    public void myCreationsListsTheSavedVideosAndOpensOne() throws Exception {
        savedVideo("Video_1.mp4");
        File second = savedVideo("Video_2.mp4");
        // A non-video file in the same folder must not appear, so the expected count stays 2.
        new File(appFolder("My Creation"), "notes.txt").createNewFile();
        My_CreationActivity activity = Robolectric.buildActivity(My_CreationActivity.class).setup().get();
        RecyclerView list = activity.recyclerView;
        // Without measure and layout the RecyclerView creates no child views, and getChildAt would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getAdapter().getItemCount());
        // The test expects the second row to be Video_2 and its click to pass that file's absolute
        // path as "path".
        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second.getAbsolutePath(), next.getStringExtra("path"));
    }
}
