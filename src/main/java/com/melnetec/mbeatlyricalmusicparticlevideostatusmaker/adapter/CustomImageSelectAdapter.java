/*
 * Builds grid cells for picking images from Image objects, using the context, inflater and list
 * held by CustomGenericAdapter. Each row is inflated once and its views are cached in a tag
 * holder. Every getView call resizes the cell from a 1080x1920 reference and shows the selection
 * mark when the image's path is in Utils.selectedPath. It then loads the image with Glide.
 * Selection is read from that shared collection, so the cells show what other code has put there
 * when the grid is redrawn.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.R;
import com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.Utils;
import com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.model.Image;

import java.util.ArrayList;

public class CustomImageSelectAdapter extends CustomGenericAdapter<Image> {

    DisplayMetrics metrics;
    /**
     * Screen size in pixels, read once in the constructor.
     */
    int screenheight, screenwidth;

    public CustomImageSelectAdapter(Context context, ArrayList<Image> arrayList) {
        super(context, arrayList);

        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        ViewHolder viewHolder = null;

        // Only a missing convert view causes inflation; otherwise the holder comes back from the
        // row's tag.
        if (rowView == null) {
            rowView = layoutInflater.inflate(R.layout.cw_piclist_row_list_album, null);

            viewHolder = new ViewHolder();

            viewHolder.imageView = rowView.findViewById(R.id.imageItem);

            viewHolder.img_selected = rowView.findViewById(R.id.click);
            viewHolder.img_selected1 = rowView.findViewById(R.id.click1);
            viewHolder.main = rowView.findViewById(R.id.layoutRoot);

            rowView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The cell root is 240/1080 of the width by 260/1920 of the height, 160x173 pixels on
        // 720x1280.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.main.getLayoutParams();
        lp.width = screenwidth * 240 / 1080;
        lp.height = screenheight * 260 / 1920;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewHolder.main.setLayoutParams(lp);

        // The mark images and the thumbnail share one params object sized 240/1080 by 243/1920,
        // 160x162 on 720x1280, all centered.
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) viewHolder.img_selected.getLayoutParams();
        lp1.width = screenwidth * 240 / 1080;
        lp1.height = screenheight * 243 / 1920;
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);

        viewHolder.img_selected.setLayoutParams(lp1);
        viewHolder.img_selected1.setLayoutParams(lp1);
        viewHolder.imageView.setLayoutParams(lp1);

        // Both branches set visibility because a recycled row keeps the mark state of the item it
        // showed before.
        if(Utils.selectedPath.contains(arrayList.get(position).path)){
            viewHolder.img_selected.setVisibility(View.VISIBLE);
        }else{
            viewHolder.img_selected.setVisibility(View.GONE);
        }

        // Loads the image from its path with disk caching off and shows the default icon until
        // then.
        Glide.with(context).load(arrayList.get(position).path).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.piclist_icon_default).into(viewHolder.imageView);

        return rowView;
    }

    /**
     * Holds the views a row needs so recycled rows skip the lookups.
     */
    private static class ViewHolder {

        public ImageView imageView,img_selected;
        public ImageView img_selected1;
        public RelativeLayout main,main1;
    }
}
