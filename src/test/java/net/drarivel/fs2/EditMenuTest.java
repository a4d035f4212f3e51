/*
 * Robolectric tests of the window edit menu, opened either from a registered app row's gear or
 * from the base-icon menu item. Helpers walk the latest dialog's view tree to reach its list,
 * sliders and text fields, and idle the main looper after clicks so posted sub-dialogs appear. The
 * tests pin the seven menu rows: 0 icon, 1 name, 2 text colour, 3 background colour, 4 size, 5
 * opacity, 6 fixed. They also check that edits are stored only on OK, that icon mode enables and
 * disables rows, and how a gallery image becomes the icon.
 */
package net.drarivel.fs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import net.drarivel.fs2.common.ConfigEditBase;
import net.drarivel.fs2.common.Globals;
import net.drarivel.fs2.service.NotificationService;
import net.drarivel.fs2.window.ChildWindow;
import net.drarivel.fs2.window.WindowConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The edit menu, from a row's gear and from the base-icon item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMenuTest {

    private final Globals globals = Host.app();
    private MainActivity activity;

    /**
     * Collects every view of the type under root, root included, depth-first in layout order, so
     * get(0) is the first one met.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** The views of this class in the alert dialog shown last. */
    private static <T extends View> List<T> shown(Class<T> type) {
        return find(Host.latestDialog().getWindow().getDecorView(), type, new ArrayList<T>());
    }

    /** The rows of the edit menu now shown. */
    private static ListView menu() {
        ListView rows = shown(ListView.class).get(0);
        // The shadow list has no child views until populated, and getChildAt in the helpers below
        // needs them.
        shadowOf(rows).populateItems();
        return rows;
    }

    private static String value(int position) {
        // Reads a row's value text; because menu() re-finds the list each call, it always reads
        // the dialog shown now.
        return ((TextView) menu().getChildAt(position).findViewById(R.id.string_value)).getText().toString();
    }

    private static void tap(int position) {
        shadowOf(menu()).performItemClick(position);
        // Runs the click's posted work, so a sub-dialog the click opens becomes the latest dialog.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the menu with the gear of the registered app's row. */
    private void openFromGear() throws InterruptedException {
        Host.installApp("com.example.one");
        Host.insertAppWindow("com.example.one");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = Host.appList(activity);
        // The only installed app sits in row 0, so this gear opens that app's menu.
        list.getChildAt(0).findViewById(R.id.gearButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    private WindowConfig stored() {
        return new ChildWindow(globals).findConfigByPackageName("com.example.one");
    }

    @Test
    public void gearOpensTheMenuAndOkSavesEveryEditAndRestartsTheService() throws Exception {
        openFromGear();
        // A new app row shows its package as its name, Normal size and 80% opacity, all from the
        // insert defaults.
        assertEquals(7, menu().getCount());
        assertEquals("com.example.one", value(1));
        assertEquals("Normal", value(4));
        assertEquals("80%", value(5));

        tap(1);
        shown(EditText.class).get(0).setText("Mail");
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mail", value(1));

        tap(4);
        // In the size list, item 4 is Largest, stored below as 256 by 256.
        shadowOf(Host.latestDialog().getListView()).performItemClick(4);
        ShadowLooper.idleMainLooper();
        assertEquals("Largest", value(4));

        tap(5);
        // Opacity item 2 is 30%, stored below as 0.3.
        shadowOf(Host.latestDialog().getListView()).performItemClick(2);
        ShadowLooper.idleMainLooper();
        assertEquals("30%", value(5));

        tap(2);
        List<SeekBar> bars = shown(SeekBar.class);
        // The text colour starts white, so red is already 255. Zeroing green and blue gives
        // Color.rgb(255, 0, 0), which equals Color.RED.
        bars.get(0).setProgress(255);
        bars.get(1).setProgress(0);
        bars.get(2).setProgress(0);
        Host.press(DialogInterface.BUTTON_POSITIVE);

        // Row 6's checkbox sets the fixed flag, read back as 1.
        menu().getChildAt(6).findViewById(R.id.checkbox).performClick();
        // Cleared so the restart checked below can only come from this OK.
        shadowOf(globals).clearStartedServices();
        // The menu's OK writes every held edit at once and restarts NotificationService: stop,
        // then start.
        Host.press(DialogInterface.BUTTON_POSITIVE);

        WindowConfig wc = stored();
        assertEquals("Mail", wc.getName());
        assertEquals(256, wc.getWight());
        assertEquals(256, wc.getHeight());
        assertEquals(0.3, wc.getAlpha(), 1e-9);
        assertEquals(Color.RED, wc.getTextColor());
        assertEquals(1, wc.getFixFlg());
        assertEquals(NotificationService.class.getName(), shadowOf(globals).getNextStoppedService().getComponent().getClassName());
        assertEquals(NotificationService.class.getName(), shadowOf(globals).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void cancelKeepsTheRowAsItWas() throws Exception {
        openFromGear();
        tap(4);
        shadowOf(Host.latestDialog().getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        menu().getChildAt(6).findViewById(R.id.checkbox).performClick();
        // Cancel drops both the size pick and the checkbox, so width stays at the insert default
        // 172 and fixFlg stays at 0.
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(172, stored().getWight());
        assertEquals(0, stored().getFixFlg());
    }

    @Test
    public void baseIconItemEditsTheBaseRow() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app tab is on screen, so it is the one that opens the menu, for group 1's base row.
        shadowOf(activity).clickMenuItem(R.id.action_base_icon);
        ShadowLooper.idleMainLooper();
        assertEquals("BaseIcon", value(1));

        // The base row starts in icon mode; the switch turns it to background mode.
        ((Switch) menu().getChildAt(0).findViewById(R.id.toggle)).performClick();
        tap(3);
        List<SeekBar> bars = shown(SeekBar.class);
        // Only blue is raised; the expected Color.BLUE holds only because red and green start at 0
        // on this row.
        bars.get(2).setProgress(255);
        // The first OK closes the colour picker and the second saves the edit menu.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.press(DialogInterface.BUTTON_POSITIVE);

        android.database.Cursor c = globals.getSqliteDB().rawQuery("select icon_flg, bg_color, type from windows where id = 1", null);
        c.moveToFirst();
        assertEquals(WindowConfig.WINDOW_BG_MODE, c.getInt(0));
        assertEquals(Color.BLUE, c.getInt(1));
        // Editing leaves the base row's type unchanged.
        assertEquals(WindowConfig.WINDOW_TYPE_MOTHER, c.getInt(2));
        c.close();
    }

    @Test
    public void rowsFollowTheIconModeAndNamesFallBack() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_base_icon);
        ListView rows = menu();
        // In icon mode, of the rows checked, only the icon row and the size row are enabled; the
        // name and both colour rows are not.
        assertTrue(rows.getAdapter().isEnabled(0));
        assertFalse(rows.getAdapter().isEnabled(1));
        assertFalse(rows.getAdapter().isEnabled(2));
        assertFalse(rows.getAdapter().isEnabled(3));
        assertTrue(rows.getAdapter().isEnabled(4));

        ((Switch) rows.getChildAt(0).findViewById(R.id.toggle)).performClick();
        // After the switch turns on background mode, the icon row is disabled and the name and
        // background colour rows are enabled.
        assertFalse(rows.getAdapter().isEnabled(0));
        assertTrue(rows.getAdapter().isEnabled(1));
        assertTrue(rows.getAdapter().isEnabled(3));

        // The shown tab, the app list, opened the menu.
        ConfigEditBase tab = Host.tab(activity, AppListFragment.class);
        // Pins the labels for these arguments: size 96 gives Smallest and 100 gives Normal;
        // opacity 1 gives 10% and 0 gives 60%.
        assertEquals("Smallest", tab.getSizeName(96));
        assertEquals("Normal", tab.getSizeName(100));
        assertEquals("10%", tab.getAlphaName(1));
        assertEquals("60%", tab.getAlphaName(0));
    }

    @Test
    public void iconFromTheGalleryIsScaledToTheLargestSizeAndABadImageIsRefused() throws Exception {
        openFromGear();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 20 PNG held in memory is served as the good content Uri; the bad Uri serves
        // three bytes that are not an image.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri good = Uri.parse("content://com.example.gallery/good");
        Uri bad = Uri.parse("content://com.example.gallery/bad");
        shadowOf(globals.getContentResolver()).registerInputStream(good, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(globals.getContentResolver()).registerInputStream(bad, new ByteArrayInputStream(new byte[]{1, 2, 3}));

        // Icon row: disabled in background mode, so the switch turns icon mode on first.
        ((Switch) menu().getChildAt(0).findViewById(R.id.toggle)).performClick();
        tap(0);
        // The icon row asks for any image through ACTION_GET_CONTENT, expecting a result back.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(good));
        ShadowLooper.idleMainLooper();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        // The 40 by 20 source is stretched to 256 by 256, ignoring its aspect ratio and the row's
        // own width of 172, and the row is stored in icon mode.
        assertEquals(256, stored().getIcon().getIntrinsicWidth());
        assertEquals(256, stored().getIcon().getIntrinsicHeight());
        assertEquals(WindowConfig.WINDOW_ICON_MODE, stored().getIconFlg());

        Host.appList(activity).getChildAt(0).findViewById(R.id.gearButton).performClick();
        ShadowLooper.idleMainLooper();
        tap(0);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(bad));
        // An image that does not decode ends with the icon error toast.
        assertEquals(globals.getString(R.string.config_edit_dialog_icon_exception_meesage), ShadowToast.getTextOfLatestToast());
    }
}
