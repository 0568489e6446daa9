/*
 * Fills a grid of named thumbnails. Each cell decodes a bitmap from the app's assets under
 * thumb1/, using the file name at that index of lst. It shows the display name at the same index
 * of vname. Sizes are computed on every getView call from the current display metrics against a
 * 1080x1920 reference.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    /**
     * This field is static and shared by all instances; each constructor call replaces it with an
     * inflater from its own activity.
     */
    private static LayoutInflater inflater = null;

    Activity activity;
    /**
     * Asset file names of the thumbnails; this list's size is the item count, so vname needs at
     * least as many entries.
     */
    private List<String> lst = new ArrayList<String>();

    /**
     * Display names, matched to lst by index.
     */
    private ArrayList<String> vname;

    public VideoListAdapter(Activity a, List<String> lst,ArrayList<String> vname) {
        activity = a;
        this.lst = lst;
        this.vname = vname;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return lst.size();
    }

    /**
     * Returns the position itself, not the list entry.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // Inflates only when no recycled view is given; the child views are looked up again on
        // each call.
        if (convertView == null)
            vi = inflater.inflate(R.layout.grid_image1, null);

        ImageView img_thumb = vi.findViewById(R.id.img1);

        TextView tv_name = vi.findViewById(R.id.v_name1);
        LinearLayout ll = vi.findViewById(R.id.ll2);

        // The thumbnail is 491/1080 of the width by 654/1920 of the height, truncated, which is
        // 327x436 on a 720x1280 screen, and stretched to fill.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels*491/1080,activity.getResources().getDisplayMetrics().heightPixels*654/1920);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_thumb.setLayoutParams(lp);
        img_thumb.setScaleType(ImageView.ScaleType.FIT_XY);

        // The name bar is 538/1080 by 110/1920, 358x73 on 720x1280, pinned to the bottom center.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels*538/1080,activity.getResources().getDisplayMetrics().heightPixels*110/1920);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ll.setLayoutParams(lp1);

        AssetManager assetManager = activity.getAssets();
        // The stream is decoded in full before it is closed; any failure to open or decode the
        // asset is ignored, so the row still gets its name text.
        try {
            InputStream i = assetManager.open("thumb1/" + lst.get(position));
            Bitmap icon = BitmapFactory.decodeStream(i);
            i.close();
            img_thumb.setImageBitmap(icon);
        }catch (Exception e){}

        tv_name.setText(vname.get(position));
        return vi;
    }

}
