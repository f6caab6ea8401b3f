/*
 * Supplies an adapter view with one square item per bitmap, inflating grid_item and filling its
 * image and its number label. The list is stored as given, so the adapter shows whatever that same
 * list holds when it is asked for views.
 */
package com.milaren.ninegridphotomaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the tiles at cell size, 3 to a row, each where its cell was, with a label giving its
 * place in the posting sequence: the last tile, bottom right, is posted first.
 */
public class ImageAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Bitmap> bitmaps;
    private final int cellWidth;

    public ImageAdapter(Context context, Activity activity, ArrayList<Bitmap> bitmaps, int cellWidth) {
        this.activity = activity;
        this.bitmaps = bitmaps;
        this.cellWidth = cellWidth;
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public Object getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.grid_item, parent, false);
            // The square size is set only on a freshly inflated view; a recycled convertView keeps
            // the size it was given then.
            view.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellWidth));
        }
        ((ImageView) view.findViewById(R.id.grid_image)).setImageBitmap(bitmaps.get(position));
        ((TextView) view.findViewById(R.id.grid_text)).setText(String.valueOf(bitmaps.size() - position));
        return view;
    }
}
