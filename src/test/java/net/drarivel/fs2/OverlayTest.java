/*
 * Runs the overlay side of the app under Robolectric, where turning the resident switch on starts
 * NotificationService and then MotherService1. The helpers read the base view and the child views
 * from Globals by MotherService1.ID and a window key, read the badge text, and read stored x, y
 * and disp_flg straight from the windows table. Most tests register one app window and call
 * switchOn first. Host's drag and swipe helpers then send touches, and the test checks which views
 * are still overlays and which rows changed.
 */
package net.drarivel.fs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.drarivel.fs2.common.Globals;
import net.drarivel.fs2.common.Utils;
import net.drarivel.fs2.service.MotherService1;
import net.drarivel.fs2.service.NotificationService;
import net.drarivel.fs2.window.ChildWindow;
import net.drarivel.fs2.window.WindowConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The resident switch, the notification's buttons and the overlay icons. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    /**
     * Set when JUnit builds the test instance, which it does once for each test method.
     */
    private final Globals globals = Host.app();

    private View base() {
        return globals.getMotherWindowLayout(MotherService1.ID);
    }

    private String badge() {
        // The badge counts hidden children: "1" while the single child is hidden and "0" once
        // every child is shown.
        return ((TextView) base().findViewById(R.id.icon_count)).getText().toString();
    }

    private int firstChildKey() {
        // findConfig takes an SQL condition, and this one picks a window whose type is not 0. The
        // tests use that as the child, while the base icon's row is read under key 1.
        return new ChildWindow(globals).findConfig("type != 0").getKey();
    }

    private View child(int key) {
        return globals.getChildWindowView(MotherService1.ID, key);
    }

    private int[] row(int key) {
        // Returns {x, y, disp_flg}. moveToFirst is not checked, so a key with no row makes getInt
        // throw.
        Cursor c = globals.getSqliteDB().rawQuery("select x, y, disp_flg from windows where id = " + key, null);
        c.moveToFirst();
        int[] ret = {c.getInt(0), c.getInt(1), c.getInt(2)};
        // The cursor is closed before returning because a test may read rows many times.
        c.close();
        return ret;
    }

    /** Switch on, with one registered app, and run what it starts; returns MotherService1. */
    private ServiceController<MotherService1> switchOn() {
        // The app is installed and its window stored before the activity is built, so the service
        // has a launchable child to show.
        Host.installApp("com.example.one");
        Host.insertAppWindow("com.example.one");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.setSwitchOn();
        // NotificationService must be taken first. runStartedService drops every queued start
        // until it meets the wanted class, so asking for MotherService1 first would drop the
        // NotificationService start.
        Host.runStartedService(NotificationService.class);
        return Host.runStartedService(MotherService1.class);
    }

    @Test
    public void residentSwitchRunsTheServiceAndItsOverlays() {
        Host.installApp("com.example.one");
        Host.insertAppWindow("com.example.one");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.setSwitchOn();
        // Utils.isStart reads the on flag that setSwitchOn stored.
        assertTrue(Utils.isStart(activity));
        ServiceController<NotificationService> notification = Host.runStartedService(NotificationService.class);
        assertEquals(1, shadowOf(notification.get()).getLastForegroundNotificationId());
        assertNotNull(shadowOf(notification.get()).getLastForegroundNotification());
        ServiceController<MotherService1> mother = Host.runStartedService(MotherService1.class);
        // Two overlays: the base icon and the one child window.
        assertEquals(2, Host.overlays().size());
        assertTrue(Host.overlays().contains(base()));
        assertTrue(Host.overlays().contains(child(firstChildKey())));

        activity.setSwitchOff();
        assertFalse(Utils.isStart(activity));
        // Switching off queues the stop of NotificationService before that of MotherService1. Each
        // controller is destroyed in that order, and afterwards no overlay window is left.
        assertEquals(NotificationService.class.getName(),
                shadowOf(globals).getNextStoppedService().getComponent().getClassName());
        notification.destroy();
        assertEquals(MotherService1.class.getName(),
                shadowOf(globals).getNextStoppedService().getComponent().getClassName());
        mother.destroy();
        assertTrue(Host.overlays().isEmpty());
    }

    @Test
    public void notificationServiceRestartsItselfWhileTheSwitchIsOn() {
        // Once the start flag is set, destroying NotificationService queues a new start of itself
        // and no stop.
        Utils.setStart(globals, true);
        ServiceController<NotificationService> notification =
                Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        // The queue is emptied so that the start read afterwards can only come from destroy.
        shadowOf(globals).clearStartedServices();
        notification.destroy();
        assertEquals(NotificationService.class.getName(),
                shadowOf(globals).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(globals).getNextStoppedService());
    }

    @Test
    public void notificationButtonsOpenTheAppAndShowBaseOnlyOrAll() {
        Host.installApp("com.example.one");
        Host.insertAppWindow("com.example.one");
        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        shadowOf(globals).clearStartedServices();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // Applying the notification's RemoteViews to a FrameLayout inflates a real panel, so its
        // buttons can be clicked directly.
        View panel = notification.contentView.apply(globals, new FrameLayout(globals));

        panel.findViewById(R.id.base_button).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(globals).getNextStartedActivity().getComponent().getClassName());

        panel.findViewById(R.id.baseon_button).performClick();
        // peek leaves the intent in the queue, so runStartedService can still take it and build
        // MotherService1 from it.
        Intent baseOn = shadowOf(globals).peekNextStartedService();
        assertEquals(NotificationService.LAUNCH_TYPE_BASE, baseOn.getIntExtra(NotificationService.LAUNCH_TYPE, -1));
        ServiceController<MotherService1> mother = Host.runStartedService(MotherService1.class);
        // Base only: one overlay, and the badge counts the one hidden child.
        assertEquals(1, Host.overlays().size());
        assertEquals("1", badge());

        panel.findViewById(R.id.allon_button).performClick();
        // This time the intent is removed from the queue and handed by hand to the running service
        // with start id 2, as a second start of the same service would be.
        Intent allOn = shadowOf(globals).getNextStartedService();
        assertEquals(NotificationService.LAUNCH_TYPE_ALL, allOn.getIntExtra(NotificationService.LAUNCH_TYPE, -1));
        mother.withIntent(allOn).startCommand(0, 2);
        assertEquals(2, Host.overlays().size());
        assertEquals("0", badge());
    }

    @Test
    public void baseIconTapTogglesChildrenDragSavesAndUpwardFlingStops() {
        ServiceController<MotherService1> mother = switchOn();
        View button = base().findViewById(R.id.actionButton);

        // The first tap hides the child (one overlay, badge "1") and the second shows it again
        // (two overlays, badge "0").
        button.performClick();
        assertEquals(1, Host.overlays().size());
        assertEquals("1", badge());
        button.performClick();
        assertEquals(2, Host.overlays().size());
        assertEquals("0", badge());

        // Centred under the finger: the icon is 172 wide and high.
        Host.drag(button, 300, 400);
        assertEquals(300 - 86, row(1)[0]);
        assertEquals(400 - 86, row(1)[1]);

        // A swipe straight up by 300 goes from (50, 400) to (50, 100) and makes the service stop
        // itself. Destroying it then removes both windows.
        Host.swipe(button, 0, -300);
        assertTrue(shadowOf(mother.get()).isStoppedBySelf());
        mother.destroy();
        assertTrue(Host.overlays().isEmpty());
    }

    @Test
    public void fixedBaseIconDoesNotMove() {
        // The base icon's row is fixed at 20, 200 before the services start, so the later drag
        // leaves both values as they were set.
        globals.getSqliteDB().execSQL("update windows set fix_flg = 1, x = 20, y = 200 where id = 1");
        switchOn();
        Host.drag(base().findViewById(R.id.actionButton), 300, 400);
        assertEquals(20, row(1)[0]);
        assertEquals(200, row(1)[1]);
    }

    @Test
    public void childTapLaunchesItsApp() {
        switchOn();
        child(firstChildKey()).findViewById(R.id.actionButton).performClick();
        Intent launched = shadowOf(globals).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.one", "com.example.one.Main"), launched.getComponent());
        // NEW_TASK is needed because the launch comes from outside an activity.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void childOfEachTypeRunsWhatItHolds() {
        // A URL child stores the page and the browser component, and tapping it starts VIEW on
        // that page in that component.
        insertChild(WindowConfig.WINDOW_TYPE_URL, "http://127.0.0.1/page", "com.example.browser", "com.example.browser.View", null);
        Intent shortcut = new Intent("com.example.CALL").setClassName("com.example.dialer", "com.example.dialer.Call");
        // A shortcut child keeps its intent both as the URI string in url and as the intent
        // itself. Its class name is empty.
        insertChild(WindowConfig.WINDOW_TYPE_SHORTCUT, shortcut.toUri(0), "com.example.dialer", "", shortcut);
        // This package has a window but is never installed, so tapping it starts nothing and shows
        // the launch error followed by the package name.
        Host.insertAppWindow("com.example.gone");
        // The service is built directly instead of through the switch, since only its child views
        // are needed here.
        Robolectric.buildService(MotherService1.class).create().startCommand(0, 1);

        child(key("com.example.browser")).findViewById(R.id.actionButton).performClick();
        Intent view = shadowOf(globals).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/page"), view.getData());
        assertEquals(new ComponentName("com.example.browser", "com.example.browser.View"), view.getComponent());

        child(key("com.example.dialer")).findViewById(R.id.actionButton).performClick();
        Intent call = shadowOf(globals).getNextStartedActivity();
        assertEquals("com.example.CALL", call.getAction());
        assertEquals(shortcut.getComponent(), call.getComponent());

        child(key("com.example.gone")).findViewById(R.id.actionButton).performClick();
        assertNull(shadowOf(globals).getNextStartedActivity());
        assertEquals(globals.getString(R.string.err_launch_app) + "com.example.gone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void childDragSavesAndOnlyAnUpwardFlingHidesIt() {
        switchOn();
        int key = firstChildKey();
        View button = child(key).findViewById(R.id.actionButton);

        // Centred as for the base icon: 200 - 86 = 114 and 300 - 86 = 214 are stored.
        Host.drag(button, 200, 300);
        assertEquals(200 - 86, row(key)[0]);
        assertEquals(300 - 86, row(key)[1]);

        // A diagonal swipe (300 right, 300 up) and a swipe straight down both leave both overlays
        // up.
        Host.swipe(button, 300, -300);
        Host.swipe(button, 0, 300);
        assertEquals(2, Host.overlays().size());

        // Only the swipe straight up hides the child: disp_flg becomes 0, one overlay is left and
        // the badge shows "1".
        Host.swipe(button, 0, -300);
        assertEquals(0, row(key)[2]);
        assertEquals(1, Host.overlays().size());
        assertEquals("1", badge());
    }

    @Test
    public void newWindowTakesTheFirstFreeSpotElseTheCorner() {
        // The base icon stands at 0,100 and is 172 square; the screen is 320 by 470. Spots are
        // tried top to bottom, then left to right, 5 apart.
        Host.insertAppWindow("com.example.one");
        int key = firstChildKey();
        assertEquals(0, row(key)[0]);
        // The base icon covers y 100 to 272, so 275, the first step of 5 past it, is the first
        // free spot in the column at x 0.
        assertEquals(275, row(key)[1]);

        WindowConfig next = new WindowConfig();
        next.initForInsert();
        next.setX(33);
        next.setY(44);
        // Every 172 square spot within 320 by 470 crosses the base icon or the first child. The
        // position therefore falls back to the corner and replaces the preset 33, 44 with 0, 0.
        Utils.getNewPosition(globals, next);
        assertEquals(0, next.getX());
        assertEquals(0, next.getY());
    }

    /**
     * Stores a child window row of the given type, holding the fields that the lookups and the
     * taps read.
     */
    private void insertChild(int type, String url, String packageName, String className, Intent intent) {
        WindowConfig wc = new WindowConfig();
        wc.initForInsert();
        wc.setType(type);
        wc.setName(packageName);
        wc.setUrl(url);
        wc.setPackageName(packageName);
        wc.setClassName(className);
        wc.setMyIntent(intent);
        new ChildWindow(globals, wc, null).insert();
    }

    private int key(String packageName) {
        // The key that is returned selects the child's view in Globals and its row in the windows
        // table.
        return new ChildWindow(globals).findConfigByPackageName(packageName).getKey();
    }
}
