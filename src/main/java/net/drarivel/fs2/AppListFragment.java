/*
 * Shows every launcher activity installed on the device as a list and lets the user register or
 * unregister each app's package as a window. onCreateView queries the PackageManager on a worker
 * thread behind a spinner dialog. It then posts back through the handler to attach a CustomAdapter
 * and the item click listener. A tap reads the row's gear button: disabled means not registered,
 * so a WindowConfig is inserted; enabled means registered, so a confirmation dialog deletes it by
 * package name. Both paths recolor the row, update the adapter's package list and then turn the
 * MainActivity switch on or off or restart the service.
 */
package net.drarivel.fs2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.drarivel.fs2.common.ConfigEditBase;
import net.drarivel.fs2.common.Globals;
import net.drarivel.fs2.common.Utils;
import net.drarivel.fs2.window.ChildWindow;
import net.drarivel.fs2.window.WindowConfig;

public class AppListFragment extends ConfigEditBase {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    private Globals globals;
    /**
     * Created with the fragment, so it posts to that thread's looper; onCreateView uses it to
     * leave the worker thread before touching the ListView.
     */
    private Handler handler = new Handler();
    /**
     * Read and cleared at the start of each item click and restored in that click's finally block.
     */
    private boolean clickabel = true;

    public boolean isClickabel() {
        return clickabel;
    }

    public void setClickabel(boolean clickabel) {
        this.clickabel = clickabel;
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static AppListFragment newInstance(int sectionNumber) {
        AppListFragment fragment = new AppListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        globals = (Globals) getActivity().getApplication();
        final View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        getArguments().getInt(ARG_SECTION_NUMBER);

        // Filled only by the worker thread and handed to the adapter afterwards, inside the posted
        // Runnable.
        final List<AppData> list = new ArrayList<>();
        // Shown before the worker starts and dismissed in the posted Runnable's finally block, so
        // it closes even if adapter setup throws.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.progress_load_title));
        progressDialog.setMessage(getString(R.string.progress_load_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                String label, packageName, className;
                Drawable icon;
                // The query below returns each activity that answers ACTION_MAIN with
                // CATEGORY_LAUNCHER, so an app with two launcher activities yields two entries
                // with the same package name.
                PackageManager pm = getActivity().getPackageManager();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> installedAppList = pm.queryIntentActivities(intent, 0);
                for (ResolveInfo installedAppInfo : installedAppList) {
                    label = installedAppInfo.loadLabel(pm).toString();
                    packageName = installedAppInfo.activityInfo.packageName;
                    className = installedAppInfo.activityInfo.name;
                    // Reset for each entry so a failed icon lookup leaves null rather than the
                    // previous app's icon; a null icon later selects WINDOW_BG_MODE on insert.
                    icon = null;
                    try {
                        icon = pm.getApplicationIcon(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    list.add(new AppData(icon, label, packageName));
                }
                // Trailing entry with all fields null: CustomAdapter hides its gear button and the
                // click listener returns early for it.
                list.add(new AppData(null, null, null));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ListView listview = (ListView) rootView.findViewById(R.id.appListView);
                            listview.setAdapter(new net.drarivel.fs2.CustomAdapter(AppListFragment.this, list));
                            setListviewOnItemClickListner(listview);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        }).start();

        // Focusable in touch mode so the root view can receive key events; the listener returns
        // false, so the back key is never consumed here.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                    }
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * リストクリックイベント
     */
    private void setListviewOnItemClickListner(final ListView lv) {
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int pos,
                                    long id) {

                try {
                    // A refused click returns before any work; the finally block restores the flag
                    // on every exit path, including the early return for the trailing entry.
                    if (! isClickabel()) { return; }
                    setClickabel(false);

                    final TextView childview = (TextView) view.findViewById(R.id.appNameTextView);
                    final ImageButton gearButton = (ImageButton) view.findViewById(R.id.gearButton);

                    final AppData appData = (AppData) parent.getItemAtPosition(pos);
                    if (appData.name == null && appData.packageName == null) {
                        return;
                    }

                    // The config is prepared for insertion, then given the app's name, package,
                    // icon and display flag 1; the same ChildWindow serves both the insert and the
                    // delete path.
                    final WindowConfig wc = new WindowConfig();
                    wc.initForInsert();
                    final ChildWindow cw = new ChildWindow(getContext(), wc, null);
                    wc.setName(appData.name);
                    wc.setPackageName(appData.packageName);
                    wc.setIcon(appData.appIcon);
                    wc.setDispFlg(1);

                    // The gear button's enabled state mirrors registration: CustomAdapter enables
                    // it only for packages in its list, and both branches below flip it.
                    if (!((ImageButton) view.findViewById(R.id.gearButton)).isEnabled()) {
                        if (appData.appIcon == null) {
                            // No icon could be loaded, so the background mode is stored instead of
                            // the icon mode.
                            wc.setIconFlg(WindowConfig.WINDOW_BG_MODE);
                        } else {
                            wc.setIconFlg(WindowConfig.WINDOW_ICON_MODE);
                        }
                        wc.setType(WindowConfig.WINDOW_TYPE_APP);
                        cw.insert();

                        // The row is recolored and its gear enabled at once; the adapter's list is
                        // updated too, because getView rebuilds rows from that list.
                        childview.setTextColor(Utils.getColor(getContext(), R.color.colorPrimary));
                        childview.invalidate();
                        gearButton.setEnabled(true);

                        ((net.drarivel.fs2.CustomAdapter) lv.getAdapter()).addPackageNameList(appData.packageName);

                        // If the switch is off it is turned on; otherwise the running service is
                        // restarted after the insert.
                        if (!((MainActivity) getActivity()).isSwitchChecked()) {
                            ((MainActivity) getActivity()).setSwitchOn();
                        } else {
                            Utils.reStartService(getActivity());
                        }
                    } else {
                        new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle)
                                .setTitle(R.string.delete_confirm_title)
                                .setMessage(R.string.delete_confirm_message)
                                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Runs only when OK is tapped; cancel leaves the row and
                                        // the stored entries unchanged.
                                        cw.deleteByPackageName();

                                        childview.setTextColor(Utils.getColor(getContext(), R.color.colorDisabledText));
                                        gearButton.setEnabled(false);
                                        childview.invalidate();

                                        ((net.drarivel.fs2.CustomAdapter) lv.getAdapter()).removePackageNameList(appData.packageName);

                                        // When no child entries remain the switch is turned off;
                                        // otherwise a running service is restarted and a stopped
                                        // one stays stopped.
                                        if (Utils.getChildCount(getContext()) <= 0) {
                                            ((MainActivity) getActivity()).setSwitchOff();
                                        } else if (Utils.isServiceRunning(getActivity())) {
                                            Utils.reStartService(getActivity());
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();

                    }
                } finally {
                    setClickabel(true);
                }
            }
        });
    }
}
