/*
 * Robolectric tests of the app list tab, driven through MainActivity and the Host helpers. Tapping
 * an unregistered app row stores a child window and turns the resident switch and the service on.
 * Tapping a registered row asks for confirmation, and only the positive answer deletes it.
 * Registering a second app while the service runs restarts it. The trailing blank row does
 * nothing, and inserting the same package twice is refused with a toast.
 */
package net.drarivel.fs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import net.drarivel.fs2.common.Globals;
import net.drarivel.fs2.common.Utils;
import net.drarivel.fs2.service.NotificationService;
import net.drarivel.fs2.window.ChildWindow;
import net.drarivel.fs2.window.WindowConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app list tab. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    private final Globals globals = Host.app();

    /**
     * Searches only the list's current child views for the row with that label, and fails the test
     * when none matches.
     */
    private int rowOf(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.appNameTextView);
            if (label.contentEquals(name.getText())) {
                return i;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private void answer(int button) {
        // Fails unless the latest dialog is the delete confirmation, then presses the given button
        // on it.
        assertEquals(globals.getString(R.string.delete_confirm_message), shadowOf(Host.latestDialog()).getMessage().toString());
        Host.press(button);
    }

    @Test
    public void tapRegistersAnAppAndTapAgainDeletesIt() throws Exception {
        Host.installApp("com.example.one");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = Host.appList(activity);
        int row = rowOf(list, "com.example.one.Main");
        // The gear stays disabled until the app has a stored window.
        assertFalse(list.getChildAt(row).findViewById(R.id.gearButton).isEnabled());

        Host.tapRow(list, row);
        WindowConfig wc = new ChildWindow(globals).findConfigByPackageName("com.example.one");
        assertEquals(WindowConfig.WINDOW_TYPE_APP, wc.getType());
        assertEquals(1, wc.getGroupID());
        assertEquals(1, wc.getDispFlg());
        // The test expects the first app window at Y 275, group 1 and shown.
        assertEquals(275, wc.getY());
        assertTrue(list.getChildAt(row).findViewById(R.id.gearButton).isEnabled());
        assertTrue(activity.isSwitchChecked());
        assertTrue(Utils.isStart(activity));
        // The switch turning on also stores the start flag and starts NotificationService.
        assertEquals(NotificationService.class.getName(),
                shadowOf(globals).getNextStartedService().getComponent().getClassName());

        Host.tapRow(list, row);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The negative answer keeps the row, so the child count stays at 1.
        assertEquals(1, Utils.getChildCount(globals));

        Host.tapRow(list, row);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(new ChildWindow(globals).findConfigByPackageName("com.example.one"));
        assertFalse(list.getChildAt(row).findViewById(R.id.gearButton).isEnabled());
        // Deleting the only child window turns both the switch and the stored start flag off.
        assertFalse(activity.isSwitchChecked());
        assertFalse(Utils.isStart(activity));
    }

    @Test
    public void secondRegistrationRestartsTheServiceAndTheBlankRowIsIgnored() throws Exception {
        Host.installApp("com.example.one");
        Host.installApp("com.example.two");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = Host.appList(activity);
        Host.tapRow(list, rowOf(list, "com.example.one.Main"));
        // Cleared so the assertions below see only what the second tap starts and stops.
        shadowOf(globals).clearStartedServices();

        Host.tapRow(list, rowOf(list, "com.example.two.Main"));
        assertEquals(2, Utils.getChildCount(globals));
        // The service is already running, so the second registration stops it and then starts it
        // again.
        assertEquals(NotificationService.class.getName(),
                shadowOf(globals).getNextStoppedService().getComponent().getClassName());
        assertEquals(NotificationService.class.getName(),
                shadowOf(globals).getNextStartedService().getComponent().getClassName());

        android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
        // The last child is the blank row. Tapping it neither stores a window nor opens a dialog,
        // which the unchanged latest dialog shows.
        Host.tapRow(list, list.getChildCount() - 1);
        assertEquals(2, Utils.getChildCount(globals));
        assertEquals(before, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void sameAppInsertedTwiceIsRefusedWithAToast() {
        Host.insertAppWindow("com.example.one");
        // The second insert of the same package is refused: one row remains and the
        // err_child_insert toast appears.
        Host.insertAppWindow("com.example.one");
        assertEquals(1, Utils.getChildCount(globals));
        assertEquals(globals.getString(R.string.err_child_insert), ShadowToast.getTextOfLatestToast());
    }
}
