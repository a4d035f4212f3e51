/*
 * Lists shortcut windows stored in the SQLite windows table and lets the user add or delete them.
 * On view creation the rows with type 3 and group_id 1 are read into ShortcutData items, and a
 * blank placeholder is appended as the last row. The add button runs two chained activity
 * requests: picking an activity that can create shortcuts, then launching it. Its result is stored
 * as a WindowConfig through ChildWindow and inserted into the list above the placeholder. Tapping
 * a row whose gear button is enabled asks for confirmation and deletes the window, then stops or
 * restarts the resident service depending on how many windows remain.
 */
package net.drarivel.fs2;

import static android.app.Activity.RESULT_OK;
import static android.content.ContentValues.TAG;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import net.drarivel.fs2.common.ConfigEditBase;
import net.drarivel.fs2.common.Globals;
import net.drarivel.fs2.common.Utils;
import net.drarivel.fs2.window.ChildWindow;
import net.drarivel.fs2.window.WindowConfig;

/**
 * ウィンドウを作成するフラグメントクラス。
 */
public class ShortcutListFragment extends ConfigEditBase {

    /**
     * Bundle key for the page number set by newInstance(int) and read in onCreateView.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Bundle key for the URL set by newInstance(String).
     */
    public static final String ARG_URL = "url";
    /**
     * Request code for the first step, where the activity picker returns the chosen
     * shortcut-creation intent.
     */
    private static final int REQUEST_PICK_SHORTCUT = 0x100;
    /**
     * Request code for the second step, where the chosen activity returns the created shortcut.
     */
    private static final int REQUEST_CREATE_SHORTCUT = 0x200;
    /**
     * Adapter behind the list; completeAddShortcut adds to it and the delete dialog removes from
     * it.
     */
    private CustomShortcutAdapter shorcutAdapter;
    /**
     * Empty placeholder row that stays last in the list; clicks on it are ignored because its name
     * and package name are both empty.
     */
    private ShortcutData blankItem;
    private Handler handler = new Handler();

    private Globals globals;

    /**
     * Checked at the start of onItemClick; a false value makes the click return at once.
     */
    public boolean isClickabel() {
        return clickabel;
    }

    public void setClickabel(boolean clickabel) {
        this.clickabel = clickabel;
    }

    /**
     * Starts true so the first row click is handled.
     */
    private boolean clickabel = true;

    private String beforeUrl = "";


    /**
     * フラグメントを初期化します。
     * @param sectionNumber ページ番号。
     * @return フラグメントのインスタンス。
     */
    public static ShortcutListFragment newInstance(int sectionNumber) {
        ShortcutListFragment fragment = new ShortcutListFragment();
        Bundle args = new Bundle();
        // The section number is stored only in the arguments bundle.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * フラグメントを初期化します。
     * @param url URL。
     * @return フラグメントのインスタンス。
     */
    public static ShortcutListFragment newInstance(String url) {
        ShortcutListFragment fragment = new ShortcutListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public ShortcutListFragment() {
    }

    /**
     * フラグメントの「外観」を初期化し、配置し、設計情報を保持します。
     * @param inflater 初期化に使用 {@link LayoutInflater}。
     * @param container 親となる {@link ViewGroup}。
     * @param savedInstanceState 保持情報。
     * @return フラグメントのビュー階層。
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Requires the application object to be a Globals instance, otherwise the cast throws
        // ClassCastException.
        globals = (Globals)getActivity().getApplication();
        View view = inflater.inflate(R.layout.fragment_shortcut, container, false);
        getArguments().getInt(ARG_SECTION_NUMBER);

        // Null icon and four empty strings, which the click handler recognizes as the placeholder.
        blankItem = new ShortcutData(null,"","","","");
        List<ShortcutData> data = getShortcutWindow();
        // Appended after the loaded rows so the placeholder is the bottom row.
        data.add(blankItem);
        ListView listView = (ListView) view.findViewById(R.id.shortcutListView);
        shorcutAdapter = new CustomShortcutAdapter(this, data);
        listView.setAdapter(shorcutAdapter);
        setListviewOnItemClickListner(listView);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.button_acction_add);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //ходит модалка на выбор
                Intent chooseIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
                // Wraps ACTION_CREATE_SHORTCUT in ACTION_PICK_ACTIVITY so the user chooses among
                // the apps that offer shortcuts; the choice comes back as REQUEST_PICK_SHORTCUT.
                chooseIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
                chooseIntent.putExtra(Intent.EXTRA_TITLE, getActivity().getResources().getString(R.string.config_url_dialog_shortcut_select));
                startActivityForResult(chooseIntent, REQUEST_PICK_SHORTCUT);
            }
        });


        // The view must be focusable in touch mode to receive key events through the listener
        // below.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {

                }
                // Returning false leaves every key, including back, to the default handling.
                return false;
            }
        });


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult()" + resultCode);
        // Only RESULT_OK results are dispatched; a canceled picker or creator is just logged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case REQUEST_PICK_SHORTCUT:
                    Log.d(TAG, "REQUEST_PICK_SHORTCUT");
                    // Step one finished; processShortcut launches the picked activity, whose
                    // result returns here as REQUEST_CREATE_SHORTCUT.
                    processShortcut(data);
                    break;

                case REQUEST_CREATE_SHORTCUT:
                    Log.d(TAG, "REQUEST_CREATE_SHORTCUT");
                    completeAddShortcut(data);
                    break;
                default:
                    Log.d(TAG, "default");
                    break;
            }
        }else{
            Log.d(TAG, "canceled");
        }
    }

    /**
     * Installs the row click handler, which deletes the tapped shortcut window after confirmation.
     */
    private void setListviewOnItemClickListner(final ListView lv){
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                try {
                    if(!isClickabel()){
                        return;
                    }

                    // Set before any work, and reset in the finally block on every exit path.
                    setClickabel(false);

                    TextView appNameTextViewObj = (TextView)view.findViewById(R.id.appNameTextView);

                    final ShortcutData item = (ShortcutData)parent.getItemAtPosition(position);

                    // The placeholder row has empty name and package name, so tapping it does
                    // nothing.
                    if(item.name.length() == 0 && item.packageName.length() == 0){

                        return ;
                    }

                    // The config is filled from the tapped row so ChildWindow can find the stored
                    // window through its URL and package name.
                    final WindowConfig mWc = new WindowConfig();
                    mWc.initForInsert();
                    final ChildWindow cw = new ChildWindow(getContext(), mWc, null);


                    mWc.setName(item.name);
                    mWc.setPackageName(item.packageName);
                    mWc.setIcon(item.appIcon);

                    mWc.setUrl(item.url);

                    ImageButton gearButton = (ImageButton) view.findViewById(R.id.gearButton);
                    // The delete prompt appears only when the row's gear button is enabled.
                    if(gearButton.isEnabled()) {

                        new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle)
                                .setTitle(R.string.delete_confirm_title)
                                .setMessage(R.string.delete_confirm_message)

                                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Deletes through ChildWindow using the URL and package
                                        // name set above, with the shortcut window type.
                                        cw.deleteByUrlPackageName(WindowConfig.WINDOW_TYPE_SHORTCUT);

                                        CustomShortcutAdapter adapter = (CustomShortcutAdapter) lv.getAdapter();
                                        // position is captured as final when the row is tapped, so
                                        // the dialog removes that same item.
                                        shorcutAdapter.remove(adapter.getItem(position));

                                        // With no windows left, the main switch is turned off;
                                        // otherwise a running service is restarted.
                                        if (Utils.getChildCount(getContext()) <= 0) {

                                            // ウィンドウ件数が０件の場合常駐モードを停止
                                            ((MainActivity) getActivity()).setSwitchOff();

                                        } else if (Utils.isServiceRunning(getActivity())) {
                                            Utils.reStartService(getActivity());
                                        }
                                    }
                                })

                                .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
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

    /**
     * Reads the shortcut windows into list items; an empty table gives an empty list.
     */
    private List<ShortcutData> getShortcutWindow(){
        List<ShortcutData> shorcuts = new ArrayList<>();

        SQLiteDatabase db = ((Globals)getContext().getApplicationContext()).getSqliteDB();
        // Only columns 4 (name), 5 (url), 6 (icon), 7 (packagename) and 8 (classname) are used
        // below.
        Cursor cursor = db.rawQuery("select id,type , x , y , name , url ," +
                " icon , packagename , classname , width , height , " +
                "alpha , bg_color , text_color , fix_flg , icon_flg , disp_flg" +
                " from windows where type = 3 and group_id = 1",
                new String[] {});

        // moveToFirst returns false on an empty result, so the loop body never runs.
        boolean isEof = cursor.moveToFirst();

        while (isEof) {
            // The argument order is icon, name, class name, package name, URL, the same order
            // completeAddShortcut uses.
            ShortcutData item = new ShortcutData(
                    Utils.bytes2drawable(cursor.getBlob(6)),
                    cursor.getString(4),
                    cursor.getString(8),
                    cursor.getString(7),
                    cursor.getString(5));
            shorcuts.add(item);
            isEof = cursor.moveToNext();
        }

        cursor.close();
        db.close();
        return shorcuts;
    }

    /**
     * 選択されたショートカット作成アクティビティを起動します。
     * @param data 選択結果のインテント
     */
    private void processShortcut(Intent data) {
        // The intent returned by the picker already targets the chosen shortcut-creation activity,
        // so it is launched unchanged.
        startActivityForResult(data, REQUEST_CREATE_SHORTCUT);
    }

    /**
     * 作成されたショートカットをウィンドウとして登録し、一覧に追加します。
     * @param data ショートカット作成結果のインテント
     */
    private void completeAddShortcut(Intent data){
        String packageName = "";
        // The launch intent the shortcut fires; its URI form becomes the stored URL and it is
        // resolved to find the package.
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        Drawable icon = null;
        String url = "";
        String title = "";
        // If extraction fails partway, the defaults stay: empty title or URL and a null icon.
        try {
            title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            url = intent.toUri(0);
            Bitmap bitmap = (Bitmap) data.getExtras().get(Intent.EXTRA_SHORTCUT_ICON);
            if (bitmap != null) {
                icon = new BitmapDrawable(getResources(), bitmap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        // Only the first resolved activity is used: it supplies the package name and, if no icon
        // came with the shortcut, the icon.
        for (ResolveInfo info : infos) {
            if(icon == null) {
                icon = info.loadIcon(pm);
            }
            packageName = info.activityInfo.packageName;
            break;
        }

        WindowConfig wc = new WindowConfig();
        wc.initForInsert();


        // When neither the shortcut nor the resolved activity gave an icon, the app launcher icon
        // is used with the background mode flag.
        if(icon == null){
            wc.setIconFlg(WindowConfig.WINDOW_BG_MODE);

            wc.setIcon(getResources().getDrawable(R.mipmap.ic_launcher));
        }else{
            wc.setIconFlg(WindowConfig.WINDOW_ICON_MODE);
            wc.setIcon(icon);
        }

        wc.setName(title);
        wc.setPackageName(packageName);
        wc.setUrl(url);
        wc.setType(WindowConfig.WINDOW_TYPE_SHORTCUT);
        wc.setMyIntent(intent);

        ChildWindow cw = new ChildWindow(getContext(), wc);

        try {
            // A duplicate entry raises SQLiteConstraintException; a toast shows the title and the
            // list is left unchanged.
            cw.insert();
        }catch (SQLiteConstraintException e){
            Toast.makeText(getActivity(), getResources().getText(R.string.config_url_dialog_insert_duplicate_err_message) + "[" + title + "]", Toast.LENGTH_LONG).show();
            return;
        }

        // The placeholder is removed and added again after the new item so it stays the last row.
        shorcutAdapter.remove(this.blankItem);

        ShortcutData item = new ShortcutData(
                wc.getIcon(),
                wc.getName(),
                wc.getClassName(),
                wc.getPackageName(),
                wc.getUrl());
        shorcutAdapter.add(item);
        shorcutAdapter.add(this.blankItem);
        shorcutAdapter.notifyDataSetChanged();

        // If the main switch is off it is turned on; if it is already on, the service is restarted
        // instead.
        if(!((MainActivity) getActivity()).isSwitchChecked()) {
            ((MainActivity) getActivity()).setSwitchOn();
        }else{
            Utils.reStartService(getActivity());
        }
    }
}
