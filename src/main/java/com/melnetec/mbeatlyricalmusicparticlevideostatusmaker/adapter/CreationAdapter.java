/*
 * Shows saved creations in a RecyclerView, one card per file path. The constructor reads the
 * screen size once. Each view holder then scales its two image views from a 1080x1920 reference
 * layout. Binding loads the path's image with Glide and sets a tap that opens VideoViewActivity
 * with that path, and the caller's list drives the item count.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.R;
import com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.VideoViewActivity;

import java.util.ArrayList;

public class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.MyViewHolder> {
    Context context;
    /**
     * Paths in adapter order; the constructor replaces this default empty list with the caller's
     * list.
     */
    ArrayList<String> pathlist = new ArrayList<>();
    DisplayMetrics metrics;
    /**
     * Screen size in pixels, read once in the constructor and used by every holder to size its
     * images.
     */
    int screenheight, screenwidth;

    /**
     * This class is inner, not static, so it reads the adapter's screen size fields when it is
     * built.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout main;
        ImageView img_edit, img_main, img_main1;

        public MyViewHolder(View view) {
            super(view);
            main = view.findViewById(R.id.main_layout);
            img_main = view.findViewById(R.id.img_main);
            img_main1 = view.findViewById(R.id.img_main1);

            // The thumbnail is 491/1080 of the screen width by 654/1920 of the height, and integer
            // division truncates; a 720x1280 screen gives 327x436 pixels.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img_main.getLayoutParams();
            lp.width = screenwidth * 491 / 1080;
            lp.height = screenheight * 654 / 1920;
            img_main.setLayoutParams(lp);

            // The second image view gets the same computed size as the first.
            RelativeLayout.LayoutParams lp11 = (RelativeLayout.LayoutParams) img_main1.getLayoutParams();
            lp11.width = screenwidth * 491 / 1080;
            lp11.height = screenheight * 654 / 1920;
            img_main1.setLayoutParams(lp11);

        }
    }

    public CreationAdapter(Context context, ArrayList<String> pathlist) {
        this.context = context;
        this.pathlist = pathlist;
        metrics = this.context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lvi_card_creation, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, final int position) {
        // Disk caching is off, so each bind reads the file again; the launcher icon shows until it
        // loads.
        Glide.with(context).load(pathlist.get(position)).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.mipmap.ic_launcher).into(viewHolder.img_main);

        // Each bind sets a new listener, replacing the one from the row's previous item; the path
        // is looked up by the position bound here.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context,VideoViewActivity.class);
                i.putExtra("path",pathlist.get(position));
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pathlist.size();
    }
}
