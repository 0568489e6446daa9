/*
 * Runs Create_Video_Activity end to end on the red_beat and blue_beat templates. Each template's
 * two files are copied from src/main/assets into the app's Demo Video folder, and the static photo
 * list is seeded as the earlier screens would seed it. Real bitmap drawing is switched on and the
 * finished file is probed with MultimediaObject. The tests also check clean-up of temporary
 * folders and shared state, and what a rejected ffmpeg command leaves on screen.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import static com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.TestHelpers.appFolder;
import static com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import ws.schild.jave.MultimediaObject;
import ws.schild.jave.info.MultimediaInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateVideoTest {

    /** The template copied to storage as the create button does, and the cropped photo picked. */
    static ActivityController<Create_Video_Activity> create(String template, String photoPath) throws Exception {
        File folder = new File(appFolder("Demo Video"), template);
        folder.mkdirs();
        for (String name : new String[]{"logger", "logger_report"}) {
            // Files.copy refuses to overwrite, so the Demo Video folder must not still hold these
            // files; the success test checks that the activity deletes it.
            Files.copy(new File("src/main/assets/Demo Video/" + template, name).toPath(), new File(folder, name).toPath());
        }
        // photo_list is static and shared with DemoVideoPlayActivity, so earlier picks are cleared
        // first.
        DemoVideoPlayActivity.photo_list.clear();
        DemoVideoPlayActivity.photo_list.add(photoPath);
        Intent intent = new Intent().putExtra("folder_path", folder.getAbsolutePath());
        return Robolectric.buildActivity(Create_Video_Activity.class, intent).setup();
    }

    @Test
    public void eachTemplateMakesAPlayableVideo() throws Exception {
        for (String template : new String[]{"red_beat", "blue_beat"}) {
            // 506x900 is what the crop screen makes from a 1600x900 photo.
            File photo = TestHelpers.photo(new File(appFolder("Temp Images"), "crop.jpg"), 506, 900);
            Create_Video_Activity activity = create(template, photo.getAbsolutePath()).get();
            // On success the activity finishes itself, which is the signal to check its results.
            waitFor(() -> activity.isFinishing());

            assertSame(activity.dialog_create_video, ShadowDialog.getLatestDialog());
            assertFalse(activity.dialog_create_video.isShowing());
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideoViewActivity.class.getName(), next.getComponent().getClassName());
            File video = new File(next.getStringExtra("path"));
            assertEquals(appFolder("My Creation"), video.getParentFile());
            MultimediaInfo info = new MultimediaObject(video).getInfo();
            // The video is 360x640, a 9:16 frame like the cropped photo.
            assertEquals("360x640", info.getVideo().getSize().asEncoderArgument());
            assertTrue(info.getDuration() > 0);
            // Both temporary folders are removed and the shared photo list is emptied after a run.
            assertFalse(appFolder("Temp Images").exists());
            assertFalse(appFolder("Demo Video").exists());
            assertTrue(DemoVideoPlayActivity.photo_list.isEmpty());
        }
    }

    @Test
    public void aCommandFfmpegRejectsClosesTheDialogAndBackOpensMyCreations() throws Exception {
        // ffmpeg names the missing input in a line that so carries "time=00:00:15.00".
        ActivityController<Create_Video_Activity> controller = create("red_beat", "/no/such/time=00:00:15.00/photo.jpg");
        Create_Video_Activity activity = controller.get();
        // A failed command dismisses the dialog but leaves the screen open.
        waitFor(() -> activity.dialog_create_video != null && shadowOf(activity.dialog_create_video).hasBeenDismissed());

        TextView percent = activity.dialog_create_video.findViewById(R.id.progressText);
        // The progress text keeps the value reached before ffmpeg stopped, taken from the time=
        // token in its error line.
        assertEquals("50 %", percent.getText().toString());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Back from a failed run goes to My_CreationActivity.
        activity.onBackPressed();
        assertEquals(My_CreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
