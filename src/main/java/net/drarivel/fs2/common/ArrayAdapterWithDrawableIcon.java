/*
 * Adapter for a chooser list of IntentData that reuses the platform's dialog row. The row's text
 * view shows the item's name, with its app icon drawn to the left.
 */
package net.drarivel.fs2.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the app chooser: each app's name with its icon beside it.
 */
public class ArrayAdapterWithDrawableIcon extends ArrayAdapter<IntentData> {

    public ArrayAdapterWithDrawableIcon(Context context, List<IntentData> items) {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The superclass has already filled this view from the item's toString; the text is
        // replaced with name.
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        IntentData item = getItem(position);
        textView.setText(item.name);
        textView.setCompoundDrawablesWithIntrinsicBounds(item.appIcon, null, null, null);
        // Five dp converted to pixels and rounded to nearest, for example at density 2.0: 5 × 2 +
        // 0.5 = 10.5, truncated to 10.
        textView.setCompoundDrawablePadding((int) (5 * getContext().getResources().getDisplayMetrics().density + 0.5f));
        return view;
    }
}
