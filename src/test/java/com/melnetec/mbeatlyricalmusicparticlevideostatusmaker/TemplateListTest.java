package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateListTest {

    /** Starts the activity that the manifest names as the launcher. */
    static Activity launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    static String cellName(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.v_name1)).getText().toString();
    }

    @Test
    public void launcherListsTheShippedTemplates() throws Exception {
        Activity activity = launch();
        GridView grid = activity.findViewById(R.id.grid_video_list);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("blue_beat", cellName(grid, 0));
        assertEquals("red_beat", cellName(grid, 1));
    }
}
