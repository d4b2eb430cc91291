/*
 * Supplies strings to a list or dialog using the platform select_dialog_item row, and puts a
 * drawable on each row's text1 TextView. The drawable is the resource id at the same position in a
 * parallel images list, so images must be in the same order as items and at least as long.
 */
package com.jaldaren.r485.mapsr485companion;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

    private List<Integer> images;

    public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images) {
        super(context, android.R.layout.select_dialog_item, items);
        this.images = images;
    }

    public ArrayAdapterWithIcon(Context context, String[] items, Integer[] images) {
        super(context, android.R.layout.select_dialog_item, items);
        this.images = Arrays.asList(images);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);
        // On API 17 and up the icon sits on the start side, which is the right edge in
        // right-to-left layouts; older versions always use the left edge.
        TextView textView = view.findViewById(android.R.id.text1);

        /*put the image on the text view*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, 0, 0);
        else
            textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);

        // 12 dp is converted to pixels for this screen, e.g. 24 px at density 2.0, and used as the
        // gap between icon and text.
        textView.setCompoundDrawablePadding(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics())
        );

        return view;
    }
}
