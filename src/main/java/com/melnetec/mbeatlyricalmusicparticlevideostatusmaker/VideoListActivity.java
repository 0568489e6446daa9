/*
 * Reads the thumbnail names from assets at start-up and keeps two parallel lists, thumbs and
 * names, where the same index always means the same template. The adapter draws from both lists. A
 * tap uses names to open DemoVideoPlayActivity with the matching raw clip and asset folder, then
 * closes this screen.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.adapter.VideoListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Home screen: one cell per template thumbnail in assets "thumb1/". A thumbnail's file name, less
 * its extension, names the template, its asset folder and its demo clip in res/raw.
 */
public class VideoListActivity extends Activity {
    GridView gridView;
    List<String> thumbs = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_video_list);

        gridView = findViewById(R.id.grid_video_list);
        try {
            // If the asset listing fails, the error is only logged and the grid stays empty.
            thumbs.addAll(Arrays.asList(getAssets().list("thumb1")));
        } catch (IOException e) {
            Log.e("thumb1", "Failed to list templates", e);
        }
        for (String thumb : thumbs) {
            // For "red_beat.png" this keeps "red_beat". Each asset name must contain a dot,
            // because lastIndexOf gives -1 otherwise and substring throws.
            names.add(thumb.substring(0, thumb.lastIndexOf('.')));
        }
        gridView.setAdapter(new VideoListAdapter(this, thumbs, names));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VideoListActivity.this, DemoVideoPlayActivity.class);
                // A raw resource is found by name, so res/raw must hold a clip named exactly like
                // the thumbnail, for example red_beat.
                intent.putExtra("video_url", "android.resource://" + getPackageName() + "/raw/" + names.get(position));
                intent.putExtra("folder_name", names.get(position));
                startActivity(intent);
                finish();
            }
        });
    }
}
