/*
 * Shows one configured shortcut as a floating overlay window above other apps and keeps its row in
 * the SQLite windows table in step with what is on screen. load marks the row as displayed, then
 * builds the overlay from the WindowConfig and registers both the view and the config in Globals
 * under group ID and key. Later touches, flings, unload and the next redisplay use those
 * registrations to find the window again. A tap launches the configured app, URL or stored
 * shortcut intent; a long press (unless the window is fixed) lets the user drag it; an upward
 * fling hides it. Each of these changes is written back through save and shown in the MotherWindow
 * badge, while the remaining methods read, insert and delete windows rows.
 */
package net.drarivel.fs2.window;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.drarivel.fs2.R;
import net.drarivel.fs2.common.Consts;
import net.drarivel.fs2.common.Globals;
import net.drarivel.fs2.common.Utils;

/**
 * 子Window生成クラス
 */
public class ChildWindow {

    /**
     * コンテキスト
     */
    private Context ctx;

    /**
     * Button
     */
    private Button actionButton;

    /**
     * ImageView
     */
    private ImageView imageView;

    /**
     * WindowConfig
     */
    private WindowConfig windowConfig = new WindowConfig();

    /**
     * Globals
     */
    private Globals globals;

    /**
     * Window width
     */
    private int serviceWindowWidth;

    /**
     * Window Height
     */
    private int serviceWindowHeight;

    /**
     * 移動モード
     */
    private boolean isMoveMode;

    /**
     * ジェスチャー検出
     */
    private GestureDetector gesDetect;

    /**
     * Icon count TextView
     */
    private TextView iconBatch;

    /**
     * MotherWindow
     */
    private MotherWindow motherWindow;

    /**
     * Opacity from the config, read in dispWindow and applied to whichever of the image or the
     * text button is visible.
     */
    private double serviceWindowAlpha;

    /**
     * Constructor
     * @param ctx
     */
    public ChildWindow(Context ctx) {
        this.ctx = ctx;
        // Cast fails with ClassCastException unless the application object is a Globals, which
        // supplies the database, the window manager and the view/config registries used
        // throughout.
        this.globals = (Globals) ctx.getApplicationContext();
    }

    /**
     * Constructor
     * @param ctx
     * @param windowConfig
     */
    public ChildWindow(Context ctx ,WindowConfig windowConfig) {
        this.ctx = ctx;
        // The caller's config replaces the default empty WindowConfig, so every read and write
        // below works on the caller's object rather than on a copy.
        this.windowConfig = windowConfig;
        this.globals = (Globals) ctx.getApplicationContext();
    }


    /**
     * Constructor
     * @param ctx
     * @param windowConfig
     * @param motherWindow
     */
    public ChildWindow(Context ctx ,WindowConfig windowConfig , MotherWindow motherWindow) {
        this.ctx = ctx;
        this.windowConfig = windowConfig;
        // Only this constructor sets motherWindow; dispWindow and the upward-fling handler call
        // setIconBatch on it, so an instance that shows a window needs it.
        this.motherWindow = motherWindow;
        this.globals = (Globals) ctx.getApplicationContext();
    }
    
    /**
     * Load
     */
    public void load() {

        /**
         * Window load
         */
        loadWindow();

        /**
         * Window表示
         */
        dispWindow();

    }

    /**
     * アクションボタンclick時の処理
     */
    private void doSomthing() {

        // Chooses the launch by config type: the app's launcher intent, a URL sent to an explicit
        // browser component, or the stored shortcut intent; any other type only shows a toast.
        if (windowConfig.getType() == WindowConfig.WINDOW_TYPE_APP) {
            /**
             * 指定したアプリを起動
             */
            PackageManager pm = ctx.getPackageManager();
            // getLaunchIntentForPackage returns null when the package has no launchable activity,
            // so the next line throws and the click handler's catch shows the err_launch_app
            // toast.
            Intent intent = pm.getLaunchIntentForPackage(windowConfig.getPackageName());
            // NEW_TASK is required to start an activity from a Context that is not an Activity;
            // setFlags replaces any flags the intent already had.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } else if (windowConfig.getType() == WindowConfig.WINDOW_TYPE_URL) {
            /**
             * 指定したURLをブラウザで表示
             */
            Uri uri = Uri.parse(windowConfig.getUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The URL goes to the exact package and class stored in the config, not to whatever
            // app the chooser would pick.
            intent.setClassName(windowConfig.getPackageName(), windowConfig.getClassName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The browser uses EXTRA_APPLICATION_ID to reuse the same window for repeated opens
            // from this app instead of opening a new one each time.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, ctx.getApplicationContext().getPackageName());
            ctx.startActivity(intent);

        } else if (windowConfig.getType() == WindowConfig.WINDOW_TYPE_SHORTCUT) {

            /**
             * アプリショートカットを実行
             */
            Intent intent = windowConfig.getMyIntent();
            // If no intent was stored, this dereference throws and the onClick catch reports the
            // error.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } else {
            Toast.makeText(ctx, "ERR_NO_TYPE", Toast.LENGTH_LONG).show();

        }
    }
    
    
    /**
     * フリック検出用
     */
    private final GestureDetector.SimpleOnGestureListener onGestureListener
        = new GestureDetector.SimpleOnGestureListener() {

        // Only a mostly vertical upward fling does anything: it hides the window, persists
        // disp_flg = 0 and refreshes the badge; horizontal and downward flings are ignored, and
        // the event is always reported as consumed.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {

                // A drift sideways beyond SWIPE_MAX_OFF_PATH rules out a vertical fling even if
                // the vertical distance and speed are large.
                if (Math.abs(e1.getX() - e2.getX()) > Consts.SWIPE_MAX_OFF_PATH) {
                    // 横へのフリックは何もしない
                } else if ((e2.getY() - e1.getY() > Consts.SWIPE_MIN_DISTANCE) && (Math.abs(velocityY) > Consts.SWIPE_THRESHOLD_VELOCITY)) {
                    // 下へのフリックは何もしない
                } else if ((e1.getY() - e2.getY() > Consts.SWIPE_MIN_DISTANCE) && (Math.abs(velocityY) > Consts.SWIPE_THRESHOLD_VELOCITY)) {
                    // 上へのフリックで非表示にする

                    windowConfig.setDispFlg(0);
                    //DB 保存
                    save();
                    // The view comes from the Globals registry filled by dispWindow, because the
                    // fling listener keeps no direct reference to the view it belongs to.
                    LinearLayout overlayAlertLayout = ((LinearLayout)globals.getChildWindowView(windowConfig.getGroupID() ,windowConfig.getKey()));
                    final WindowManager wm = globals.getWindowManager();

                    // 重ねて表示中のビューを削除する
                    wm.removeViewImmediate(overlayAlertLayout);

                    //バッチ表示更新
                    motherWindow.setIconBatch();

                }

            } catch (Exception e) {
                // A failure here, such as a null start event or a view that is already removed, is
                // only logged; save has already run by then, so the row stays hidden even if
                // removal failed.
                e.printStackTrace();
            }
            return true;
        }

    };

    
    /**
     * 子Windowの表示
     */
    private void dispWindow() {

        // Removes any overlay already registered for this group and key, so calling load again
        // replaces the window instead of stacking a second copy; when nothing is registered the
        // resulting exception is caught and ignored.
        try {

            View overlayLayout = globals.getChildWindowView(windowConfig.getGroupID() ,windowConfig.getKey());
            WindowManager wm = globals.getWindowManager();
            // 重ねて表示中のビューを削除する
            wm.removeViewImmediate(overlayLayout);

        }catch (Exception e) {
            e.printStackTrace();
        }

        // After the old view is removed, a config that is not marked shown ends here, so
        // dispWindow doubles as a hide; load sets the flag to 1 first, so load always continues.
        if(windowConfig.getDispFlg() != 1 ) {
            return;
        }

        //Windowの表示
        WindowManager windowManager = (WindowManager) ctx.getSystemService(
                Context.WINDOW_SERVICE);

        //Layoutの設定
        LinearLayout windowView = (LinearLayout)
                LayoutInflater.from(ctx).inflate(R.layout.service_window, null);

        //ボタンサイズの設定
        serviceWindowWidth = windowConfig.getWight();
        // Width and height are used both as the overlay size and, in ACTION_MOVE, to centre the
        // window under the finger.
        serviceWindowHeight = windowConfig.getHeight();

        //タップ用ボタン
        actionButton = (Button) windowView.findViewById(R.id.actionButton);

        //バッチ表示
        iconBatch = (TextView) windowView.findViewById(R.id.icon_count);
        // The count badge in the shared layout is hidden because child windows do not show a
        // count.
        iconBatch.setVisibility(View.INVISIBLE);

        imageView = (ImageView) windowView.findViewById(R.id.actionButtonImgeView);
        Drawable sourceDrawable = windowConfig.getIcon();
        serviceWindowAlpha = windowConfig.getAlpha();

        // Icon mode shows the image and keeps the button invisible but on top; text mode hides the
        // image and styles the button. Background mode uses text mode even when an icon exists.
        if(windowConfig.getIcon() != null //アイコンが設定されている
        && ! (windowConfig.getIconFlg() == WindowConfig.WINDOW_BG_MODE) )//背景モードではない
        {
            imageView.setVisibility(View.VISIBLE);
            imageView.setAlpha((float) serviceWindowAlpha);
            Utils.setBackground(imageView, sourceDrawable);

            // Alpha 0 hides the button without making it GONE, so it still receives the taps, long
            // presses and drags that the listeners below handle.
            actionButton.setAlpha(0);
            actionButton.setText("");

        } else {

            //ボタン表示の設定
            actionButton.setTextColor(windowConfig.getTextColor());
            actionButton.setBackgroundColor(windowConfig.getBgColor());
            actionButton.setText(windowConfig.getName());
            actionButton.setAlpha((float) serviceWindowAlpha);

            imageView.setVisibility(View.INVISIBLE);
        }


        //オーバーレイ種別の設定
        int windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // From Android O onward, apps must use TYPE_APPLICATION_OVERLAY for overlays;
        // TYPE_SYSTEM_ALERT is kept for older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }


        // NOT_FOCUSABLE keeps keys and focus with the app underneath, NOT_TOUCH_MODAL lets touches
        // outside the overlay pass through, and LAYOUT_IN_SCREEN lets the saved coordinates refer
        // to the whole screen.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                serviceWindowWidth,
                serviceWindowHeight,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                ,  PixelFormat.TRANSLUCENT);


        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, matching
        // the raw touch coordinates used when dragging.
        params.gravity = Gravity.TOP | Gravity.LEFT;

        params.x = windowConfig.getX();
        params.y = windowConfig.getY();
        // A y of 0 or less is shown 100 px down; for example a config with y = 0 appears at y =
        // 100, while the config itself keeps 0 until the window is dragged and saved.
        if (params.y <= 0) {
            params.y = 100;
        }

        //Windowを追加
        windowManager.addView(windowView, params);

        
        // Registers the new view so the fling handler, the drag handler, unload and the next
        // dispWindow can find and remove or move it.
        globals.putChildWindowView(windowConfig.getGroupID() , windowConfig.getKey() , windowView);

        // The params are kept on the config so that the drag handler can change them and pass them
        // to updateViewLayout.
        windowConfig.setParams(params);

        /**
         * アクションボタンのクリック
         */
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v ) {
                try {
                    // Exceptions from the launch are caught here so a missing app or intent shows
                    // a toast instead of crashing the overlay.
                    doSomthing();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, ctx.getText(R.string.err_launch_app) + windowConfig.getPackageName(), Toast.LENGTH_LONG).show();
                }
            }
        });

        /**
         * アクションボタンの長押し
         */
        actionButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

            // A fixed window ignores long presses; otherwise the long press fires while the finger
            // is still down, so the MOVE events of the same gesture go on to drag the window.
            if(windowConfig.getFixFlg()==1) {
                isMoveMode = false;
            } else {
                isMoveMode = true;
            }

            return true;
            }
        });

        // フリック検出
        gesDetect = new GestureDetector(ctx, onGestureListener);

        /**
         * アクションボタンAction
         */
        actionButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // フリック検出にイベントを渡す
                gesDetect.onTouchEvent(event);

                if (isMoveMode) {
                    // タッチした画面上の座標
                    int windowCoordinateX = (int) event.getRawX();
                    int windowCoordinateY = (int) event.getRawY();

                    switch (event.getAction()) {
                        // 枠を選択
                        case MotionEvent.ACTION_DOWN:
                            pressed(true);
                            break;

                        // 枠を非選択
                        case MotionEvent.ACTION_UP:
                            // Lifting the finger ends drag mode, and save then persists the x and
                            // y that the MOVE events have already written into the config.
                            isMoveMode = false;
                            pressed(false);
                            //DB 保存
                            save();
                            break;

                        // 枠を移動
                        case MotionEvent.ACTION_MOVE:
                            // Centres the window on the finger: with width 120 and raw x 500, newX
                            // = 500 - 60 = 440.
                            int newX = windowCoordinateX - serviceWindowWidth / 2;
                            int newY = windowCoordinateY - serviceWindowHeight / 2;

                            // These are the params dispWindow gave this config, found through the
                            // config it registers at its end, which must already have happened.
                            WindowManager.LayoutParams alertLayoutParams = globals.getChildWindowConfig(windowConfig.getGroupID(),windowConfig.getKey()).getParams();
                            final WindowManager wm = globals.getWindowManager();

                            // 重ねて表示中のビューを取得する
                            LinearLayout overlayAlertLayout = ((LinearLayout)globals.getChildWindowView(windowConfig.getGroupID() , windowConfig.getKey()));

                            alertLayoutParams.y = newY;
                            alertLayoutParams.x = newX;
                            // The config follows every move so that save on ACTION_UP stores the
                            // final spot; the database is not touched during the drag itself.
                            windowConfig.setX(newX);
                            windowConfig.setY(newY);
                            // Applies the new position to the registered view without re-adding
                            // it.
                            wm.updateViewLayout(overlayAlertLayout,alertLayoutParams);
                            pressed(true);

                            break;
                    }
                } else {
                    // 枠を選択
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            pressed(true);
                            break;
                        // 枠を非選択
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // CANCEL is handled like UP so the highlight is cleared when the
                            // system takes over the gesture, for example when a parent intercepts
                            // it.
                            pressed(false);
                            break;
                        default:
                            // Any other action, such as MOVE, keeps the pressed highlight.
                            pressed(true);
                    }
                }

                // Returning false leaves the event unconsumed, so the button's own handling still
                // runs, and that is what fires onClick and onLongClick.
                return false;
            }
        });


        // Registering the config is what lets the drag handler find this config and its params
        // through Globals.
        globals.putChildWindowConfig(windowConfig.getGroupID() , windowConfig.getKey() , windowConfig);

        //バッチ表示更新
        motherWindow.setIconBatch();

    }


    /**
     * 選択 非選択
     * @param sellect
     */
    private void pressed(boolean sellect) {

        // The text button is the one shown in background mode and when the icon is missing.
        if (windowConfig.getIconFlg() == WindowConfig.WINDOW_BG_MODE || windowConfig.getIcon() == null) {
            // Routes the highlight to the view that dispWindow made visible, using the same
            // icon-and-mode test in reverse.
            pressedTextButton(sellect);
        } else {
            pressedImageView(sellect);
        }

    }

    /**
     * アイコンを選択 非選択
     * @param sellect
     */
    private void pressedImageView(boolean sellect) {

        // Used only for icon mode; pressedTextButton applies the same alpha rule to the text
        // button.
        double alphpDbl = windowConfig.getAlpha();

        // The pressed alpha is chosen to differ clearly from the resting one: a configured alpha
        // of 0.3 highlights at 1.0, and 0.8 highlights at 0.2, so pressing changes the look at any
        // setting.
        float BGAlpha = 0.2f;
        if ((float) alphpDbl < 0.5) {
            BGAlpha = 1f;
        }

        if(sellect) {
            imageView.setAlpha(BGAlpha);
        } else {
            // Releasing restores the configured alpha rather than a cached value, so it follows
            // any change made to the config.
            imageView.setAlpha((float) windowConfig.getAlpha());
        }
    }

    /**
     * ボタンを選択 非選択
     * @param sellect
     */
    private void pressedTextButton(boolean sellect) {

        double alphpDbl = windowConfig.getAlpha();
        float BGAlpha = 0.2f;
        // Same threshold as the icon case: a resting alpha below 0.5 is pressed to fully opaque,
        // otherwise to 0.2.
        if ((float) alphpDbl < 0.5) {
            BGAlpha = 1f;
        }

        if (sellect) {
            actionButton.setAlpha(BGAlpha);
        } else {
            actionButton.setAlpha((float) windowConfig.getAlpha());
        }

    }


    /**
     * DBのディスプレイFlgを変更する
     *
     */
    private void loadWindow() {

        SQLiteDatabase sqldb = globals.getSqliteDB();

        // The key is an int, so concatenating it cannot break the statement.
        String whereCondition = "id = " + windowConfig.getKey();
        String sql = "update windows set disp_flg = 1 where " + whereCondition;

        // The row is marked shown before the config so that dispWindow, which load calls next,
        // passes its disp_flg check.
        sqldb.execSQL(sql);

        windowConfig.setDispFlg(1);

    }

    /**
     * 子Windowを画面から削除する
     */
    public void unload() {

        try {
            // Only detaches the view; the registrations in Globals and disp_flg are left as they
            // are, and a window that is not registered or not attached only logs an exception.
            globals.getWindowManager().removeView(globals.getChildWindowView(windowConfig.getGroupID(), windowConfig.getKey()));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WindowConfigの更新
     */
    public void save() {

        // Writes every field of the config to the row whose id equals its key; the column order in
        // the statement fixes the bind indexes, and id is bound last, at 19.
        SQLiteDatabase sqldb = globals.getSqliteDB();

        // 更新ステートメントを作成
        SQLiteStatement sqlStatement = sqldb.compileStatement(
                "update windows set "
                        + " type = ? ,"
                        + " x = ? ,"
                        + " y = ? ,"
                        + " name = ? ,"
                        + " url = ? ,"
                        + " icon = ? ,"
                        + " myintent = ? ,"
                        + " packagename = ? ,"
                        + " classname = ? ,"
                        + " width = ? ,"
                        + " height = ? ,"
                        + " alpha = ? ,"
                        + " bg_color = ? ,"
                        + " text_color = ? ,"
                        + " disp_flg = ? ,"
                        + " fix_flg = ? ,"
                        + " icon_flg = ? ,"
                        + " group_id = ? "
                        + " where id = ?; ");

        // Clears leftover bindings so no earlier value can stay attached to a parameter.
        sqlStatement.clearBindings();

        //SQLインジェクション対策のため
        sqlStatement.bindString(1, Integer.toString(windowConfig.getType()));
        sqlStatement.bindString(2, Integer.toString(windowConfig.getX()));
        sqlStatement.bindString(3, Integer.toString(windowConfig.getY()));
        // bindString throws IllegalArgumentException on null, so name, url, package name and class
        // name must all be non-null before save is called; the two blobs below bind NULL instead.
        sqlStatement.bindString(4, windowConfig.getName());
        sqlStatement.bindString(5, windowConfig.getUrl());

        //BLOB型の登録 icon
        byte[] bytes = Utils.drawable2bytes(windowConfig.getIcon());
        if (bytes != null) {
            sqlStatement.bindBlob(6, bytes);
        } else {
            sqlStatement.bindNull(6);
        }

        //BLOB型の登録 myintent
        byte[] myintentBytes = Utils.marshall(windowConfig.getMyIntent());
        if (myintentBytes != null) {
            sqlStatement.bindBlob(7, myintentBytes);
        } else {
            sqlStatement.bindNull(7);
        }


        sqlStatement.bindString(8, windowConfig.getPackageName());
        sqlStatement.bindString(9, windowConfig.getClassName());
        sqlStatement.bindString(10, Integer.toString(windowConfig.getWight()));
        sqlStatement.bindString(11, Integer.toString(windowConfig.getHeight()));
        sqlStatement.bindString(12, Double.toString(windowConfig.getAlpha()));
        sqlStatement.bindString(13, Integer.toString(windowConfig.getBgColor()));
        sqlStatement.bindString(14, Integer.toString(windowConfig.getTextColor()));
        sqlStatement.bindString(15, Integer.toString(windowConfig.getDispFlg()));
        sqlStatement.bindString(16, Integer.toString(windowConfig.getFixFlg()));
        sqlStatement.bindString(17, Integer.toString(windowConfig.getIconFlg()));
        sqlStatement.bindString(18, Integer.toString(windowConfig.getGroupID()));
        sqlStatement.bindString(19, Integer.toString(windowConfig.getKey()));

        //更新実行
        sqlStatement.executeUpdateDelete();
        // Both the statement and the database handle are closed here, so another call to
        // getSqliteDB is needed before the next query.
        sqlStatement.close();
        sqldb.close();

    }

     /**
      * Returns the first row matching the caller's raw SQL condition as a new WindowConfig, or
      * null when nothing matches; the local variable shadows the field, so this instance's own
      * config is left unchanged.
      */
     public WindowConfig findConfig(String whereCondition) {

         // The condition is appended as SQL text, so callers must escape any quoted values
         // themselves, as the two finders below do with escapeSql.
         whereCondition = "where " +  whereCondition;

         SQLiteDatabase sqldb = globals.getSqliteDB();
         WindowConfig windowConfig = null;

         // Read order follows this SELECT list, not the order in save: fix_flg, icon_flg and
         // disp_flg are at indexes 15, 16 and 17 here.
         String sql = "select id,type , x , y , name , url , icon , myintent , packagename , classname , width , height , alpha , bg_color , text_color , fix_flg , icon_flg , disp_flg , group_id from windows " + whereCondition;

         Cursor cursor = sqldb.rawQuery(sql, new String[]{});

         // Only the first matching row is read; any further matches are ignored.
         if (cursor.moveToFirst()) {
            windowConfig = new WindowConfig();

            windowConfig.setKey(cursor.getInt(0));
            windowConfig.setType(cursor.getInt(1));
            windowConfig.setX(cursor.getInt(2));
            windowConfig.setY(cursor.getInt(3));
            windowConfig.setName(cursor.getString(4));
            windowConfig.setUrl(cursor.getString(5));

            //BLOB型の読込 icon
            windowConfig.setIcon(Utils.bytes2drawable(cursor.getBlob(6)));

             //BLOB型の読込 myintent
            windowConfig.setMyIntent(Utils.unmarshall(cursor.getBlob(7) , Intent.CREATOR));
            windowConfig.setPackageName(cursor.getString(8));
            windowConfig.setClassName(cursor.getString(9));
            windowConfig.setWight(cursor.getInt(10));
            windowConfig.setHeight(cursor.getInt(11));
            windowConfig.setAlpha(cursor.getDouble(12));
            windowConfig.setBgColor(cursor.getInt(13));
            windowConfig.setTextColor(cursor.getInt(14));
            windowConfig.setFixFlg(cursor.getInt(15));
            windowConfig.setIconFlg(cursor.getInt(16));
            windowConfig.setDispFlg(cursor.getInt(17));
            windowConfig.setGroupID(cursor.getInt(18));

         }

         cursor.close();
         sqldb.close();

         return windowConfig;
     }

     public WindowConfig findConfigByPackageName(String packageName) {

        // Quotes are doubled before the value is wrapped in a SQL literal; a null argument ends up
        // as the text null inside the quotes, which matches only a stored string reading null.
        String whereCondition = "packagename = '" + escapeSql(packageName) + "'";

        return findConfig(whereCondition);
    }

     public WindowConfig findConfigByPackageNameUrl(String packageName , String urlStr) {

         // Both values are escaped, and a row must match the package name and the URL exactly.
         String whereCondition = "packagename = '" + escapeSql(packageName) + "'" + " and url =" + "'" + escapeSql(urlStr) + "' " ;

         return findConfig(whereCondition);
     }

    /**
     * 新規のアプリ iconレコードの登録
     */
    public void insert() {

        // The config is replaced by the result of getNewPosition before anything is bound, so the
        // inserted x and y come from there.
        windowConfig = Utils.getNewPosition(ctx ,windowConfig);

        SQLiteDatabase sqldb = globals.getSqliteDB();

        try {

            // 入力ステートメントを作成
            SQLiteStatement sqlStatement = sqldb.compileStatement(
                    "insert into windows ( " +
                            " type," +  // 1
                            " x," +  // 2
                            " y," +  // 3
                            " name," + // 4
                            " url," + // 5
                            " icon," + // 6
                            " myintent," + // 7
                            " packagename," + // 8
                            " classname ," + // 9
                            " width ," + // 10
                            " height ," + // 11
                            " alpha ," + // 12
                            " bg_color ," + // 13
                            " text_color ," + // 14
                            " icon_flg ," + // 15
                            " disp_flg ," + // 16
                            " group_id" + // 17
                            " ) " +
                            "values (" +
                            " ? ," +   // 1
                            " ? ," +  // 2
                            " ? ," +   // 3
                            " ? ," +  // 4
                            " ? ," +  // 5
                            " ? ," +  // 6
                            " ? ," +  // 7
                            " ? ," +  // 8
                            " ? ," +  // 9
                            " ? ," +  // 10
                            " ? ," +  // 11
                            " ? ," +  // 12
                            " ? ," +  // 13
                            " ? ," +  // 14
                            " ? ," +  // 15
                            " ? ," +  // 16
                            " ? " +  // 17

                    "); ");

            // id and fix_flg are not in the column list, so the table's own rules set them, and
            // this config's key is not updated from the new row.
            sqlStatement.clearBindings();

            //変数をセット（SQLインジェクション対策）
            sqlStatement.bindString(1, Integer.toString(windowConfig.getType()));
            sqlStatement.bindString(2, Integer.toString(windowConfig.getX()));
            sqlStatement.bindString(3, Integer.toString(windowConfig.getY()));
            // As in save, these bindString calls throw IllegalArgumentException on null; that
            // exception is not caught below and propagates after finally closes the database.
            sqlStatement.bindString(4, windowConfig.getName());
            sqlStatement.bindString(5, windowConfig.getUrl());

            //BLOB型の登録 icon
            byte[] bytes = Utils.drawable2bytes(windowConfig.getIcon());
            if (bytes != null) {
                sqlStatement.bindBlob(6, bytes);
            } else {
                sqlStatement.bindNull(6);
            }

            //BLOB型の登録 myintent
            byte[] myintentBytes = Utils.marshall(windowConfig.getMyIntent());
            if (myintentBytes != null) {
                sqlStatement.bindBlob(7, myintentBytes);
            } else {
                sqlStatement.bindNull(7);
            }

            sqlStatement.bindString(8, windowConfig.getPackageName());
            sqlStatement.bindString(9, windowConfig.getClassName());
            sqlStatement.bindString(10, Integer.toString(windowConfig.getWight()));
            sqlStatement.bindString(11, Integer.toString(windowConfig.getHeight()));
            sqlStatement.bindString(12, Double.toString(windowConfig.getAlpha()));
            sqlStatement.bindString(13, Integer.toString(windowConfig.getBgColor()));
            sqlStatement.bindString(14, Integer.toString(windowConfig.getTextColor()));
            sqlStatement.bindString(15, Integer.toString(windowConfig.getIconFlg()));
            sqlStatement.bindString(16, Integer.toString(windowConfig.getDispFlg()));
            sqlStatement.bindString(17, Integer.toString(windowConfig.getGroupID()));

            //インサート実行
            sqlStatement.executeInsert();

        } catch (SQLiteConstraintException ex) {
            // A constraint violation, such as a duplicate under a unique rule in the table, only
            // shows a toast, and the row is not added.
            Toast.makeText(ctx, ctx.getText(R.string.err_child_insert),Toast.LENGTH_LONG).show();
        } finally {
            sqldb.close();
        }

    }

    /**
     * Deletes the type 1 rows whose package name equals this config's, with quotes escaped; the
     * view and the Globals registrations are not touched.
     */
    public void deleteByPackageName() {

        SQLiteDatabase sqldb = globals.getSqliteDB();

        String sql = "delete from windows "
                + " where type = 1"
                + " and packagename = '" + escapeSql(windowConfig.getPackageName()) + "'; ";

        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@" + sql);

        sqldb.execSQL(sql);

        sqldb.close();

    }

    /**
     * The type is an int, so it goes into the SQL directly; package name and URL are escaped and
     * must both match.
     */
    public void deleteByUrlPackageName(int type) {

        SQLiteDatabase sqldb = globals.getSqliteDB();

        String sql = "delete from windows "
                + " where type = " + type
                + " and packagename = '" + escapeSql(windowConfig.getPackageName()) + "'"
                + " and url = '" + escapeSql(windowConfig.getUrl()) + "'; ";

        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@" + sql);

        sqldb.execSQL(sql);

        sqldb.close();

    }

    /**
     * SQL文字列リテラル用にシングルクォートをエスケープする
     */
    private static String escapeSql(String value) {
        // SQL writes a quote inside a literal by doubling it, so a value such as a'b becomes a''b;
        // null is passed through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 登録済みの全アプリケーションのパケージ名を取得
     * @return パケージ名リスト
     */
    public List<String> getPacageNameList() {

        // Collects the package names of every non-null app-type row; there is no DISTINCT, so a
        // package with several rows appears several times, and an empty table gives an empty list.
        List <String> packageNameList = new ArrayList<String>();

        SQLiteDatabase sqldb = globals.getSqliteDB();

        String sql =
              "select packagename from windows "
               + "where type = " + WindowConfig.WINDOW_TYPE_APP
            + " and packagename is not null ";

        Cursor cursor = sqldb.rawQuery(sql, new String[]{});

        //データの個数分まわす
        boolean isEof = cursor.moveToFirst();
        while(isEof){
            //カーソルから値を取得
            String packageName = cursor.getString(0);
            packageNameList.add(packageName);

            //次へ
            isEof = cursor.moveToNext();
        }

        cursor.close();
        sqldb.close();

        return packageNameList;
    }


    /**
     * 表示中のアプリケーションのパケージ名を取得
     * @return パケージ名リスト
     */
    public List<String> getFavsPacageNameList() {

        // Same walk as getPacageNameList, limited to rows with disp_flg = 1, which load sets and
        // an upward fling clears.
        List <String> packageNameList = new ArrayList<String>();

        SQLiteDatabase sqldb = globals.getSqliteDB();

        String sql =
                "select packagename from windows "
                        + "where type = " + WindowConfig.WINDOW_TYPE_APP
                        + " and packagename is not null"
                        + " and disp_flg = 1";

        Cursor cursor = sqldb.rawQuery(sql, new String[]{});

        //データの個数分まわす
        boolean isEof = cursor.moveToFirst();
        while(isEof){
            //カーソルから値を取得
            String packageName = cursor.getString(0);
            packageNameList.add(packageName);

            //次へ
            isEof = cursor.moveToNext();
        }

        cursor.close();
        sqldb.close();

        return packageNameList;
    }


}
