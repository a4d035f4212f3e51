/*
 * Adapter that shows string items in the platform's dialog row, each with the drawable resource
 * from a parallel array of ids on its left.
 */
package net.drarivel.fs2.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of a list dialog: each name with the drawable resource of the same index beside it.
 */
public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

    /**
     * Read by the same position as the items, so it needs at least as many entries as there are
     * items or getView throws.
     */
    private Integer[] images;

    public ArrayAdapterWithIcon(Context context, String[] items, Integer[] images) {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
        this.images = images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // A zero resource id for the top, right and bottom sides means no drawable is drawn there.
        textView.setCompoundDrawablesWithIntrinsicBounds(images[position], 0, 0, 0);
        textView.setCompoundDrawablePadding((int) (5 * getContext().getResources().getDisplayMetrics().density + 0.5f));
        return view;
    }
}
