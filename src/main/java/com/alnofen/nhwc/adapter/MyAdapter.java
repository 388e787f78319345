/*
 * Adapter that shows each string of the list in its own item_word TextView, reusing a recycled row
 * when one is passed in.
 */
package com.alnofen.nhwc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnofen.nhwc.R;

import java.util.ArrayList;

/**
 * TListView的词条适配器，每项显示一个词；词用完后从头再来
 */
public class MyAdapter extends TAdapter {

    public MyAdapter(ArrayList<String> showItems, Context context) {
        super(showItems, context);
    }

    @Override
    public int getCount() {
        return mShowItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions wrap modulo the list size, so position 7 with 5 words gives word 2; the list
        // must not be empty, because % by zero throws.
        return mShowItems.get(position % mShowItems.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be a TextView that was inflated here.
        TextView word = (TextView) convertView;
        if (word == null) {
            word = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_word, parent, false);
        }
        word.setText((String) getItem(position));
        return word;
    }
}
