package net.drarivel.fs2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import net.drarivel.fs2.common.Globals;
import net.drarivel.fs2.window.ChildWindow;
import net.drarivel.fs2.window.WindowConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * What Android does around the app in these tests: runs the services that the app started,
 * installs other apps, and touches overlay views.
 */
final class Host {

    static Globals app() {
        return (Globals) RuntimeEnvironment.getApplication();
    }

    /** Runs the next service the app started, if it is of this class, as Android would. */
    static <T extends Service> ServiceController<T> runStartedService(Class<T> cls) {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
            assertNotNull("no start of " + cls.getSimpleName(), intent);
        } while (!intent.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    /** The views on screen in overlay windows, activities' windows left out. */
    static List<View> overlays() {
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View view : wm.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /** An installed app with one launcher activity. */
    static ComponentName installApp(String packageName) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /** Registers an app window in group 1 as the app list does. */
    static void insertAppWindow(String packageName) {
        WindowConfig wc = new WindowConfig();
        wc.initForInsert();
        wc.setName(packageName);
        wc.setPackageName(packageName);
        wc.setType(WindowConfig.WINDOW_TYPE_APP);
        new ChildWindow(app(), wc, null).insert();
    }

    /** The app list, once its loading thread has handed the rows over, laid out. */
    static ListView appList(MainActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.appListView);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(list).populateItems();
        return list;
    }

    /** The tab of this class, once the activity has made it. */
    static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The alert dialog shown last. */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses this button of the alert dialog shown last. */
    static void press(int button) {
        latestDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the list row at this position. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    static void touch(View view, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A long press, then a drag to the given raw point and the release there. */
    static void drag(View button, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        touch(button, MotionEvent.ACTION_DOWN, 10, 10, now);
        button.performLongClick();
        touch(button, MotionEvent.ACTION_MOVE, rawX, rawY, now + 600);
        touch(button, MotionEvent.ACTION_UP, rawX, rawY, now + 650);
    }

    /** A quick swipe from (50, 400) by dx and dy. */
    static void swipe(View button, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        float x = 50, y = 400;
        touch(button, MotionEvent.ACTION_DOWN, x, y, now);
        touch(button, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, now + 10);
        touch(button, MotionEvent.ACTION_UP, x + dx, y + dy, now + 20);
    }

    private Host() {
    }
}
