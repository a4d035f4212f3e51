/*
 * Runs the shortcut tab through Android's two-step shortcut flow. The add button asks for an
 * activity picker over ACTION_CREATE_SHORTCUT, the maker that is picked is started for a result,
 * and what the maker returns becomes a shortcut window. The tests check the stored WindowConfig,
 * the list and the switch, and that the overlay tap replays the made intent. They also check that
 * a cancelled maker stores nothing and that deleting the last row turns the switch off.
 */
package net.drarivel.fs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import net.drarivel.fs2.common.Globals;
import net.drarivel.fs2.common.Utils;
import net.drarivel.fs2.service.MotherService1;
import net.drarivel.fs2.window.ChildWindow;
import net.drarivel.fs2.window.WindowConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The shortcut tab. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutListTest {

    /**
     * MAKER only needs to be handed back by the picker. DIALER is registered with a filter for
     * com.example.CALL so the made intent resolves.
     */
    private static final ComponentName MAKER = new ComponentName("com.example.contacts", "com.example.contacts.MakeShortcut");
    private static final ComponentName DIALER = new ComponentName("com.example.dialer", "com.example.dialer.Call");

    private final Globals globals = Host.app();

    private static ShortcutListFragment shortcutTab(MainActivity activity) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        return Host.tab(activity, ShortcutListFragment.class);
    }

    /** Presses the add button, picks the maker and hands back what the maker made. */
    private MainActivity addShortcut(int makerResult, Intent made) {
        shadowOf(globals.getPackageManager()).addActivityIfNotPresent(DIALER);
        shadowOf(globals.getPackageManager()).addIntentFilterForActivity(DIALER, new IntentFilter("com.example.CALL"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shortcutTab(activity).getView().findViewById(R.id.button_acction_add).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
        // The picker must be asked for makers of ACTION_CREATE_SHORTCUT, given as the
        // EXTRA_INTENT, under the shortcut-select title.
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(globals.getString(R.string.config_url_dialog_shortcut_select), pick.intent.getStringExtra(Intent.EXTRA_TITLE));
        // Answering with the maker's component makes the activity start that maker for a second
        // result.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(MAKER));

        ShadowActivity.IntentForResult make = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MAKER, make.intent.getComponent());
        // The result code and the data pass through unchanged, so RESULT_CANCELED with null data
        // exercises the cancel path.
        shadowOf(activity).receiveResult(make.intent, makerResult, made);
        return activity;
    }

    private static Intent made() {
        // The "number" extra travels inside the shortcut intent and is checked again after the
        // overlay tap replays it.
        Intent call = new Intent("com.example.CALL").setComponent(DIALER).putExtra("number", "110");
        return new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, call)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call home")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void madeShortcutBecomesAWindowWhoseOverlayRunsIt() {
        MainActivity activity = addShortcut(Activity.RESULT_OK, made());

        WindowConfig wc = new ChildWindow(globals).findConfigByPackageName(DIALER.getPackageName());
        assertEquals(WindowConfig.WINDOW_TYPE_SHORTCUT, wc.getType());
        assertEquals("Call home", wc.getName());
        assertEquals(WindowConfig.WINDOW_ICON_MODE, wc.getIconFlg());
        assertEquals(DIALER, wc.getMyIntent().getComponent());
        ListView list = shortcutTab(activity).getView().findViewById(R.id.shortcutListView);
        // The list holds one row more than there are shortcuts: 2 here, and 1 once the shortcut is
        // deleted.
        assertEquals(2, list.getCount());
        // Storing the first window turns the resident switch on.
        assertTrue(activity.isSwitchChecked());

        Robolectric.buildService(MotherService1.class).create().startCommand(0, 1);
        globals.getChildWindowView(MotherService1.ID, wc.getKey()).findViewById(R.id.actionButton).performClick();
        Intent started = shadowOf(globals).getNextStartedActivity();
        assertEquals("com.example.CALL", started.getAction());
        assertEquals(DIALER, started.getComponent());
        assertEquals("110", started.getStringExtra("number"));
    }

    @Test
    public void cancelledMakerChangesNothing() {
        MainActivity activity = addShortcut(Activity.RESULT_CANCELED, null);
        assertEquals(0, Utils.getChildCount(globals));
        assertFalse(activity.isSwitchChecked());
    }

    @Test
    public void tapOnARowAsksThenDeletesAndTheLastOneTurnsTheSwitchOff() {
        MainActivity activity = addShortcut(Activity.RESULT_OK, made());
        ListView list = shortcutTab(activity).getView().findViewById(R.id.shortcutListView);
        // populateItems lays the rows out as children, so tapRow can find the child at position 0.
        shadowOf(list).populateItems();

        Host.tapRow(list, 0);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Utils.getChildCount(globals));
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(activity.isSwitchChecked());
    }
}
