/*
 * Drives the URL tab end to end against a local HttpServer that serves a titled page, an untitled
 * page and a 16 pixel PNG favicon, with a browser activity registered for http VIEW intents.
 * Adding a URL goes from the button to the URL dialog, then OK, then a chooser of apps, then a
 * background fetch shown by a progress dialog that enterAndPick polls until it closes. The tests
 * then check the stored window, the row texts and the switch. Other tests cover editing a row,
 * text that no app opens, a shared URL, deleting the last row and the cursor when the list is
 * built again.
 */
package net.drarivel.fs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import net.drarivel.fs2.common.Globals;
import net.drarivel.fs2.common.Utils;
import net.drarivel.fs2.window.ChildWindow;
import net.drarivel.fs2.window.WindowConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The URL tab, against a web server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UrlListTest {

    private static final ComponentName BROWSER = new ComponentName("com.example.browser", "com.example.browser.View");

    private final Globals globals = Host.app();
    private HttpServer server;
    private String site;

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real PNG is served so the app can decode it; its width of 16 is checked later as the
        // icon's intrinsic width.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port. site is built from the bound port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/page", "<html><head><title>Example Page</title></head><body></body></html>".getBytes(StandardCharsets.UTF_8));
        serve("/plain", "<html><body>no title</body></html>".getBytes(StandardCharsets.UTF_8));
        serve("/favicon.ico", png.toByteArray());
        server.start();
        site = "http://127.0.0.1:" + server.getAddress().getPort();

        // Implicit ACTION_VIEW only resolves to activities whose filter has CATEGORY_DEFAULT, and
        // the http scheme matches the served URLs.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(globals.getPackageManager()).addActivityIfNotPresent(BROWSER);
        shadowOf(globals.getPackageManager()).addIntentFilterForActivity(BROWSER, filter);
    }

    private void serve(String path, final byte[] body) {
        server.createContext(path, exchange -> {
            // The exact body length is sent as the content length before writing, and closing the
            // response stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    private static UrlListFragment urlTab(MainActivity activity) {
        return Host.tab(activity, UrlListFragment.class);
    }

    private static ListView rows(MainActivity activity) {
        ListView list = urlTab(activity).getView().findViewById(R.id.urlListView);
        // populateItems lays the rows out as children, so getChildAt returns them.
        shadowOf(list).populateItems();
        return list;
    }

    /** Types the URL into the shown URL dialog, presses OK and picks the first app offered. */
    private void enterAndPick(String url) throws InterruptedException {
        AlertDialog dialog = Host.latestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(url);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog chooser = Host.latestDialog();
        // OK opens a second dialog, the app chooser. The identity check makes sure the item click
        // goes to the chooser and not to the URL dialog.
        assertTrue(chooser != dialog);
        shadowOf(chooser.getListView()).performItemClick(0);
        // The title and the favicon are fetched on the task's own thread.
        for (int i = 0; i < 200 && waiting(); i++) {
            // Waits at most 200 × 25 ms = 5 s, idling the main looper each turn so the task's
            // result can reach the UI.
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    private boolean waiting() {
        // True only while the latest dialog is a ProgressDialog that is still showing.
        return ShadowAlertDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && ShadowAlertDialog.getLatestDialog().isShowing();
    }

    private MainActivity addThroughTheButton(String url) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        urlTab(activity).getView().findViewById(R.id.button_acction_add).performClick();
        enterAndPick(url);
        return activity;
    }

    @Test
    public void addFetchesTheTitleAndFaviconAndInsertsAUrlWindow() throws Exception {
        MainActivity activity = addThroughTheButton(site + "/page");

        WindowConfig wc = new ChildWindow(globals).findConfigByPackageNameUrl(BROWSER.getPackageName(), site + "/page");
        assertEquals(WindowConfig.WINDOW_TYPE_URL, wc.getType());
        assertEquals("Example Page", wc.getName());
        assertEquals(BROWSER.getClassName(), wc.getClassName());
        assertEquals(WindowConfig.WINDOW_ICON_MODE, wc.getIconFlg());
        // The icon comes from the served favicon, whose width is 16.
        assertEquals(16, wc.getIcon().getIntrinsicWidth());
        ListView list = rows(activity);
        // Two rows: the one URL and the extra row that stays after the last URL is deleted.
        assertEquals(2, list.getCount());
        assertEquals("Example Page", ((TextView) list.getChildAt(0).findViewById(R.id.appNameTextView)).getText().toString());
        assertTrue(activity.isSwitchChecked());
    }

    @Test
    public void pageWithoutTitleTakesTheAppsLabelAndTheEditButtonUpdatesTheRow() throws Exception {
        MainActivity activity = addThroughTheButton(site + "/plain");
        WindowConfig wc = new ChildWindow(globals).findConfigByPackageNameUrl(BROWSER.getPackageName(), site + "/plain");
        // A page without a title takes the browser activity's label, read from PackageManager, as
        // its name.
        String label = globals.getPackageManager().getActivityInfo(BROWSER, 0).loadLabel(globals.getPackageManager()).toString();
        assertEquals(label, wc.getName());

        rows(activity).getChildAt(0).findViewById(R.id.editButton).performClick();
        // The edit dialog opens with the row's current URL already filled in.
        assertEquals(site + "/plain", ((EditText) Host.latestDialog().findViewById(R.id.edittext)).getText().toString());
        enterAndPick(site + "/page");
        // The edit replaces the URL in place: the old URL is gone, the key is kept and there is
        // still one child.
        assertNull(new ChildWindow(globals).findConfigByPackageNameUrl(BROWSER.getPackageName(), site + "/plain"));
        assertEquals(wc.getKey(), new ChildWindow(globals).findConfigByPackageNameUrl(BROWSER.getPackageName(), site + "/page").getKey());
        assertEquals(1, Utils.getChildCount(globals));
        ListView list = rows(activity);
        assertEquals("Example Page", ((TextView) list.getChildAt(0).findViewById(R.id.appNameTextView)).getText().toString());
    }

    @Test
    public void textThatNoAppCanOpenShowsTheError() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No activity handles "mailto:nobody", and the empty text fails too. Each shows the error
        // with the text in brackets, and nothing is stored.
        for (String text : new String[]{"mailto:nobody", ""}) {
            urlTab(activity).getView().findViewById(R.id.button_acction_add).performClick();
            AlertDialog dialog = Host.latestDialog();
            ((EditText) dialog.findViewById(R.id.edittext)).setText(text);
            Host.press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(globals.getString(R.string.config_url_dialog_insert_err_message) + "[" + text + "]",
                    ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, Utils.getChildCount(globals));
        assertFalse(activity.isSwitchChecked());
    }

    @Test
    public void sharedUrlOpensTheDialogFilledIn() {
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, site + "/page").setType("text/plain");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        // A shared text/plain URL opens the URL tab, page 1, and a URL dialog that already holds
        // it.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        EditText shown = null;
        // Takes the last dialog that is still showing and has an edittext, which is the URL
        // dialog.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.edittext) != null) {
                shown = dialog.findViewById(R.id.edittext);
            }
        }
        assertEquals(site + "/page", shown.getText().toString());
        assertEquals("", globals.getExtUrl());
    }

    @Test
    public void tapOnARowAsksThenDeletesAndTheLastOneTurnsTheSwitchOff() throws Exception {
        MainActivity activity = addThroughTheButton(site + "/page");
        ListView list = rows(activity);

        Host.tapRow(list, 0);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Utils.getChildCount(globals));
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(activity.isSwitchChecked());
    }

    @Test
    public void makingTheListAgainClosesItsCursor() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UrlListFragment tab = urlTab(activity);
        // The tab is detached first, so attaching it after the database swap builds its list again
        // on the recording handle.
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        // The app's next database handle records each cursor that it opens.
        final List<Cursor> cursors = new ArrayList<>();
        SQLiteDatabase db = globals.getSqliteDB();
        // The old handle is closed and the same file is reopened with a CursorFactory that records
        // each SQLiteCursor it creates.
        db.close();
        globals.setSqliteDB(SQLiteDatabase.openDatabase(db.getPath(), (database, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }, SQLiteDatabase.OPEN_READWRITE));

        activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // Building the list again opens one cursor, and that cursor is already closed once attach
        // has finished.
        assertEquals(1, cursors.size());
        assertTrue(cursors.get(0).isClosed());
    }
}
