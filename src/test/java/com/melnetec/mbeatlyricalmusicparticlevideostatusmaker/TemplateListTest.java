/*
 * Tests the launcher's template grid and the template preview screen. launch resolves the launcher
 * activity through the package manager instead of naming a class. cellName renders one grid cell
 * to read its label. preview builds the intent the grid should send: a raw-resource URL plus a
 * folder name. Both the click test and the preview tests reuse it, and SavedVideoTest borrows
 * iconOf to compare button icons by resource id. The create test polls with waitFor until the
 * photo picker has been started, and only then checks the copied files.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import static com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.TestHelpers.appFolder;
import static com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.TestHelpers.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TemplateListTest {

    /** Starts the activity that the manifest names as the launcher. */
    static Activity launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // which would fail on the next line. asSubclass throws if the named class is not an
        // Activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent itself is passed, so the activity sees the same intent a home-screen
        // start would give it.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    static String cellName(GridView grid, int position) {
        // A null convertView makes the adapter inflate a fresh cell on each call, so this works
        // without laying out the grid.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.v_name1)).getText().toString();
    }

    @Test
    public void launcherListsTheShippedTemplates() throws Exception {
        Activity activity = launch();
        GridView grid = activity.findViewById(R.id.grid_video_list);
        // Two templates are expected, and their labels match the raw video names (red_beat.mp4
        // sits in res/raw).
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("blue_beat", cellName(grid, 0));
        assertEquals("red_beat", cellName(grid, 1));
    }

    static Intent preview(String template) {
        return new Intent(RuntimeEnvironment.getApplication(), DemoVideoPlayActivity.class)
                .putExtra("video_url", "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/raw/" + template)
                .putExtra("folder_name", template);
    }

    static int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingATemplateOpensItsPreview() throws Exception {
        Activity activity = launch();
        GridView grid = activity.findViewById(R.id.grid_video_list);
        // Clicking position 1 with id 1 fires the grid's item listener for the second cell,
        // red_beat. A null view is enough because the listener is expected to use only the
        // position.
        grid.performItemClick(null, 1, 1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoVideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("red_beat", next.getStringExtra("folder_name"));
        assertEquals(preview("red_beat").getStringExtra("video_url"), next.getStringExtra("video_url"));
    }

    @Test
    public void previewPlaysPausesShowsTimesAndGoesBack() {
        DemoVideoPlayActivity activity = Robolectric.buildActivity(DemoVideoPlayActivity.class, preview("blue_beat")).setup().get();
        ShadowVideoView video = shadowOf(activity.videoview);
        // The video URI must equal the "video_url" extra, so the activity passes the URL through
        // unchanged and starts playing without a tap.
        assertEquals(preview("blue_beat").getStringExtra("video_url"), video.getVideoURIString());
        assertTrue(activity.videoview.isPlaying());

        activity.layout_play.performClick();
        assertFalse(activity.videoview.isPlaying());
        assertEquals(R.drawable.ic_video_play, iconOf(activity.img_play1));
        assertEquals(View.VISIBLE, activity.img_play.getVisibility());

        // A duration of 65000 ms is 65 s, so the end label reads "1:05".
        video.setDuration(65000);
        activity.img_play.performClick();
        assertTrue(activity.videoview.isPlaying());
        assertEquals(R.drawable.ic_video_pause, iconOf(activity.img_play1));
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, shown as "1:2:05". Hours and minutes are
        // not padded here, while seconds are. Idling 100 ms lets the activity's timed label update
        // run.
        activity.videoview.seekTo(3725000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("1:2:05", activity.tv_start.getText().toString());
        assertEquals("1:05", activity.tv_end.getText().toString());

        // Back opens VideoListActivity rather than only closing the preview.
        activity.onBackPressed();
        assertEquals(VideoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createCopiesTheTemplateAndOpensThePicker() throws Exception {
        DemoVideoPlayActivity activity = Robolectric.buildActivity(DemoVideoPlayActivity.class, preview("red_beat")).setup().get();
        activity.btnCreateVideo.performClick();
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);

        File copied = new File(appFolder("Demo Video"), "red_beat");
        // list() gives null if the folder was never created, and the sort would then throw. The
        // folder must hold exactly the two asset files, and "logger" must have the asset's size.
        String[] names = copied.list();
        java.util.Arrays.sort(names);
        assertArrayEquals(new String[]{"logger", "logger_report"}, names);
        assertEquals(new File("src/main/assets/Demo Video/red_beat/logger").length(), new File(copied, "logger").length());
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ChoosePhoto_Activity.class.getName(), picker.getComponent().getClassName());
        // The picker is started for a result with position 0.
        assertEquals(0, picker.getIntExtra("position", -1));
    }
}
