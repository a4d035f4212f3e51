/*
 * Creates the SQLite database for the floating windows: a windows table seeded with one base row
 * for group 1, and a configs table holding a single settings row.
 */
package net.drarivel.fs2.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
    public static final String TAG = "DBOpenHelper";

    public static final String DB_NAME = "floating_shortcut";
    /**
     * SQLiteOpenHelper compares this with the stored version on open; a higher value calls
     * onUpgrade, which leaves existing tables as they are.
     */
    public static final int DB_VERSION = 48;

    public Context m_context;
    // コンストラクタ
    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        m_context = context;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate version : " + db.getVersion());

        // Dropping first means onCreate always starts from empty tables.
        String sql = null;
        sql = "drop table if exists windows";
        db.execSQL(sql);

        // フローティングアイコン用テーブル
        sql = "create table if not exists windows ("
                + "   id integer primary key"
                + ", type integer default 1 " // ウィンドウ種別
                + ", x integer default 0"
                + ", y integer default 0"
                + ", name text"
                + ", url text"
                + ", icon blob"
                + ", packagename text"
                + ", classname text"
                + ", myintent blob"
                + ", width integer default 172"
                + ", height integer default 172"
                + ", alpha real default 0.8"
                + ", bg_color integer default 0"
                + ", text_color integer default 0"
                + ", group_id integer default 0"
                + ", fix_flg integer default 0"
                + ", icon_flg integer default 0"
                + ", disp_flg integer default 0"
                + ", unique(url,packagename))";
        // The unique pair of url and packagename rejects a second row for the same app and URL;
        // SQLite treats NULLs as distinct, so rows with a null in either column never clash.
        db.execSQL(sql);

        // フローティングアイコン基準アイコン
        sql = "insert into windows (id,type,x,y,name,url,disp_flg,icon_flg,group_id,width,height,bg_color,text_color)" +
                " values(1,0, 0 , 100 , 'BaseIcon' , 'group1',1,1,1,"
                + "172,172,-16777216,-1)";
        // Seed row id 1 is the base icon of group 1: type 0 at x 0, y 100, with icon_flg and
        // disp_flg set to 1.
        db.execSQL(sql);

        // 設定用テーブル
        sql = "drop table if exists configs";
        db.execSQL(sql);

        sql = "create table if not exists configs ("
                + "  id integer primary key"
                + " , os_boot_flg integer default 1"
                + " , is_start integer default 0)";
        db.execSQL(sql);

        // 設定の初期レコードを登録
        sql = "insert into configs (id) values(0)";
        // configs keeps one row with id 0; the other columns take their defaults, os_boot_flg 1
        // and is_start 0.
        db.execSQL(sql);
    }
    /**
     * Empty, so raising DB_VERSION changes nothing in an existing database; onCreate runs only
     * when no database exists yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
