/*
 * Builds grid cells for album selection from Album objects, using the context, inflater and list
 * kept by CustomGenericAdapter. getView inflates a row once and caches its views in a ViewHolder
 * stored as the row's tag. On every call it resizes the cover, overlay and container from a
 * 1080x1920 reference, then fills in the album name and cover image. The screen size is read once,
 * when the adapter is built.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.R;
import com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.model.Album;

import java.util.ArrayList;

public class CustomAlbumSelectAdapter extends CustomGenericAdapter<Album> {

    DisplayMetrics metrics;
    /**
     * Screen size in pixels, taken from the display metrics at construction.
     */
    int screenheight, screenwidth;

    public CustomAlbumSelectAdapter(Context context, ArrayList<Album> arrayList) {
        super(context, arrayList);

        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        ViewHolder viewHolder = null;

        // A row is inflated and its views looked up only when no recycled view is given; a
        // recycled row returns the holder from its tag.
        if (rowView == null) {
            rowView = layoutInflater.inflate(R.layout.cw_piclist_row_album, null);

            viewHolder = new ViewHolder();

            viewHolder.imageView = rowView.findViewById(R.id.image_view_album_image);

            viewHolder.img_unselected = rowView.findViewById(R.id.img_unselected);

            viewHolder.textView = rowView.findViewById(R.id.tv_album_name);

            viewHolder.main = rowView.findViewById(R.id.main);

            rowView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) rowView.getTag();
        }


        // The cover is 220/1080 of the width by 223/1920 of the height, truncated and centered; a
        // 720x1280 screen gives 146x148 pixels.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
        lp.width = screenwidth * 220 / 1080;
        lp.height = screenheight * 223 / 1920;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewHolder.imageView.setLayoutParams(lp);

        // The overlay gets the same params object, so both views share one size and centering
        // rule.
        viewHolder.img_unselected.setLayoutParams(lp);

        // The cell container is 280/1080 by 360/1920 of the screen, 186x240 on 720x1280; this cast
        // holds only while it sits in a LinearLayout.
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) viewHolder.main.getLayoutParams();
        lp1.width = screenwidth * 280 / 1080;
        lp1.height = screenheight * 360 / 1920;
        viewHolder.main.setLayoutParams(lp1);

        viewHolder.textView.setText(arrayList.get(position).name);
        Log.e("count", "" + arrayList.get(position).cover);
        // The cover loads with disk caching off and is cropped to fill the view.
        Glide.with(context).load(arrayList.get(position).cover).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.piclist_icon_default).centerCrop().into(viewHolder.imageView);

        return rowView;
    }

    /**
     * Holds a row's looked-up views so recycled rows skip findViewById.
     */
    public static class ViewHolder {

        public ImageView imageView;

        public TextView textView;

        public ImageView img_unselected;

        public RelativeLayout main;
    }
}
