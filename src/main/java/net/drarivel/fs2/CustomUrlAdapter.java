/*
 * Binds UrlData entries to list rows, showing the URL under the name and offering two buttons per
 * row. The gear button passes the entry's package name and URL to the fragment's showEditMenu. The
 * edit button passes the same pair to showEditUrlDialig. Every row is shown enabled in the
 * registered color, and both buttons are hidden when the package name is empty.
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

import net.drarivel.fs2.common.Utils;
import net.drarivel.fs2.window.ChildWindow;

public class CustomUrlAdapter extends ArrayAdapter<UrlData> {

    LayoutInflater mInflater;
    Context ctx;
    /**
     * The edit button's showEditUrlDialig is reached through this UrlListFragment reference.
     */
    UrlListFragment urlListFragment;
    ChildWindow childWindow;
    int dfaultTextColor;
    List<String> packageNameList;

    public CustomUrlAdapter(UrlListFragment urlListFragment, List<UrlData> list) {
        super(urlListFragment.getContext(), 0, list);
        this.urlListFragment = urlListFragment;
        this.ctx = urlListFragment.getContext();
        this.packageNameList = new ChildWindow(ctx).getPacageNameList();
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UrlData data = getItem(position);
        View view = mInflater.inflate(R.layout.installed_app_list_item, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.textView = (TextView) view.findViewById(R.id.appNameTextView);
        dfaultTextColor = holder.textView.getTextColors().getDefaultColor();
        holder.imageView = (ImageView) view.findViewById(R.id.appIconImageView);
        view.setTag(holder);

        ImageButton gearButton = (ImageButton) view.findViewById(R.id.gearButton);
        ImageButton editButton = (ImageButton) view.findViewById(R.id.editButton);

        // packageName must not be null, as its length is read directly; INVISIBLE hides both
        // buttons but keeps their space in the layout.
        if (data.packageName.length() <= 0) {
            gearButton.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.INVISIBLE);
        }
        // No check against packageNameList is made; both buttons are enabled for every entry.
        gearButton.setEnabled(true);
        editButton.setEnabled(true);
        holder.textView.setTextColor(Utils.getColor(getContext(), R.color.colorPrimaryDark));

        gearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gearButton:
                    urlListFragment.showEditMenu(data.packageName, data.url);
                    break;
            }
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.editButton:
                        urlListFragment.showEditUrlDialig(data.packageName, data.url);
                        break;
                }
            }
        });

        holder.textView.setText(data.name);
        holder.imageView.setImageDrawable(data.appIcon);
        // The groupNameTextView slot of the shared row layout shows the URL here; the other two
        // adapters leave it untouched.
        TextView groupTextView = (TextView) view.findViewById(R.id.groupNameTextView);
        groupTextView.setText(data.url);

        return view;
    }

    private boolean isRegisterdPackage(String pn) {
        return this.packageNameList.indexOf(pn) >= 0;
    }

    class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
