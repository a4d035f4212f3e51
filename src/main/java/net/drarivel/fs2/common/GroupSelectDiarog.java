/*
 * Shows a list dialog of mother window groups, each row with a name and an icon, and reports the
 * tapped row to a Listener. getItems builds the six ListItems from the database. show wraps them
 * in a ListAdapter, and the adapter draws each item's icon beside its text.
 */
package net.drarivel.fs2.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.drarivel.fs2.R;

@Deprecated
public class GroupSelectDiarog {
    public static void show(Context c, final Listener l, String title, ListItem[] items) {
        final ListAdapter adapter = new ListAdapter(c, items);
        AlertDialog.Builder ad = new AlertDialog.Builder(c, R.style.MyAlertDialogStyle);
        ad.setTitle(title);
        ad.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses before notifying the listener. The value which is the zero-based row
                // position.
                dialog.dismiss();
                l.onClickItem(which);
            }
        });
        ad.show();
    }
    public static ListItem[] getItems(Context c) {
        ListItem[] li = new ListItem[6];
        // The cast requires the application context to be a Globals instance; otherwise it throws
        // ClassCastException.
        Globals g = (Globals) c.getApplicationContext();
        Cursor cursor = g.getSqliteDB().rawQuery("select name,icon from windows where type = 0 order by id ", new String[]{});
        cursor.moveToFirst();
        // Assumes at least six type-0 rows, because the cursor position is never checked.
        // Zero-based row i falls back to default icon i + 1, so the third row uses icon 3.
        for(int i = 0; i < 6; i++) {
            byte [] bytes = cursor.getBlob(1);
            Drawable drawable = Utils.bytes2drawable(bytes);
            if(drawable == null){
                drawable = Utils.getDefaultMotherIcon(c, i + 1);
            }
            li[i] = new ListItem(cursor.getString(0), drawable);
            cursor.moveToNext();
        }
        cursor.close();
        return li;
    }

    public interface Listener {
        void onClickItem(int i);
    }
    public static class ListItem {
        public final String text;
        public final Drawable icon;

        public ListItem(String text, Drawable icon) {
            this.text = text;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return text;
        }
    }
    public static class ListAdapter extends ArrayAdapter<ListItem> {
        private Context mContext = null;

        public ListAdapter(Context context, ListItem[] objects) {
            super(
                    context,
                    android.R.layout.select_dialog_item,
                    android.R.id.text1,
                    objects
            );
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem item = getItem(position);
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            // Puts the icon left of the text. setCompoundDrawables uses the drawable's current
            // bounds, not its intrinsic size.
            textView.setCompoundDrawables(item.icon, null, null, null);
            float scale = mContext.getResources().getDisplayMetrics().density;
            // Converts 5 dp to whole pixels. At density 2.0, 5 * 2 + 0.5 = 10.5 is truncated to 10
            // px; at density 1.5, the result is 8 px.
            textView.setCompoundDrawablePadding((int) (5 * scale + 0.5f));

            return view;
        }
    }
}
