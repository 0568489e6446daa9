package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import android.app.Activity;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mediastore.MediaStoreProvider;

/**
 * The README's start command (not part of the test run): starts the launcher activity that the
 * manifest declares, with the MediaStore stand-in registered, and prints what its screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Activity activity = TemplateListTest.launch();
        GridView grid = activity.findViewById(R.id.grid_video_list);
        System.out.println(activity.getClass().getSimpleName() + " lists " + grid.getAdapter().getCount() + " templates:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            System.out.println("  " + TemplateListTest.cellName(grid, i));
        }
    }
}
