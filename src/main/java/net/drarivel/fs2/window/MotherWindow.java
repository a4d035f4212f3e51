/*
 * Shows one group's floating launcher window as a screen overlay and uses it to start and stop
 * that group's child windows. load() is the entry point: it marks the group's type-0 row in the
 * windows table as displayed, reads that row into windowConfig and every other row of the group
 * into Globals as child configs, starts or hides the children by launch mode, then builds the
 * overlay and fills the badge. Globals holds the state shared with the touch handlers: the
 * WindowManager, the LayoutParams and the view registered for this group. A tap toggles the
 * children, a long press allows dragging unless the window is fixed, an upward fling stops the
 * service, and save() writes the cached config back to its row.
 */
package net.drarivel.fs2.window;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import net.drarivel.fs2.R;
import net.drarivel.fs2.common.Consts;
import net.drarivel.fs2.common.Globals;
import net.drarivel.fs2.common.Utils;
import net.drarivel.fs2.service.MotherWindowService;
import net.drarivel.fs2.service.NotificationService;

/**
 *
 * 親ウィンドウクラス
 */
public class MotherWindow {

    // グローバル変数クラスのインスタンスを取得
    Globals globals;
    /**
     * Overlay root inflated by dispWindow; each call replaces it with a fresh inflation that is
     * also registered in Globals under groupID.
     */
    LinearLayout motherWindowLayout;
    //button
    private Button actionButton;
    private ImageView imageView;
    private Context ctx;
    /**
     * Cached settings of this group's type-0 row; loadWindows overwrites its fields, dragging
     * changes x and y, and save() writes it back by key.
     */
    private WindowConfig windowConfig = new WindowConfig();
    // ウィンドウサイズ
    private int serviceWindowHeight;
    private int serviceWindowWidth;
    // ドラッグモード
    private boolean isMoveMode;
    private MotherWindowService motherWindowService;
    private GestureDetector gesDetect;
    /**
     * Used in every group_id filter of the SQL below and as the key into the per-group maps in
     * Globals.
     */
    private int groupID;
    /**
     * Fling handler fed by the button's touch listener; screen Y grows downward, so a start Y
     * larger than the end Y is an upward swipe.
     */
    private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                float velocityX, float velocityY) {
            // フリックで離した
            try {
                // A swipe that drifts further sideways than SWIPE_MAX_OFF_PATH is ignored, and a
                // downward swipe does nothing; only a fast enough upward swipe stops the service.
                if (Math.abs(event1.getX() - event2.getX()) > Consts.SWIPE_MAX_OFF_PATH) {
                    // スワイプ左右
                } else if (event2.getY() - event1.getY() > Consts.SWIPE_MIN_DISTANCE
                        && Math.abs(velocityY) > Consts.SWIPE_THRESHOLD_VELOCITY) {
                    // スワイプ上下
                } else if (event1.getY() - event2.getY() > Consts.SWIPE_MIN_DISTANCE
                        && Math.abs(velocityY) > Consts.SWIPE_THRESHOLD_VELOCITY) {
                    // スワイプ下上
                    motherWindowService.stopSelf();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reports every fling as handled, whichever branch ran.
            return true;
        }
    };
    /**
     * Badge text on the overlay; null until dispWindow has inflated the layout.
     */
    private TextView iconBatch;
    /**
     * 登録アプリが動作しているときはMODE_ALL どれも動作してない場合はMODE_MINIMUM
     */
    private static final int MODE_ALL = 2;
    /**
     * 登録アプリをすべて停止している状態．
     */
    private static final int MODE_MINIMUM = 0;

    /**
     * 現在の動作状態
     */
    int currentMode = MODE_ALL;

    /**
     * The application context must be the Globals subclass, or the cast throws ClassCastException.
     */
    public MotherWindow(Context context, int groupID, MotherWindowService motherWindowService) {
        this.ctx = context;
        this.groupID = groupID;
        this.motherWindowService = motherWindowService;
        globals = (Globals) context.getApplicationContext();
    }

    /**
     * Takes a config object that loadWindows later fills in place; the service reference is left
     * unset by this constructor.
     */
    public MotherWindow(Context context,int groupID,  WindowConfig windowConfig) {
        this.ctx = context;
        this.groupID = groupID;
        globals = (Globals) context.getApplicationContext();
        this.windowConfig = windowConfig;
    }

    /**
     * Call once per display; windowOpenMode picks whether the children start shown (any value but
     * LAUNCH_TYPE_BASE) or hidden behind the badge.
     */
    public void load(int windowOpenMode) {

        SQLiteDatabase sdb = globals.getSqliteDB();
        // Forcing disp_flg to 1 before loadWindows reads the row makes dispWindow add the overlay;
        // a stored 0 would make it return without showing anything.
        String selectSQL = "update windows set disp_flg = 1"
                + " where type = 0 and group_id = "+groupID;
        sdb.execSQL(selectSQL);

        loadWindows();

        // LAUNCH_TYPE_BASE starts no children here; LAUNCH_TYPE_ALL and any other value start all
        // of them.
        switch (windowOpenMode) {
            case NotificationService.LAUNCH_TYPE_BASE:
                break;

            case NotificationService.LAUNCH_TYPE_ALL:
                allDisp();
                break;
            default:
                allDisp();
                break;
        }

        // On the first load allDisp runs before the badge view exists, so the count is only
        // written by setIconBatch after dispWindow.
        dispWindow();
        setIconBatch();

        // 必要ならばすべて非表示にする
        if (windowOpenMode == NotificationService.LAUNCH_TYPE_BASE) {
            // allHide writes the badge without a null check, so it must run after dispWindow has
            // assigned iconBatch.
            allHide();
        }
    }

    /**
     * ウィンドウを表示する．
     */
    private void dispWindow() {

        // 親ウィンドウを消す
        try {
            // The previous overlay of this group is removed first so that a repeated call does not
            // stack a second view on top.
            View replaseView = globals.getMotherWindowLayout(groupID);
            globals.getWindowManager().removeViewImmediate(replaseView);
        } catch (Exception e) {
            // Any exception from the removal is logged at debug level and the method carries on; a
            // null message is replaced by an empty string before logging.
            String errMsg=e.getMessage()!=null?e.getMessage():"";
            Log.d(this.getClass().getName(), errMsg);

        }

        // When the flag is not 1 the old view has already been removed and nothing new is added.
        if (windowConfig.getDispFlg() != 1) {
            return;
        }
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // Stored so the drag handler and the next removal use the same WindowManager.
        globals.setWindowManager(windowManager);
        // WindowManager.LayoutParams.TYPE_SYSTEM_ALERT:画面上に表示されるメニューより上に表示される
        // WindowManager.LayoutParams.FIRST_SUB_WINDOW：メニュー類の下に表示される。時計がメニューの上以外の場所
        // どのアプリからも使えるようにするにはこちらを使う
        Drawable icon = null;

        LayoutInflater layoutInflater = LayoutInflater.from(ctx);
        // Inflated without a parent because the view becomes a top-level window through addView.
        motherWindowLayout = (LinearLayout) layoutInflater.inflate(R.layout.service_window, null);
        // グローバラインスタンスに本体ウィンドウを登録しておく。
        globals.setMotherWindowView(groupID, motherWindowLayout);

        // アクションボタン
        actionButton = (Button) motherWindowLayout.findViewById(R.id.actionButton);
        // アクションボタンイメージ
        imageView = (ImageView) motherWindowLayout.findViewById(R.id.actionButtonImgeView);

        // バッチ表示部
        // バッチ
        iconBatch = (TextView) motherWindowLayout.findViewById(R.id.icon_count);
        // ウィンドウのサイズをあらかじめ登録しておく（移動時に使用する）
        serviceWindowWidth = windowConfig.getWight();
        serviceWindowHeight = windowConfig.getHeight();

        // アイコンかボタンか
        if (windowConfig.getIconFlg() == WindowConfig.WINDOW_BG_MODE) {
            actionButton.setTextColor(windowConfig.getTextColor());
            actionButton.setBackgroundColor(windowConfig.getBgColor());
            actionButton.setText(windowConfig.getName());
            actionButton.setAlpha((float) windowConfig.getAlpha());
            imageView.setVisibility(View.INVISIBLE);
        } else {

            imageView.setVisibility(View.VISIBLE);
            imageView.setAlpha((float) windowConfig.getAlpha());

            icon = windowConfig.getIcon();
            if (icon == null) {
                // Rows with no stored icon fall back to a default picture chosen by Utils for this
                // group.
                icon = Utils.getDefaultMotherIcon(ctx, groupID);
            }
            Utils.setBackground(imageView, icon);
            // Alpha 0 hides the button but it still receives touches, so the click, long-click and
            // touch listeners keep working on top of the image.
            actionButton.setAlpha(0);

            // アイコンモード時にはvisivilityが効かないので，Labelをクリアしておく．
            actionButton.setText("");
        }

        // windowManagerの設定
        LayoutParams params;

        int windowFlg;

        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older releases
        // use TYPE_SYSTEM_ALERT.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            windowFlg = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowFlg = LayoutParams.TYPE_SYSTEM_ALERT;

        }
        // Not focusable and not touch modal, so key input and touches outside the window go to
        // whatever is underneath.
        params = new LayoutParams(
                serviceWindowWidth,
                serviceWindowHeight,
                windowFlg,
                LayoutParams.FLAG_NOT_FOCUSABLE
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        params.x = windowConfig.getX();
        params.y = windowConfig.getY();

        // A stored y of 0 or below is placed at 100, e.g. -20 becomes 100; windowConfig keeps the
        // stored value until a drag changes it.
        if (params.y <= 0) {
            params.y = 100;
        }

        windowManager.addView(motherWindowLayout, params);
        // The drag handler reads these params back from Globals and mutates them before
        // updateViewLayout.
        globals.setLayoutParams(params);

        // メインのアクションボタンのイベントハンドラ
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getNextMode only returns MODE_MINIMUM or MODE_ALL, so a tap alternates between
                // hiding and showing all children.
                currentMode = getNextMode();
                switch (currentMode) {
                    case MODE_MINIMUM:
                        allHide();
                        break;

                    case 1: // iconmode
                        allDisp();
                        break;
                    default:
                        allDisp();
                }

            }
        });

        // Returning true consumes the long press, so no click follows it; a window with fixFlg 1
        // never enters drag mode.
        actionButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // すでに固定の時は解除
                if (windowConfig.getFixFlg() == 1) {
                    isMoveMode = false;
                } else {
                    isMoveMode = true;
                }

                return true;
            }
        });

        //フリックを検知

        gesDetect = new GestureDetector(ctx, onGestureListener);
        // Every event goes to the gesture detector first so flings are seen in both modes.
        actionButton.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gesDetect.onTouchEvent(event);

                // isMoveModeでドラッグモード
                if (isMoveMode) {

                    // Raw coordinates are relative to the screen, matching the top-left gravity of
                    // the params.
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            pressed(true);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // ウィンドウの中心が指の位置に来るようにする（ドラッグしやすいように）
                            x = x - serviceWindowWidth / 2;
                            y = y - serviceWindowHeight / 2;

                            WindowManager.LayoutParams params = globals
                                    .getLayoutParams();
                            WindowManager windowManager = globals.getWindowManager();
                            LinearLayout windowView = (LinearLayout) globals.getMotherWindowLayout(groupID);
                            // ドラッグ移動している間は，現在のボタンの位置を保存しておく．
                            // ドラッグ終了時にまとめてDBに保存して，スクロールをかるくする．
                            params.y = y;
                            params.x = x;

                            windowConfig.setX(x);
                            windowConfig.setY(y);

                            // Moves the view registered for this group using the shared params
                            // changed above.
                            windowManager.updateViewLayout(windowView, params);
                            pressed(true);

                            break;

                        // Ends the drag, restores the normal alpha and writes the new position in
                        // one save() call.
                        case MotionEvent.ACTION_UP:
                            // 汚い:本来はACTION_MOVE時に動とみなすが特に問題ないので
                            isMoveMode = false;
                            pressed(false);

                            save();
                            // Consuming the release keeps the button from treating the end of a
                            // drag as a click.
                            return true;

                        default:
                            break;
                    }
                } else {
                    // Outside drag mode only the pressed look changes; returning false below lets
                    // the button run its own click and long-click handling.
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            pressed(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            pressed(false);
                            break;
                        default:
                            // Every action other than up and cancel keeps the pressed look.
                            pressed(true);
                            break;
                    }

                }
                // Reached by every event except a drag release, so the button's own touch handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * MODE_MINIMUM maps to MODE_ALL and any other mode maps to MODE_MINIMUM.
     */
    private int getNextMode() {
        if (currentMode == MODE_MINIMUM) return MODE_ALL;
        else return MODE_MINIMUM;
    }

    /**
     * Passing true starts every child whatever its disp flag; the badge drops to 0 since nothing
     * is hidden.
     */
    private void allDisp() {
        launchChildWindows(true);

        if (iconBatch != null) {
            iconBatch.setText("0");
        }
        currentMode = MODE_ALL;

    }

    /**
     * The badge shows how many children were stopped and still have an existing key.
     */
    private void allHide() {
        int activeChildCount = stopChildWindows();

        iconBatch.setText(Integer.toString(activeChildCount));
        currentMode = MODE_MINIMUM;

    }

    /**
     * ボタンが押された，もしくは，押されていない時の動作
     *
     * @param down true->押された false->話された
     */
    private void pressed(boolean down) {
        // Press feedback goes to whichever view is visible in the current icon mode.
        if (windowConfig.getIconFlg() == WindowConfig.WINDOW_BG_MODE)
            pressedTextButton(down);
        else pressedImageView(down);
    }

    /**
     * ボタンが押されたら，透明度を上げ，押されていない時は，本来の透明度にする．
     * だいぶハードコーディングしているので，変更が必要
     *
     * @param down true->押された false->話された
     */
    private void pressedImageView(boolean down) {
        //透明度が低い状況で押された場合は，透明度をあげる．
        float alphaFactor = (windowConfig.getAlpha() < 0.5) ? 1.0f : 0.2f;

        // A window fainter than 0.5 turns fully opaque when pressed, a stronger one turns faint:
        // alpha 0.3 gives 1.0 and alpha 0.8 gives 0.2.
        if (down) {
            imageView.setAlpha(alphaFactor);
        } else {
            imageView.setAlpha((float) windowConfig.getAlpha());
        }

    }

    /**
     * ボタンが押されたら，透明度を上げ，押されていない時は，本来の透明度にする．
     * だいぶハードコーディングしているので，変更が必要
     *
     * @param down true->押された false->話された
     */
    private void pressedTextButton(boolean down) {
        //透明度が低い状況で押された場合は，透明度をあげる．
        float alphaFactor = (windowConfig.getAlpha() < 0.5) ? 1.0f : 0.2f;

        // Same rule as pressedImageView, applied to the text button.
        if (down) actionButton.setAlpha(alphaFactor);
        else actionButton.setAlpha((float) windowConfig.getAlpha());
    }

    /**
     * ウィンドウをロードする．
     */
    private boolean loadWindows() {
        // Returns true when the group has at least one child row; load ignores the result.
        SQLiteDatabase sdb = globals.getSqliteDB();

        boolean exeFlag = false;

        // The getter indices below must follow this column order.
        String selectSQL = "select id,type , x , y , name , url , icon , packagename , width , height , alpha , bg_color , text_color , fix_flg , icon_flg , disp_flg from windows"
                + " where type = 0 and group_id = "+groupID;
        Cursor c = sdb.rawQuery(selectSQL, new String[]{});


        // Mother Window
        for (boolean next = c.moveToFirst(); next; next = c.moveToNext()) {
            // With several type-0 rows the last one read wins; with none, windowConfig keeps
            // whatever it held.
            windowConfig.setKey(c.getInt(0));
            windowConfig.setType(c.getInt(1));
            windowConfig.setX(c.getInt(2));
            windowConfig.setY(c.getInt(3));
            windowConfig.setName(c.getString(4));
            windowConfig.setUrl(c.getString(5));
            windowConfig.setIcon(Utils.bytes2drawable(c.getBlob(6)));
            windowConfig.setPackageName(c.getString(7));
            windowConfig.setWight(c.getInt(8));
            windowConfig.setHeight(c.getInt(9));
            windowConfig.setAlpha(c.getDouble(10));
            windowConfig.setBgColor(c.getInt(11));
            windowConfig.setTextColor(c.getInt(12));

            windowConfig.setFixFlg(c.getInt(13));
            windowConfig.setIconFlg(c.getInt(14));
            windowConfig.setDispFlg(c.getInt(15));
            windowConfig.setType(0);
            windowConfig.setGroupID(groupID);
            Log.d("sql", " key=" + c.getString(0));


        }
        c.close();

        // Child Window
        selectSQL = "select id,type , x , y , name , url , icon , myintent , packagename , classname , width , height , alpha , bg_color , text_color , fix_flg , icon_flg , disp_flg from windows"
                + " where type != 0 and group_id = "+groupID;
        // Two more columns, myintent and classname, shift every index after the icon by one or two
        // compared with the query above.
        c = sdb.rawQuery(selectSQL, new String[]{});

        for (boolean next = c.moveToFirst(); next; next = c.moveToNext()) {
            exeFlag = true;
            // Each child row gets its own config object, stored in Globals keyed by group and row
            // id.
            WindowConfig childWindowConfig = new WindowConfig();
            childWindowConfig.setKey(c.getInt(0));
            childWindowConfig.setType(c.getInt(1));
            childWindowConfig.setX(c.getInt(2));
            childWindowConfig.setY(c.getInt(3));
            childWindowConfig.setName(c.getString(4));
            childWindowConfig.setUrl(c.getString(5));
            childWindowConfig.setIcon(Utils.bytes2drawable(c.getBlob(6)));
            // 文字列をIntentに変換
            childWindowConfig.setMyIntent(Utils.unmarshall(c.getBlob(7),
                    android.content.Intent.CREATOR));
            childWindowConfig.setPackageName(c.getString(8));
            childWindowConfig.setClassName(c.getString(9));
            childWindowConfig.setWight(c.getInt(10));
            childWindowConfig.setHeight(c.getInt(11));
            childWindowConfig.setAlpha(c.getDouble(12));
            childWindowConfig.setBgColor(c.getInt(13));
            childWindowConfig.setTextColor(c.getInt(14));

            childWindowConfig.setFixFlg(c.getInt(15));
            childWindowConfig.setIconFlg(c.getInt(16));
            childWindowConfig.setDispFlg(c.getInt(17));
            childWindowConfig.setGroupID(groupID);

            Log.d("sql", " childKey=" + c.getString(0));
            //指定グループに子ウィンドウを登録する．
            globals.putChildWindowConfig(groupID, childWindowConfig.getKey(), childWindowConfig);
        }

        c.close();
        // The database handle is closed after both queries; each method here fetches it again from
        // Globals.
        sdb.close();

        return exeFlag;
    }

    /**
     * 子アプリを駆動する．
     *
     * @param mode 子ウィンドウ起動時の表示に関して．true：子ウィンドウを表示 false:非表示
     */
    private void launchChildWindows(boolean mode) {
        // With mode false only children whose disp flag is not 0 start; with true all of them do.
        for (Map.Entry<Integer, WindowConfig> entry : globals.getChildWindowConfigs(groupID).entrySet()) {
            if (mode || entry.getValue().getDispFlg() != 0) {
                // A config whose key Utils.isExistsKey does not find is dropped from the group's
                // map instead of being started.
                if (Utils.isExistsKey(ctx, entry.getValue().getKey())) {
                    // A new ChildWindow is built for each start, with this window as its parent.
                    ChildWindow childWindow = new ChildWindow(ctx,entry.getValue(), this);
                    childWindow.load();
                } else {
                    // Keyが存在しないアプリはConfigを削除
                    globals.getChildWindowConfigs(groupID).remove(entry.getKey());
                }
            }
        }

    }

    /**
     * 子ウィンドウのすべてを削除する．
     */
    public void unload() {
        // Stops every child, then dispWindow removes the overlay and adds it again from
        // windowConfig.
        stopChildWindows();
        dispWindow();
    }

    /**
     * @return 停止した子ウィンドウのうち，Keyが存在するものの数
     */
    private int stopChildWindows() {
        // Example: three child configs where one key no longer exists gives 2, and that config is
        // removed from the map.
        int windowCount = 0;
        for (Map.Entry<Integer, WindowConfig> entry : globals.getChildWindowConfigs(groupID).entrySet()) {

            ChildWindow childWindow = new ChildWindow(ctx,entry.getValue(), this);
            // Every child is unloaded first, whether or not its key still exists.
            childWindow.unload();

            // 子アプリが存在する場合は数える
            if (Utils.isExistsKey(ctx, entry.getValue().getKey())) {
                windowCount++;
            } else {
                // 存在しないKeyはアプリはConfigを削除
                globals.getChildWindowConfigs(groupID).remove(entry.getKey());
            }
        }

        return windowCount;
    }

    /**
     * The badge shows the count from Utils.getNoDispIconCount for this group; it does nothing
     * before the layout is inflated.
     */
    public void setIconBatch() {
        //エラー回避の為nullチェック
        if (iconBatch == null) return;
        // バッチ表示
        int batchCount = Utils.getNoDispIconCount(this.ctx, groupID);
        /// 非表示ウィンドウの数を表示する．
        String cText = String.valueOf(batchCount);
        iconBatch.setText(cText);
    }

    /**
     * The parameter shadows the groupID field, so any group's type-0 row can be read; the result
     * is a new object, and windowConfig is left untouched.
     */
    public WindowConfig findConfig(int groupID) {
        SQLiteDatabase sdb = globals.getSqliteDB();
        Cursor c = null;
        WindowConfig config = null;

        String sql = "select id,type , x , y , name , url , icon , myintent , packagename , width , height , alpha , bg_color , text_color , fix_flg , icon_flg , disp_flg , group_id from windows"
                + " where type = 0 and group_id = "+groupID;
        c = sdb.rawQuery(sql, new String[]{});

        // Only the first matching row is read; with no row the method returns null.
        if (c.moveToFirst()) {
            config = new WindowConfig();
            config.setKey(c.getInt(0));
            config.setType(c.getInt(1));
            config.setX(c.getInt(2));
            config.setY(c.getInt(3));
            config.setName(c.getString(4));
            config.setUrl(c.getString(5));
            config.setIcon(Utils.bytes2drawable(c.getBlob(6)));
            // Unlike loadWindows, this query also reads myintent and group_id, so its indices
            // differ from both queries there.
            config.setMyIntent(Utils.unmarshall(c.getBlob(7),
                    android.content.Intent.CREATOR));
            config.setPackageName(c.getString(8));
            config.setWight(c.getInt(9));
            config.setHeight(c.getInt(10));
            config.setAlpha(c.getDouble(11));
            config.setBgColor(c.getInt(12));
            config.setTextColor(c.getInt(13));

            config.setFixFlg(c.getInt(14));
            config.setIconFlg(c.getInt(15));
            config.setDispFlg(c.getInt(16));
            config.setGroupID(c.getInt(17));
        }
        c.close();
        sdb.close();
        return config;
    }

    /**
     * キャッシュ内の設定をDBに書き込む．
     */
    public void save() {
        // Updates the row whose id is windowConfig's key, so loadWindows must have set the key
        // beforehand.
        SQLiteDatabase sdb = globals.getSqliteDB();
        String sql = "update windows set " + " type = ? , x = ? , y = ? , name = ? , " + "icon = ? , "
                + "width = ? , height = ? , " + "alpha = ? , bg_color = ? , text_color = ? , "
                + "disp_flg = ? , fix_flg = ? , icon_flg = ? , " + "group_id = ? " + " where id = ?; ";
        SQLiteStatement insertstatement = sdb.compileStatement(sql);
        insertstatement.clearBindings();
        // The counter keeps each bind in step with the placeholders: fourteen set values, then the
        // id at position 15.
        int i = 1;
        insertstatement.bindString(i++, Integer.toString(windowConfig.getType()));
        insertstatement.bindString(i++, Integer.toString(windowConfig.getX()));
        insertstatement.bindString(i++, Integer.toString(windowConfig.getY()));
        // The name must not be null, since SQLiteStatement.bindString rejects null with
        // IllegalArgumentException.
        insertstatement.bindString(i++, windowConfig.getName());

        // アイコンがDrawableの場合
        byte[] imgByte = Utils.drawable2bytes(windowConfig.getIcon());
        // An icon that converts to no bytes is stored as NULL, which dispWindow later replaces
        // with the default icon.
        if (imgByte != null) {
            insertstatement.bindBlob(i++, imgByte);
        } else {
            insertstatement.bindNull(i++);
        }

        insertstatement.bindString(i++, Integer.toString(windowConfig.getWight()));
        insertstatement.bindString(i++, Integer.toString(windowConfig.getHeight()));
        insertstatement.bindString(i++, Double.toString(windowConfig.getAlpha()));
        insertstatement.bindString(i++, Integer.toString(windowConfig.getBgColor()));
        insertstatement.bindString(i++, Integer.toString(windowConfig.getTextColor()));
        insertstatement.bindString(i++, Integer.toString(windowConfig.getDispFlg()));
        insertstatement.bindString(i++, Integer.toString(windowConfig.getFixFlg()));
        insertstatement.bindString(i++, Integer.toString(windowConfig.getIconFlg()));
        insertstatement.bindString(i++, Integer.toString(windowConfig.getGroupID()));

        // 条件
        insertstatement.bindString(i, Integer.toString(windowConfig.getKey()));
        // Only the columns listed are updated; url, intent and package name stay as stored.
        insertstatement.executeUpdateDelete();
        insertstatement.close();
        sdb.close();
    }

}
