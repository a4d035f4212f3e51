/*
 * Static helpers for an Android app that keeps NotificationService running and stores window
 * records in an SQLite database reached through the Globals application object. They cover
 * starting, stopping and checking that service; converting icons between Drawable, Bitmap and PNG
 * bytes; reading and updating the windows and configs tables; converting Parcelables to bytes and
 * back; finding a free screen spot for a new window; and fetching a page title and favicon over
 * HTTP. Every database helper gets its handle from Globals and closes it in a finally block, so
 * callers manage no connection state.
 */
package net.drarivel.fs2.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.drarivel.fs2.R;
import net.drarivel.fs2.service.NotificationService;
import net.drarivel.fs2.window.WindowConfig;

public class Utils {

	/**
	 * Timeout in milliseconds, used for both the connect and read phases of every HTTP request
	 * below, including the manual redirect hop; being public and non-final, changing it affects
	 * all later fetches.
	 */
	public static int HTTPTIMEOUT = 3_000;

	/**
	 * 常駐サービスが起動しているか判定する
	 *
	 * @param context
	 * @return
	 */
	public static boolean isServiceRunning(Context context)
	{
		// Checks the app's own resident service by delegating with NotificationService as the
		// class to match.
		return isServiceRunning(context, NotificationService.class);
	}

	/**
	 * サービスが起動しているか判定する
	 *
	 * @param context
	 * @param cls サービスのクラスオブジェクト
	 * @return
	 */
	public static boolean isServiceRunning(Context context,Class<?> cls)
	{
		// Stays false when no running service matches, including when the list is empty.
		boolean retFlag = false;

		ActivityManager activityManager =
				(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE asks for the whole list rather than a capped count.
		List<ActivityManager.RunningServiceInfo> services =
				activityManager.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo info : services) {
			// Matching uses the fully qualified class name, so a service with the same simple name
			// in another package does not count.
			if (cls.getName().equals(info.service.getClassName()))
			{
				retFlag = true;
				break;
			}
		}
		return retFlag;
	}

	/**
	 * drawableをbyteに変換する。
	 * Android Oreo以降アイコンがshapedで登録されることがあることに対応
	 *
	 * @param drawable
	 * @return
	 */
	public static byte[] drawable2bytes(Drawable drawable){

		byte[] dat = null;
		try {
			// outputstreamをドラフォでくれないからbitmapに変換する
			Bitmap bitmap = null;
			// Android Oreo用対応
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				// Adaptive icons are not BitmapDrawable, so they are rendered onto a canvas
				// instead of being cast.
				if (drawable instanceof  AdaptiveIconDrawable){
					bitmap = getBitmapFromDrawable(drawable);
				}
			}
			if (bitmap == null){
				// Any drawable that is neither adaptive nor a BitmapDrawable throws
				// ClassCastException here, which the catch turns into a null return.
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100,os);
			dat =os.toByteArray();
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return dat;
	}

	/**
	 * Android Oreo以降アイコンがshapedで登録されることがないように対応
	 *
	 * @param drawable
	 * @return
	 */
	public static Bitmap getBitmapFromDrawable(Drawable drawable) {
		// Bitmap.createBitmap rejects a width or height of zero or less, so a drawable with no
		// intrinsic size makes this throw.
		Bitmap bmp = Bitmap.createBitmap(
				drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// Bounds must match the bitmap or the drawable draws at its old bounds and may be clipped
		// or offset.
		drawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
		drawable.draw(canvas);
		return bmp;
	}

	/**
	 * アプリアイコンイメージのバイトデータをdrawableオブジェクトに変換して返す。
	 *
	 * @param byteArray
	 * @return
	 */
	public static Drawable bytes2drawable(byte[] byteArray) {
		Drawable drawable = null;
		try {
			// A null array throws NullPointerException here and yields null; bytes that do not
			// decode give a BitmapDrawable wrapping a null bitmap rather than null.
			drawable = new BitmapDrawable(BitmapFactory.decodeByteArray(byteArray,0,byteArray.length));
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return drawable;
	}

	/**
	 * ImageViewにDrawableを設定する。
	 *
	 * @param view
	 * @param drawable
	 */
	public static void setBackground(ImageView view ,Drawable drawable){
		view.setImageDrawable(drawable);
		view.setAdjustViewBounds(true);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/**
	 * getColor
	 *
	 * @param context
	 * @param id
	 * @return
	 */
	public static final int getColor(Context context, int id){

		// ContextCompat is used from API 23 up, and the older Resources.getColor call is kept for
		// earlier versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ContextCompat.getColor(context, id);
		}
		else
		{
			return context.getResources().getColor(id);
		}
	}

	/**
	 * グループアイコンのデフォルト画像取得
	 *
	 * @param context
	 * @param id
	 * @return
	 */
	public static Drawable getDefaultMotherIcon(Context context, int id){
		Drawable ret = null;
		// Ids 1 to 6 map to fixed resources, id 1 being the launcher icon; any other id returns
		// null.
		switch (id){
			case 1:
				ret = ResourcesCompat.getDrawable(context.getResources()
						, R.mipmap.ic_launcher, null);
				break;
			case 2:
				ret = ResourcesCompat.getDrawable(context.getResources()
						, R.drawable.ic_filter_2, null);
				break;
			case 3:
				ret = ResourcesCompat.getDrawable(context.getResources()
						, R.drawable.ic_filter_3, null);
				break;
			case 4:
				ret = ResourcesCompat.getDrawable(context.getResources()
						, R.drawable.ic_filter_4, null);
				break;
			case 5:
				ret = ResourcesCompat.getDrawable(context.getResources()
						, R.drawable.ic_filter_5, null);
				break;
			case 6:
				ret = ResourcesCompat.getDrawable(context.getResources()
						, R.drawable.ic_filter_6, null);
				break;
		}
		return ret;
	}

	/**
	 * グループ名を取得
	 *
	 * @param context
	 * @return
	 */
	public static String[] getGroupNames(Context context) {

		// Fixed at six slots: with four group rows, indexes 4 and 5 stay null; rows beyond the
		// sixth are ignored by the break.
		String[] groupNames = new String[6];

		SQLiteDatabase sqListe =
				((Globals)context.getApplicationContext()).getSqliteDB();
		try {

			// Type 0 rows are the groups, and ordering by id fixes which name lands in which slot.
			String sql = "select name from windows where type = 0 order by id";

			Cursor cur = sqListe.rawQuery(sql, new String[] {});

			int i = 0;
			for (boolean isEof = cur.moveToFirst(); isEof; isEof = cur.moveToNext()) {

				groupNames[i] = cur.getString(0);
				i++;
				if (i >= 6) break;
			}
			cur.close();
		}
		finally {
			sqListe.close();
		}

		return groupNames;
	}

	/**
	 * グループ名を取得
	 *
	 * @param context
	 * @return
	 */
	public static String getGroupName(Context context, int id) {

		// The returned name is read before finally runs, so closing the cursor and database does
		// not affect the value.
		SQLiteDatabase sqlite =
				((Globals)context.getApplicationContext()).getSqliteDB();
		Cursor cur = null;
		try {
			// グループ情報はidと同じ番目にある。
			String sql = "select name from windows where type = 0 and id = " + id;

			cur = sqlite.rawQuery(sql, new String[] {});

			// With no matching row moveToFirst returns false and getString throws, so a missing id
			// surfaces as an exception rather than null.
			cur.moveToFirst();

			return cur.getString(0);

		}
		finally {
			if (cur != null) cur.close();
			sqlite.close();
		}
	}

	/**
	 * データが存在するかチェック
	 *
	 * @param context
	 * @param wKey
	 * @return
	 */
	public static boolean isExistsKey(Context context,int wKey) {

		boolean isExists = false;

		SQLiteDatabase sqlite =
				((Globals)context.getApplicationContext()).getSqliteDB();
		try {
			// count(1) always yields one row, so moveToFirst succeeds even when no window has this
			// id.
			String sql = "select count(1) from windows where id = " + wKey;

			Cursor cur = sqlite.rawQuery(sql, new String[] {});

			cur.moveToFirst();

			// Any count of one or more counts as present, so duplicate ids also return true.
			if(cur.getInt(0) >= 1) isExists = true;
			cur.close();

		}
		finally {
			sqlite.close();
		}

		return isExists;
	}

	/**
	 * 子の数を取得する
	 * @param context
	 * @return
	 */
	public static int getChildCount(final Context context) {

		int child = 0;
		SQLiteDatabase sqlite =
				((Globals)context.getApplicationContext()).getSqliteDB();

		try{
			// Every row whose type is not the mother type is counted as a child, whatever its
			// group.
			String sql= "select count(1) from windows where type != " + WindowConfig.WINDOW_TYPE_MOTHER;
			Cursor cur = sqlite.rawQuery(sql, new String[]{});
			cur.moveToFirst();
			child = cur.getInt(0);
			cur.close();
		} finally {
			sqlite.close();
		}
		return child;
	}

	/**
	 * 再起動時受取チェック
	 *
	 * @param context
	 */
	public static boolean isStartupReceiver(final Context context) {

		boolean ret = false;
		SQLiteDatabase sqlite =
				((Globals)context.getApplicationContext()).getSqliteDB();
		try{
			// Reads the single settings row with id 0; a stored value other than 1 counts as
			// false.
			String sql= "select os_boot_flg from configs where id = " + 0;
			Cursor cur = sqlite.rawQuery(sql, new String[]{});
			cur.moveToFirst();

			// If the configs row is absent, getInt on the empty cursor throws instead of returning
			// false.
			if (cur.getInt(0) == 1) ret = true;
			cur.close();
		} finally {
			sqlite.close();
		}

		return ret;
	}

	/**
	 * 再起動時受取設定
	 *
	 * @param context
	 * @param flg
	 */
	public static void setStartupReceiver(final Context context, boolean flg) {

		SQLiteDatabase sqlite =
				((Globals)context.getApplicationContext()).getSqliteDB();
		try{
			SQLiteStatement sql = sqlite.compileStatement(
					"update configs set "
							+ " os_boot_flg = ? "
							+ " where id = ?; ");
			sql.clearBindings();
			// The flag is bound as the string "1" or "0"; isStartupReceiver reads it back with
			// getInt and compares to 1.
			sql.bindString(1, Integer.toString((flg == true)? 1 : 0) );
			sql.bindString(2, Integer.toString(0) );
			// If no configs row has id 0 the update touches nothing and no error is raised.
			sql.executeUpdateDelete();
		} finally {
			sqlite.close();
		}
	}

	/**
	 * 窓サイズを変更する
	 *
	 * @param context
	 * @param windowSize
	 */
	public static void updateAllWindowSizes(Context context, int windowSize) {
		SQLiteDatabase sqlite =
				((Globals)context.getApplicationContext()).getSqliteDB();
		try{
			// No where clause: every row in windows, groups and children alike, becomes a square
			// of windowSize by windowSize.
			SQLiteStatement sql = sqlite.compileStatement(
					"update windows set "
							+ " width = ? "
							+ ", height = ? "
							+ ";");
			sql.clearBindings();
			sql.bindString(1, Integer.toString(windowSize) );
			sql.bindString(2, Integer.toString(windowSize) );
			sql.executeUpdateDelete();
		} finally {
			sqlite.close();
		}

	}
	/**
	 * スイッチの値を取得
	 *
	 * @param context
	 * @return
	 */
	public static boolean isStart(Context context) {

		boolean ret = false;
		SQLiteDatabase sqlite =
				((Globals)context.getApplicationContext()).getSqliteDB();
		try{
			// Same single-row pattern as isStartupReceiver, reading is_start instead of
			// os_boot_flg.
			String sql= "select is_start from configs where id = " + 0;
			Cursor cur = sqlite.rawQuery(sql, new String[]{});
			cur.moveToFirst();

			if (cur.getInt(0) == 1) ret = true;
			cur.close();
		} finally {
			sqlite.close();
		}

		return ret;
	}

	/**
	 * 常駐スイッチの値を保存
	 *
	 * @param context
	 * @param flg
	 */
	public static void setStart(Context context, boolean flg) {

		SQLiteDatabase sqlite =
				((Globals)context.getApplicationContext()).getSqliteDB();
		try{
			SQLiteStatement sql = sqlite.compileStatement(
					"update configs set "
							+ " is_start = ? "
							+ " where id = ?; ");
			sql.clearBindings();
			// Stored as "1" or "0" so that isStart's comparison with 1 holds.
			sql.bindString(1, Integer.toString((flg == true)? 1 : 0) );
			sql.bindString(2, Integer.toString(0) );
			sql.executeUpdateDelete();
		} finally {
			sqlite.close();
		}

	}

	/**
	 * グループのアイコンを取得
	 *
	 * @param context
	 * @return
	 */
	public static Drawable getGroupIcon(Context context, int id) {

		SQLiteDatabase sqLiteDatabase =
				((Globals)context.getApplicationContext()).getSqliteDB();
		Cursor cur = null;
		try {
			// Only group rows (type 0) match; icon_flg decides whether the stored blob is used.
			String sql = "select icon , icon_flg from windows where type = 0 and id = " + id;

			cur = sqLiteDatabase.rawQuery(sql, new String[] {});

			cur.moveToFirst();

			// An icon_flg of 0 returns null without decoding; any other value decodes the blob
			// through bytes2drawable.
			if (cur.getInt(1) == 0){
				return null;
			} else {
				return bytes2drawable(cur.getBlob(0));
			}

		}
		finally {
			if (cur != null) cur.close();
			sqLiteDatabase.close();
		}

	}

	/**
	 * 不可視状態のアイコンカウンターを取得する
	 * @param context
	 * @return
	 */
	public static int getNoDispIconCount(Context context, int id) {
		SQLiteDatabase sqLiteDatabase =
				((Globals)context.getApplicationContext()).getSqliteDB();
		Cursor cur = null;
		try {
			// In SQL a NULL disp_flg makes the comparison NULL, so such rows are not counted as
			// hidden.
			String sql = "" +
					"select count(*) from windows " +
					"where disp_flg != 1 and group_id = " + id
					;

			cur = sqLiteDatabase.rawQuery(sql, new String[] {});

			cur.moveToFirst();

			return cur.getInt(0);
		}
		finally {
			if (cur != null) cur.close();
			sqLiteDatabase.close();
		}
	}

	/**
	 * 通知エリアを閉じる
	 *
	 * @param context
	 */
	public static void closeNotificationArea(Context context) {

		try {

			// StatusBarManager is not public API, so it is reached by name and reflection; any
			// lookup or invoke failure lands in the catch and is only logged.
			Object sbservice = context.getSystemService( "statusbar" );
			Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
			Method showsb;
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN) {
				// In each branch the second lookup replaces the first, so only the collapse method
				// is invoked, though the first lookup still throws if that method is missing.
				showsb = statusbarManager.getDeclaredMethod("expandNotificationsPanel");
				showsb = statusbarManager.getDeclaredMethod("collapsePanels");
			} else {
				showsb = statusbarManager.getDeclaredMethod("expand");
				showsb = statusbarManager.getDeclaredMethod("collapse");
			}
			showsb.invoke( sbservice );

		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * アプリ常駐開始
	 *
	 * @param context
	 */
	public static void startService(Context context)
	{
		// From Android O a background start must use startForegroundService, and the platform then
		// expects the service to call startForeground promptly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			context.startForegroundService(new Intent(context, NotificationService.class));
		else
			context.startService(new Intent(context, NotificationService.class));
	}

	public static void stopService(Context context)
	{
		context.stopService(new Intent(context, NotificationService.class));
	}

	/**
	 * アプリ常駐再開
	 *
	 * @param context
	 */
	public static void reStartService(Context context)
	{
		// Clears is_start in configs before the stop/start cycle; this method does not set it
		// back.
		setStart(context.getApplicationContext()
				,false);

		context.stopService(new Intent(context, NotificationService.class));

		// Same version split as startService, so the restart follows the same foreground-service
		// rules.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			context.startForegroundService(new Intent(context, NotificationService.class));
		else
			context.startService(new Intent(context, NotificationService.class));
	}

	/**
	 * オブジェクトをバイト配列に変換する
	 *
	 * @param parcelable
	 * @return
	 */
	public static byte[] marshall(Parcelable parcelable) {

		try {
			// The parcel is recycled only after its bytes have been copied out by marshall.
			Parcel parcel = Parcel.obtain();
			// Flags 0 means no special write options; any exception from the object's own writer
			// gives a null result.
			parcelable.writeToParcel(parcel, 0);
			byte[] bytes = parcel.marshall();
			parcel.recycle();
			return bytes;
		}
		catch (Exception ex) {
			return null;
		}
	}
	/**
	 * バイト配列からオブジェクトに変換する。
	 *
	 * @param data
	 * @param creator
	 * @return
	 */
	public static <T extends Parcelable> T unmarshall(byte[] data, Parcelable.Creator<T> creator) {

		try {
			// The helper below rewinds the parcel, so the creator reads from the first byte.
			Parcel parcel = unmarshall(data);
			return creator.createFromParcel(parcel);
		}
		catch (Exception ex) {
			// Any failure, including a null array or data the creator cannot read, returns null
			// instead of throwing.
			return null;
		}
	}


	/**
	 * parcelに復元
	 * @param data
	 * @return
	 */
	public static Parcel unmarshall(byte[] data) {

		Parcel parcel = Parcel.obtain();
		// Loading raw bytes leaves the read position at the end, so it is reset to 0 or every read
		// would start past the data.
		parcel.unmarshall(data , 0 , data.length);
		parcel.setDataPosition(0);
		return parcel;
	}

	/**
	 * ウィンドウの設置されていない光景の座標を設定する
	 *
	 * @param wConf
	 * @return
	 */
	public static WindowConfig getNewPosition(final Context context, final WindowConfig wConf)
	{
		// 左上から5ピクセル刻みで空いたスペースを探す

		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// getSize gives the display size in pixels, which bounds the search area.
		Point ps = new Point();
		display.getSize(ps);

		int screenWidth = ps.x;
		int screenHeight = ps.y;

		// 既存ウィンドウの座標リスト
		final List<int[]> poss = getPositions(context);

		// Scans columns left to right and, within each, rows top to bottom in 5 px steps,
		// returning the first free spot; a window wider or taller than the screen skips the loops
		// and falls back to (0,0).
		for (int i = 0; i < (ps.x - wConf.getWight()); i += 5)
		{
			for (int j = 0; j < (ps.y - wConf.getHeight()); j += 5)
			{
				// The passed object is updated in place and returned, so the caller's reference
				// ends up holding the chosen or fallback position.
				wConf.setX(i);
				wConf.setY(j);

				boolean isCross = false;
				for (int k = 0; k < poss.size(); k++)
				{
					final int[] pos = new int[] {i , j , wConf.getWight(), wConf.getHeight()};

					// 1画面分の走査
					// アイコンサイズ分の縦横の長さを足して2で割ったもの以上の差がある場合空き確認
					if(
							(Math.abs(pos[0] - poss.get(k)[0]) < (pos[2] / 2 + poss.get(k)[2] / 2) ) &&
							(Math.abs(pos[1] - poss.get(k)[1]) < (pos[3] / 2 + poss.get(k)[3] / 2) )
					) {
						// 1回でも重なってたらNG
						isCross = true;
					}
				}
				// Only a spot that overlaps none of the existing windows is accepted.
				if (isCross == false) return wConf;
			}
		}
		// When no free spot exists the window goes to the top-left corner regardless of overlap.
		wConf.setX(0);
		wConf.setY(0);
		return wConf;
	}

	public static List<int[]> getPositions(final Context context) {

		List<int[]> ret = new ArrayList<>();

		SQLiteDatabase sqListe =
				((Globals)context.getApplicationContext()).getSqliteDB();
		try {

			// Every row in windows is returned as {x, y, width, height}, groups and children
			// alike.
			String sql = "select x , y , width , height from windows order by x , y ";

			Cursor cur = sqListe.rawQuery(sql, new String[] {});

			for (boolean isEof = cur.moveToFirst(); isEof; isEof = cur.moveToNext()) {

				ret.add(new int[]{cur.getInt(0), cur.getInt(1), cur.getInt(2), cur.getInt(3)});
			}
			cur.close();
		}
		finally {
			sqListe.close();
		}

		return ret;
	}

	/**
	 * 選択状態によってドローアブルを変更するselectorを作る
	 *
	 * @param drawable
	 * @return
	 */
	public static StateListDrawable createSelectorDrawable(Drawable drawable)
	{
		StateListDrawable ret = null;
		// mutate on a fresh copy keeps the alpha change from reaching the original, which shares
		// constant state with it.
		Drawable downBack = drawable.getConstantState().newDrawable().mutate();
		// Alpha 10 out of 255 makes the pressed image nearly transparent.
		downBack.setAlpha(10);
		ret = new StateListDrawable();

		// A StateListDrawable uses the first matching state set; the not-pressed and pressed
		// entries exclude each other, so each state gets exactly one image.
		ret.addState(new int[]{-android.R.attr.state_pressed} , drawable);
		ret.addState(new int[]{android.R.attr.state_pressed} , downBack);
		return ret;
	}

	/**
	 * URLからファビコンとタイトルをとってくる
	 * @param strURL
	 * @return
	 */
	public static Object[] getFaviconAndTitleFromURL(String strURL) {

		// Two separate blocking requests run in order, title first; either array element may be
		// null if its fetch fails.
		String title = getTitleFromURL(strURL);
		Bitmap favicon = getBitmapFromURL(strURL);

		return new Object[]{title,favicon};
	}

	/**
	 * ファビコンをとってくる
	 * HTTPアクセスはスレッドで動かさないとエラーが出る
	 * @param strURL
	 * @return
	 */
	public static Bitmap getBitmapFromURL(String strURL){
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			final URL url = new URL(strURL);

			final String hostname = url.getAuthority();
			final String prefix = url.getProtocol();

			// Only the scheme and authority are kept, so a page with path /a/b?q=1 yields the same
			// scheme and host with path /favicon.ico.
			final URL faviconUrl = new URL(prefix + "://" + hostname +"/favicon.ico");
			connection = (HttpURLConnection) faviconUrl.openConnection();
			connection.setDoInput(true);
			// リダイレクト設定
			connection.setInstanceFollowRedirects(true);
			// タイムアウト設定
			connection.setConnectTimeout(HTTPTIMEOUT);
			connection.setReadTimeout(HTTPTIMEOUT);

			// HTTP接続
			connection.connect();

			final int responceCode = connection.getResponseCode();

			// リダイレクト対応
			if (
					//この辺のMoveを見つけたら、、
					responceCode == HttpURLConnection.HTTP_MOVED_TEMP ||
							responceCode == HttpURLConnection.HTTP_MOVED_PERM	||
							responceCode == HttpURLConnection.HTTP_SEE_OTHER
			){
				// Only one redirect hop is taken; a missing or relative Location makes the URL
				// constructor throw, and the method returns null.
				String location = connection.getHeaderField("Location");
				connection = (HttpURLConnection) new URL(location).openConnection();
				connection.setConnectTimeout(HTTPTIMEOUT);
				connection.setReadTimeout(HTTPTIMEOUT);
			}

			final InputStream is = connection.getInputStream();
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int read = 0;
			// Reads one byte at a time until end of stream, collecting the whole response before
			// decoding.
			while ((read = is.read()) != -1) {
				baos.write(read);
			}
			final byte[] imageArray = baos.toByteArray();

			// Non-image content makes decodeByteArray return null, which is what the caller
			// receives.
			bitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);

		}catch (Exception ex){
			ex.printStackTrace();
		} finally {
			// After a redirect this disconnects the second connection, the one whose stream was
			// read.
			if (connection != null) connection.disconnect();
		}

		return bitmap;
	}

	/**
	 * タイトルをとってくる
	 * HTTPアクセスはスレッドで動かさないとエラーが出る
	 * @param strURL
	 * @return
	 */
	public static String getTitleFromURL(String strURL) {
		String title = null;
		HttpURLConnection con = null;
		try {
			final URL url = new URL(strURL);

			// Unlike the favicon fetch, the full URL including path and query is requested.
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			// リダイレクト設定
			con.setInstanceFollowRedirects(true);
			// タイムアウト設定
			con.setConnectTimeout(HTTPTIMEOUT);
			con.setReadTimeout(HTTPTIMEOUT);

			// HTTP接続
			con.connect();

			final int responceCode = con.getResponseCode();

			// リダイレクト対応
			if (
					//この辺のMoveを見つけたら、、
					responceCode == HttpURLConnection.HTTP_MOVED_TEMP ||
							responceCode == HttpURLConnection.HTTP_MOVED_PERM	||
							responceCode == HttpURLConnection.HTTP_SEE_OTHER
			){
				String location = con.getHeaderField("Location");
				con = (HttpURLConnection) new URL(location).openConnection();
				con.setConnectTimeout(HTTPTIMEOUT);
				con.setReadTimeout(HTTPTIMEOUT);
			}

			// エンコーディングをPageのエンコーディングにする
			final String contentType = con.getContentType();
			// For "text/html; charset=Shift_JIS; x", the text after the 8 characters of "charset="
			// is split at ";" and trimmed to give "Shift_JIS"; the search is case-insensitive.
			final int charsetAt = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
			// Falls back to UTF-8 when the Content-Type header names no charset.
			final String encode = charsetAt < 0 ? "UTF-8" : contentType.substring(charsetAt + 8).split(";")[0].trim();

			// 文字列として読み込み
			final InputStream source = con.getInputStream();
			// An encoding name Java does not support throws here, and the method returns null.
			final BufferedReader in = new BufferedReader(new InputStreamReader(source,encode));
			String line = null;
			final StringBuilder sb = new StringBuilder();
			while ((line = in.readLine()) != null) {
				// Lines are joined without separators, so a title split across lines has its parts
				// run together.
				sb.append(line);
			}
			// <title>抜き出し
			final Pattern pattern = Pattern.compile("<title>([^<]+)</title>", Pattern.CASE_INSENSITIVE);
			final Matcher matcher = pattern.matcher(sb.toString());
			if (matcher.find()) {
				title = matcher.group(1);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		} finally {
			if (con != null) con.disconnect();
		}
		return title;
	}

}
