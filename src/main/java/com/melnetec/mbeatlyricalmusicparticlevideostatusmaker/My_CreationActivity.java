/*
 * The list is built once in onCreate, and the same ArrayList is handed to CreationAdapter, so
 * videos saved later appear only when the screen is created again.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.adapter.CreationAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the videos saved in the output folder, two to a row; a tap plays one in VideoViewActivity.
 */
public class My_CreationActivity extends Activity {
    RecyclerView recyclerView;
    ArrayList<String> pathlist = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_my_creation);

        File root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        // listFiles() gives null when the folder is missing or unreadable; the list then stays
        // empty and the grid shows nothing.
        File[] files = new File(root, getResources().getString(R.string.output)).listFiles();
        if (files != null) {
            // File sorts by path name, so the grid is in alphabetical order, not date order.
            Arrays.sort(files);
            for (File file : files) {
                // The suffix check is case-sensitive, so a file ending in .MP4 is skipped.
                if (file.getName().endsWith(".mp4")) {
                    pathlist.add(file.getAbsolutePath());
                }
            }
        }

        recyclerView = findViewById(R.id.recycler_creation);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new CreationAdapter(this, pathlist));
    }
}
