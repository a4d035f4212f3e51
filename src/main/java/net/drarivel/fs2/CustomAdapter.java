/*
 * Binds AppData entries to list rows and marks which packages are registered as windows. The
 * constructor loads the registered package names from ChildWindow once. AppListFragment then keeps
 * that list in step through addPackageNameList and removePackageNameList after each insert or
 * delete. getView builds each row from that list, enabling and coloring the gear button for
 * registered packages, and a gear tap hands the package name to the fragment's showEditMenu.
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

import java.util.Collections;
import java.util.List;

import net.drarivel.fs2.common.ConfigEditBase;
import net.drarivel.fs2.common.Utils;
import net.drarivel.fs2.window.ChildWindow;

public class CustomAdapter extends ArrayAdapter<AppData> {
    LayoutInflater mInflater;
    Context ctx;
    ConfigEditBase configEditBaseFragment;
    ChildWindow childWindow;
    int dfaultTextColor;
    List<String> packageNameList;
    List<String> favsPackageNameList;

    public CustomAdapter(ConfigEditBase configEditBaseFragment, List<AppData> list) {
        super(configEditBaseFragment.getContext(), 0, list);
        this.configEditBaseFragment = configEditBaseFragment;
        this.ctx = configEditBaseFragment.getContext();
        // Loaded once here; later changes reach it only through the add and remove methods below.
        packageNameList = new ChildWindow(ctx).getPacageNameList();
        favsPackageNameList = new ChildWindow(ctx).getFavsPacageNameList();
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Duplicates are kept; isRegisterdPackage only checks whether the name is present.
     */
    public void addPackageNameList(String packageName) {
        this.packageNameList.add(packageName);
    }

    public void removePackageNameList(String packageName) {
        // Every entry goes, as deleteByPackageName deletes every window of the package.
        this.packageNameList.removeAll(Collections.singleton(packageName));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppData data = getItem(position);
        // convertView is not reused, so each call inflates a new row and recomputes its state from
        // packageNameList.
        View view = mInflater.inflate(R.layout.installed_app_list_item, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.textView = (TextView) view.findViewById(R.id.appNameTextView);
        dfaultTextColor = holder.textView.getTextColors().getDefaultColor();
        holder.imageView = (ImageView) view.findViewById(R.id.appIconImageView);
        view.setTag(holder);

        final ImageButton gearButton = (ImageButton) view.findViewById(R.id.gearButton);
        final ImageButton editButton = (ImageButton) view.findViewById(R.id.editButton);
        editButton.setVisibility(View.GONE);
        // Entries without a package name get no gear button
        if (data.packageName == null || data.packageName.length() <= 0) {
            gearButton.setVisibility(View.INVISIBLE);
        }

        // The enabled state set here is what AppListFragment reads to choose between insert and
        // delete.
        if (isRegisterdPackage(data.packageName)) {
            gearButton.setEnabled(true);
            holder.textView.setTextColor(Utils.getColor(getContext(), R.color.colorPrimaryDark));
        } else {
            gearButton.setEnabled(false);
            holder.textView.setTextColor(Utils.getColor(getContext(), R.color.colorDisabledText));
        }

        gearButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached only to the gear button, so this case is the one
                // reached.
                switch (v.getId()) {
                    case R.id.gearButton:
                        configEditBaseFragment.showEditMenu(data.packageName);
                        break;
                }
            }
        });

        holder.imageView.setImageDrawable(data.appIcon);
        holder.textView.setText(data.name);
        return view;
    }

    /**
     * True when the name appears at least once; for example, after two adds and one
     * removePackageNameList it is false, since removeAll drops both copies.
     */
    private boolean isRegisterdPackage(String pn) {
        return packageNameList.indexOf(pn) >= 0;
    }

    class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
