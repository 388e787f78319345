/*
 * Abstract list adapter base that holds the strings to show and a context, and raises a public
 * flag whenever observers are told the data changed.
 */
package com.alnofen.nhwc.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.alnofen.nhwc.widget.TListView;

import java.util.ArrayList;

public abstract class TAdapter extends BaseAdapter {
    ArrayList<String> mShowItems = new ArrayList<String>();
    Context mContext;
    public boolean mDatachanged = false;
    public TListView mTlv;

    TAdapter(ArrayList<String> showItems, Context context) {
        mShowItems = showItems;
        this.mContext = context;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Set after observers are notified; nothing in this class resets it.
        this.mDatachanged = true;
    }
}
