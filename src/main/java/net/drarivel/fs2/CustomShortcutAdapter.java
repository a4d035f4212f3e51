/*
 * Binds ShortcutData entries to rows of the same layout as the app list, but shows every entry as
 * registered. Each getView call inflates a fresh row, hides the edit button, colors the name and
 * wires the gear button to showEditMenu. That call receives both the entry's package name and its
 * URL.
 */
package net.drarivel.fs2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.drarivel.fs2.common.ConfigEditBase;
import net.drarivel.fs2.common.Utils;
import net.drarivel.fs2.window.ChildWindow;

public class CustomShortcutAdapter extends ArrayAdapter<ShortcutData> {
    LayoutInflater mInflater;
    Context ctx;
    ConfigEditBase configEditBaseFragment;
    ChildWindow childWindow;
    int dfaultTextColor;
    List<String> packageNameList;

    public CustomShortcutAdapter(ConfigEditBase configEditBaseFragment, List<ShortcutData> list) {
        super(configEditBaseFragment.getContext(), 0, list);
        this.configEditBaseFragment = configEditBaseFragment;
        this.ctx = configEditBaseFragment.getContext();
        packageNameList = new ChildWindow(ctx).getPacageNameList();
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShortcutData data = getItem(position);
        View view = mInflater.inflate(R.layout.installed_app_list_item, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.textView = (TextView) view.findViewById(R.id.appNameTextView);
        dfaultTextColor = holder.textView.getTextColors().getDefaultColor();
        holder.imageView = (ImageView) view.findViewById(R.id.appIconImageView);
        view.setTag(holder);

        ImageButton gearButton = (ImageButton) view.findViewById(R.id.gearButton);
        ImageButton editButton = (ImageButton) view.findViewById(R.id.editButton);
        // The edit button is always removed. packageName must not be null, as its length is read
        // directly; an empty name only hides the gear button, and INVISIBLE keeps its space in the
        // row.
        editButton.setVisibility(View.GONE);
        // Entries with an empty package name get no gear button
        if (data.packageName.length() <= 0) {
            gearButton.setVisibility(View.INVISIBLE);
        }
        // Unlike CustomAdapter, no registration check is made: every row gets an enabled gear
        // button and the registered color.
        gearButton.setEnabled(true);
        holder.textView.setTextColor(Utils.getColor(getContext(), R.color.colorPrimaryDark));

        gearButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Only the gear button carries this listener, so this case always matches.
            switch (v.getId()) {
                case R.id.gearButton:
                    configEditBaseFragment.showEditMenu(data.packageName, data.url);
                    break;
            }
            }
        });

        holder.textView.setText(data.name);
        holder.imageView.setImageDrawable(data.appIcon);
        return view;
    }

    private boolean isRegisterdPackage(String pn) {
        return packageNameList.indexOf(pn) >= 0;
    }

    class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
