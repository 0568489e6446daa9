/*
 * Supplies BaseAdapter's count, item and id straight from the list passed in, leaving getView to
 * subclasses, which build rows with layoutInflater.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the picker grids: holds the list and an inflater; subclasses build the rows.
 */
public abstract class CustomGenericAdapter<T> extends BaseAdapter {
    protected ArrayList<T> arrayList;
    protected Context context;
    protected LayoutInflater layoutInflater;

    public CustomGenericAdapter(Context context, ArrayList<T> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public T getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is reordered.
        return position;
    }

    /**
     * After this call getCount() and getItem() throw NullPointerException, so it must only run
     * once no view reads the adapter.
     */
    public void releaseResources() {
        arrayList = null;
        context = null;
    }
}
