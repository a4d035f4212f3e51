/*
 * Shows the URL-type window entries stored in SQLite as a list and lets the user add, re-target or
 * delete them. onCreateView loads the rows with getUrlWindow and appends one blank row that is
 * kept last. The floating button, or a URL handed over through Globals at onStart, opens
 * showEditUrlDialig, which finds the activities that can view the typed URL, lets the user pick
 * one, then fetches the page title and favicon on a CallBackAsyncTask and inserts or updates the
 * row through ChildWindow. Tapping a registered row asks for confirmation and deletes it. After
 * each successful change the switch in MainActivity is turned on or off, or the service is
 * restarted, to match the stored rows.
 */
package net.drarivel.fs2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.drarivel.fs2.common.ArrayAdapterWithDrawableIcon;
import net.drarivel.fs2.common.CallBackAsyncTask;
import net.drarivel.fs2.common.ConfigEditBase;
import net.drarivel.fs2.common.Globals;
import net.drarivel.fs2.common.IntentData;
import net.drarivel.fs2.common.Utils;
import net.drarivel.fs2.window.ChildWindow;
import net.drarivel.fs2.window.WindowConfig;

/**
 * The fields inflater, container and globals are assigned in onCreateView and read by onStart and
 * showEditUrlDialig, so those must not run before the view exists; the fragment lifecycle calls
 * onCreateView before onStart.
 */
public class UrlListFragment extends ConfigEditBase {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Bundle key read in onCreateView to prefill the add dialog; newInstance does not put it, so
     * fragments made by that factory start with an empty prefill.
     */
    public static final String ARG_URL_STRING = "urlString";

    private Handler handler = new Handler();
    // url追加クリックイベントを受け付けるかのフラグ
    private boolean clickabel = true;

    // 起動時またはwebviewからの呼び出し時のURL
    private String beforeUrl = "";

    public boolean isClickabel() {
        return clickabel;
    }

    public void setClickabel(boolean clickabel) {
        this.clickabel = clickabel;
    }

    /**
     * Kept from onCreateView so showEditUrlDialig can inflate the dialog layout later, long after
     * onCreateView has returned.
     */
    private ViewGroup container;
    private LayoutInflater inflater;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static UrlListFragment newInstance(int sectionNumber) {
        // Only the section number goes into the arguments; onCreateView reads urlString from the
        // same bundle and falls back to "".
        UrlListFragment fragment = new UrlListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A URL left in Globals opens the add dialog once; clearing it right after stops the dialog
     * from reappearing on every later onStart. It depends on globals having been set in
     * onCreateView.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (globals.getExtUrl().length() > 0) {
            beforeUrl = globals.getExtUrl();
            // ダイアログを表示してsqlite登録
            this.showEditUrlDialig(null, null);
            // 呼び出しURLを削除
            globals.setExtUrl("");
        }
    }

    /**
     * Application object, cast in onCreateView; onStart reads and clears its external URL.
     */
    private Globals globals;

    public UrlListFragment() {
    }

    private CustomUrlAdapter adapter;
    /**
     * Trailing empty row shared by identity: the insert path removes and re-adds this same object
     * to keep it last, and the click handler ignores it because its name and package name are
     * empty.
     */
    private UrlData blankItem;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        // A missing key gives "", so the length check in showEditUrlDialig never meets null from
        // this source.
        this.beforeUrl = getArguments().getString("urlString", "");
        globals = (Globals) this.getActivity().getApplication();
        View rootView = inflater.inflate(R.layout.fragment_url, container, false);
        getArguments().getInt(ARG_SECTION_NUMBER);

        // 空行項目（ボタン用）
        blankItem = new UrlData(null, "", "", "", "");

        // 静的データを作成する
        List<UrlData> items = getUrlWindow();

        // 空行項目（ボタン用）を設定する
        items.add(blankItem);

        // リストビューを取得する
        final ListView lv = (ListView) rootView.findViewById(R.id.urlListView);

        // アダプタを生成する
        adapter = new CustomUrlAdapter(this, items);

        // リストビューにアダプタを登録する
        lv.setAdapter(adapter);

        // Row taps lead to a delete confirmation, set up in setListviewOnItemClickListner.
        setListviewOnItemClickListner(lv);

        // 追加ボタン
        FloatingActionButton floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.button_acction_add);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops any URL kept from onStart or an earlier dialog, so a manual add opens with
                // an empty field.
                beforeUrl = "";
                showEditUrlDialig(null, null);
            }
        });

        // 戻るキーは消費しない
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                }
                // Returning false leaves every key, Back included, to the default handling.
                return false;
            }
        });

        return rootView;
    }

    /**
     * Created in preExecute and dismissed in postExecute of the same task; each task replaces the
     * field with its own spinner.
     */
    private ProgressDialog progressDialog;

    /**
     * Loaded in showEditUrlDialig only in update mode; the update branch of postExecute writes the
     * new values into this object and saves it.
     */
    private WindowConfig windowConfigForUrlUpdate;

    private String shareUrl;
    /**
     * title and favicon are written by doInBackground and read by postExecute, then set back to
     * null after a successful save or insert.
     */
    private String title;
    private Drawable favicon;

    /**
     * A non-null packageName selects update mode: the row matching that package and beforeUrl is
     * loaded and the field is prefilled with beforeUrl. With null it adds a new row, prefilled
     * from the beforeUrl field when that is set. The work runs through three nested callbacks, the
     * OK button, the app chooser and the async task, all of which read the captured isUpdate and
     * editText. For example, after onStart stores an external URL, a call with null, null opens
     * the dialog with that URL already typed.
     */
    public void showEditUrlDialig(String packageName, String beforeUrl) {
        final boolean isUpdate = packageName != null;

        if (isUpdate) {
            // The parameter shadows the field of the same name; copying it here is what makes the
            // prefill below show the URL being edited.
            this.beforeUrl = beforeUrl;
            ChildWindow updWindowConfig = new ChildWindow(this.getContext());
            windowConfigForUrlUpdate = updWindowConfig.findConfigByPackageNameUrl(packageName, beforeUrl);
        }
        // インタフェース url_setting_dialog.xml をinflate
        View mUpdateDial = inflater.inflate(R.layout.url_setting_dialog, container, false);
        // インタフェースよりEditviewを取得
        final EditText editText = (EditText) mUpdateDial.findViewById(R.id.edittext);
        // An empty value means no prefill, and the field keeps its layout default.
        if (this.beforeUrl.length() > 0) {
            editText.setText(this.beforeUrl);
        }


        // 更新ボタンをクリックした時の動作を設定
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                // ダイアログアイコン番号
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(getString(R.string.config_url_dialog_insert))
                .setView(mUpdateDial)
                // OKボタンをクリックした時の動作
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            List<IntentData> items = new ArrayList<IntentData>();
                            // Trimmed so surrounding spaces reach neither Uri.parse nor the stored
                            // row.
                            String url = editText.getText().toString().trim();
                            // Stored here, then reset to "" right after the try block whether or
                            // not it failed, so the next dialog opens empty unless onStart or an
                            // update sets it again.
                            UrlListFragment.this.beforeUrl = url;

                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            final PackageManager pm = getActivity().getPackageManager();
                            // On API 23 and later MATCH_ALL is used so the platform does not
                            // filter the matches; before that only activities accepting the
                            // default category are returned.
                            int queryIntentFlag = PackageManager.MATCH_DEFAULT_ONLY;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                queryIntentFlag = PackageManager.MATCH_ALL;

                            }
                            List<ResolveInfo> appList = pm.queryIntentActivities(intent, queryIntentFlag);

                            // No app can open the URL, so control jumps to the catch below, which
                            // shows the insert error toast and opens no chooser.
                            if (appList.size() < 1) {
                                throw new Exception("起動できるアプリなし");
                            }
                            // Each resolved activity becomes one chooser entry in the order of
                            // appList, so a chooser position later indexes items directly.
                            Iterator<ResolveInfo> it = appList.iterator();
                            while (it.hasNext()) {
                                ResolveInfo resolveInfo = it.next();
                                IntentData item = new IntentData(null, "", "", "");
                                if (resolveInfo.loadLabel(pm).toString() != null) {
                                    // アプリ名
                                    item.name = resolveInfo.loadLabel(pm).toString();
                                    // パッケージ名
                                    item.packageName = resolveInfo.activityInfo.packageName;
                                    // クラス名
                                    item.className = resolveInfo.activityInfo.name;
                                }

                                Drawable icon = null;
                                // Icons are scaled to 100 by 100 pixels without filtering; if
                                // loading or scaling throws, the entry is still added with a null
                                // icon.
                                try {
                                    // get Icon
                                    Bitmap bitmap = Bitmap.createScaledBitmap(
                                            Utils.getBitmapFromDrawable(pm.getApplicationIcon(resolveInfo.activityInfo.packageName))
                                            , 100, 100, false);

                                    icon = new BitmapDrawable(getContext().getResources(), bitmap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                item.appIcon = icon;
                                items.add(item);
                            }

                            // The adapter keeps the order of items, which the chooser callback
                            // relies on when it calls items.get(position).
                            ArrayAdapterWithDrawableIcon arrayadapter = new ArrayAdapterWithDrawableIcon(getActivity(), items);

                            //　ここのビルダーはほかで使いまわさない。ステート変わるから

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.config_url_dialog_insert_app_select);
                            builder.setAdapter(arrayadapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int position) {
                                    // Read again at pick time from the dialog's EditText and
                                    // trimmed the same way as in the OK handler.
                                    final String url = editText.getText().toString().trim();
                                    CallBackAsyncTask task = new CallBackAsyncTask(
                                            new CallBackAsyncTask.CallbackAsync() {
                                                @Override
                                                public void preExecute() {


                                                    // Shown before the background fetch starts;
                                                    // postExecute dismisses it only if it is still
                                                    // showing.
                                                    progressDialog = new ProgressDialog(getContext());
                                                    progressDialog.setTitle(getContext().getString(R.string.progress_load_url_title));
                                                    progressDialog.setMessage(getContext().getString(R.string.progress_load_message));
                                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                    progressDialog.show();
                                                }

                                                @Override
                                                public String doInBackground(Void[] params) {
                                                    // URLからタイトルとファビコンを取得
                                                    Object[] metaData = Utils.getFaviconAndTitleFromURL(url);

                                                    // get favicon
                                                    Bitmap faviconBitmap = (Bitmap) metaData[1];

                                                    // get title
                                                    // metaData[0] is the title and metaData[1] the
                                                    // favicon bitmap. A null title makes postExecute
                                                    // fall back to the chosen app's label.
                                                    title = (String) metaData[0];


                                                    // faviconをDrawableに変換
                                                    // Cleared first, so a favicon left by an earlier save
                                                    // is not taken for this URL's.
                                                    favicon = null;
                                                    // Without a favicon the field stays null, and
                                                    // postExecute falls back to the chosen app's icon.
                                                    if (faviconBitmap != null) {
                                                        favicon = new BitmapDrawable(getContext().getResources(), faviconBitmap);
                                                    }
                                                    return null;
                                                }

                                                @Override
                                                public void postExecute(String result) {

                                                    // プログレスダイアログの処理終了
                                                    if (progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }

                                                    // The update branch saves into the row loaded in
                                                    // showEditUrlDialig and then reloads the whole list
                                                    // from the database; the insert branch builds a
                                                    // fresh WindowConfig and appends one row.
                                                    if (isUpdate) {
                                                        Toast.makeText(getActivity(), "[" + url + "]", Toast.LENGTH_LONG).show();
                                                        // position indexes items, built in the same order as
                                                        // the chooser adapter.
                                                        IntentData selectedAppItem = items.get(position);

                                                        // The favicon wins over the app icon; with neither,
                                                        // the row keeps its old icon and icon flag.
                                                        if (favicon != null) {
                                                            windowConfigForUrlUpdate.setIcon(favicon);
                                                            windowConfigForUrlUpdate.setIconFlg(WindowConfig.WINDOW_ICON_MODE);
                                                        } else if (selectedAppItem.appIcon != null) {
                                                            windowConfigForUrlUpdate.setIcon(selectedAppItem.appIcon);
                                                            windowConfigForUrlUpdate.setIconFlg(WindowConfig.WINDOW_ICON_MODE);
                                                        }

                                                        if (title != null) {
                                                            windowConfigForUrlUpdate.setName(title);
                                                        } else {
                                                            // Without a page title the chosen app's label
                                                            // becomes the name.
                                                            windowConfigForUrlUpdate.setName(selectedAppItem.name);
                                                        }

                                                        windowConfigForUrlUpdate.setPackageName(selectedAppItem.packageName);
                                                        windowConfigForUrlUpdate.setClassName(selectedAppItem.className);
                                                        // The type is not set here, so the loaded row keeps
                                                        // its stored type.
                                                        windowConfigForUrlUpdate.setUrl(url);

                                                        try {
                                                            // DB更新
                                                            ChildWindow childWindowUpd = new ChildWindow(getContext(), windowConfigForUrlUpdate);
                                                            childWindowUpd.save();

                                                            // Cleared only after a successful save, so the
                                                            // shared fields hold no values from this page
                                                            // afterwards.
                                                            favicon = null;
                                                            title = null;
                                                        } catch (SQLiteConstraintException e) {
                                                            Toast.makeText(getActivity(),
                                                                    getResources().getText(R.string.config_url_dialog_insert_duplicate_err_message) + "[" + windowConfigForUrlUpdate.getUrl() + "]",
                                                                    Toast.LENGTH_LONG
                                                            ).show();
                                                            // Returning here skips the list refresh and the
                                                            // service switch, so a duplicate changes neither.
                                                            return;
                                                        }


                                                        // Adapterのリストをクリア
                                                        adapter.clear();
                                                        // DBから再度取得
                                                        adapter.addAll(getUrlWindow());
                                                        // 空白も追加
                                                        adapter.add(blankItem);

                                                        // 画面に変更通知
                                                        adapter.notifyDataSetChanged();

                                                    } else {
                                                        IntentData selectedAppItem = items.get(position);
                                                        WindowConfig memoWindow = new WindowConfig();
                                                        memoWindow.initForInsert();
                                                        // The app icon is applied first and the favicon
                                                        // after it, so the favicon wins when both exist;
                                                        // with neither, the icon stays as initForInsert left
                                                        // it.
                                                        if (selectedAppItem.appIcon != null) {
                                                            memoWindow.setIcon(selectedAppItem.appIcon);
                                                            memoWindow.setIconFlg(WindowConfig.WINDOW_ICON_MODE);
                                                        }

                                                        if (favicon != null) {
                                                            memoWindow.setIcon(favicon);
                                                            memoWindow.setIconFlg(WindowConfig.WINDOW_ICON_MODE);
                                                        }

                                                        if (title != null) {
                                                            memoWindow.setName(title);
                                                        } else {
                                                            memoWindow.setName(selectedAppItem.name);
                                                        }

                                                        memoWindow.setPackageName(selectedAppItem.packageName);
                                                        memoWindow.setClassName(selectedAppItem.className);

                                                        // The type set here decides whether getUrlWindow,
                                                        // which filters on type = 2, will load this row
                                                        // again.
                                                        memoWindow.setType(WindowConfig.WINDOW_TYPE_URL);
                                                        memoWindow.setUrl(url);

                                                        try {
                                                            ChildWindow childWindowInsert = new ChildWindow(getContext(), memoWindow);
                                                            childWindowInsert.insert();
                                                            favicon = null;
                                                            title = null;
                                                        } catch (SQLiteConstraintException e) {
                                                            Toast.makeText(getActivity(),
                                                                    getResources().getText(R.string.config_url_dialog_insert_duplicate_err_message) + "[" + memoWindow.getUrl() + "]",
                                                                    Toast.LENGTH_LONG
                                                            ).show();
                                                            // A constraint failure ends the callback, leaving
                                                            // the list and the service state as they were.
                                                            return;
                                                        }

                                                        // 行追加する前のステップで空データがある前提。
                                                        adapter.remove(blankItem);
                                                        // Appended from the values just inserted, without
                                                        // reloading the database; only the blank row moves,
                                                        // so [A, B, blank] becomes [A, B, new, blank].
                                                        adapter.add(new UrlData(memoWindow.getIcon(), memoWindow.getName(), memoWindow.getClassName(), memoWindow.getPackageName(), memoWindow.getUrl()));
                                                        adapter.add(blankItem);

                                                        // 画面に変更通知
                                                        adapter.notifyDataSetChanged();

                                                    }

                                                    // ON中なら再起動、OFFならスイッチON
                                                    if (!((MainActivity) getActivity()).isSwitchChecked()) {
                                                        // スイッチONイベント発火
                                                        ((MainActivity) getActivity()).setSwitchOn();
                                                    } else {
                                                        // With the switch already on, Utils.reStartService
                                                        // is called; with it off, MainActivity.setSwitchOn
                                                        // is called instead, so each successful save ends in
                                                        // one of the two.
                                                        Utils.reStartService(getActivity());
                                                    }

                                                }

                                                @Override
                                                public void cancel() {
                                                }

                                                @Override
                                                public void progressUpdate(int progress) {
                                                }
                                            }

                                    );
                                    // Runs the prepare, background and post steps of
                                    // CallBackAsyncTask; the chooser click handler returns at
                                    // once.
                                    task.execute();

                                }
                            });

                            // The chooser opens as its own dialog; the URL dialog's OK handler
                            // then returns and resets beforeUrl.
                            builder.show();


                        } catch (Exception e) {
                            // Any failure in the block above lands here, including the case of no
                            // matching app; the toast shows the untrimmed text.
                            Toast.makeText(getActivity(), getResources().getText(R.string.config_url_dialog_insert_err_message) + "[" + editText.getText().toString() + "]", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        // 読み込みURLを初期化
                        UrlListFragment.this.beforeUrl = "";
                    }
                })
                // キャンセルボタンをクリックした時の動作
                .setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //　何もしない
                    }
                })
                .show();
    }

    // リストビュー（ウィジットごとの起動オプション）
    private void setListviewOnItemClickListner(final ListView lv) {
        // リスト項目をクリックしたときの処理
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The flag is set false and restored in the finally block, including on the early
                // returns, so it blocks other taps only while this handler runs; the delete itself
                // runs later, in the dialog callback.
                try {
                    if (!isClickabel()) {
                        return;
                    }
                    setClickabel(false);

                    // クリックされたビューから TextView を取得
                    TextView appNameTextView = (TextView) view.findViewById(R.id.appNameTextView);

                    // setListAdapter で設定されたの Adapter を取得します。
                    final UrlData data = (UrlData) parent.getItemAtPosition(position);
                    // 空行の場合は何もしない。
                    if (data.name.length() == 0 && data.packageName.length() == 0) {
                        // The blank row is recognised by its empty name and package name and gets
                        // no dialog.
                        return;
                    }
                    // 削除用の設定
                    WindowConfig config = new WindowConfig();
                    config.initForInsert();
                    final ChildWindow childWindow = new ChildWindow(getContext(), config, null);
                    config.setName(data.name);
                    config.setPackageName(data.packageName);
                    config.setIcon(data.appIcon);
                    config.setUrl(data.url);
                    // ギアボタン
                    ImageButton gearButton = (ImageButton) view.findViewById(R.id.gearButton);
                    // ギアが無効な行をタッチした場合は何もしない
                    boolean isNotRegistedData = !gearButton.isEnabled();
                    // Rows whose gear button the adapter disabled get no delete dialog either.
                    if (isNotRegistedData) {
                        return;
                    }

                    // 削除、何もしない選択ダイアログを表示
                    AlertDialog dlg = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle)
                            .setTitle(R.string.delete_confirm_title)
                            .setMessage(R.string.delete_confirm_message)
                            .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 削除クエリー
                                    childWindow.deleteByUrlPackageName(WindowConfig.WINDOW_TYPE_URL);
                                    // position was captured at tap time, so removing by it assumes
                                    // the list order has not changed since the tap.
                                    CustomUrlAdapter adapter = (CustomUrlAdapter) lv.getAdapter();
                                    // リストから削除
                                    adapter.remove(adapter.getItem(position));

                                    // 1件もデータがなければ、スイッチOFF それ以外はサービス起動中なら再起動
                                    int childCount = Utils.getChildCount(getContext());
                                    // The count is read after the delete: zero or less turns the
                                    // switch off; otherwise a running service is restarted and a
                                    // stopped one is left alone.
                                    if (childCount <= 0) {
                                        // SW OFF イベント発火
                                        ((MainActivity) getActivity()).setSwitchOff();
                                    } else {
                                        boolean serviceRunning = Utils.isServiceRunning(getActivity());
                                        // スイッチが入っていたら起動中の処理を再起動
                                        if (serviceRunning) {
                                            Utils.reStartService(getActivity());
                                        }
                                    }

                                }
                            })
                            .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            })
                            .show();
                } finally {
                    setClickabel(true);
                }
            }
        });
    }

    /**
     * Loads every row of type 2 in group 1, in whatever order SQLite returns, since the query has
     * no ORDER BY. Each row becomes a UrlData built from the icon blob, name, class name, package
     * name and URL. An empty result gives an empty list, and onCreateView then shows only the
     * blank row.
     */
    private List<UrlData> getUrlWindow() {
        List<UrlData> dataList = new ArrayList<UrlData>();

        SQLiteDatabase db = ((Globals) this.getContext().getApplicationContext()).getSqliteDB();
        // 2はURL
        String sql = "select "
                + "id," + "type "
                + " , x "
                + " , y "
                + " , name "
                + " , url "
                + " , icon "
                + " , packagename "
                + " , classname "
                + " , width "
                + " , height "
                + " , alpha "
                + " , bg_color "
                + " , text_color "
                + " , fix_flg "
                + " , icon_flg "
                + " , disp_flg "
                + "from windows " +
                "where type = 2 and group_id = 1";

        // The indexes read below follow this select list: 4 name, 5 url, 6 icon, 7 packagename, 8
        // classname; adding or reordering columns means updating them.
        Cursor c = db.rawQuery(sql, new String[]{});
        // moveToFirst returns false when no row matched, so the loop body never runs.
        boolean isEof = c.moveToFirst();

        UrlData data;
        while (isEof) {
            // UrlData takes icon, name, class name, package name and URL in that order, which is
            // why the indexes run 6, 4, 8, 7, 5.
            data = new UrlData(Utils.bytes2drawable(c.getBlob(6)), c.getString(4), c.getString(8), c.getString(7), c.getString(5));
            dataList.add(data);

            isEof = c.moveToNext();
        }
        c.close();
        db.close();
        return dataList;
    }

}
