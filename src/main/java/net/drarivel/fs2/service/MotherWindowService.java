/*
 * Base Android service that opens a MotherWindow when started and unloads one when destroyed, with
 * each subclass supplying the group ID passed to the window. onStartCommand reads the launch type
 * from the intent, then builds a window and loads it with that type. onDestroy builds a fresh
 * MotherWindow for the same group and unloads it.
 */
package net.drarivel.fs2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import net.drarivel.fs2.R;
import net.drarivel.fs2.common.Utils;
import net.drarivel.fs2.window.MotherWindow;

public abstract class MotherWindowService extends Service {

    private int launchType;

    // メインウィンドウを生成
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.closeNotificationArea(getApplicationContext());

        try {
            // A missing extra gives LAUNCH_TYPE_ALL, and a null intent throws here and lands in
            // the same default.
            launchType = intent.getIntExtra(NotificationService.LAUNCH_TYPE, NotificationService.LAUNCH_TYPE_ALL);
        } catch (Exception e) {
            launchType = NotificationService.LAUNCH_TYPE_ALL;
        }
        try {
            startMotherWindow();
        } catch (Exception e) {
            // Any failure while building or loading the window is shown as a permission error
            // toast, and the service keeps running.
            Toast.makeText(getApplicationContext(), getText(R.string.err_permission), Toast.LENGTH_LONG).show();
            System.out.println("###########################");
            e.printStackTrace();
        }
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        stopMotherWindow();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * MotherWindowを生成
     */
    private void startMotherWindow() {
        new MotherWindow(getApplicationContext(), getMotherSeviceGroupID(), this).load(launchType);
    }

    /**
     * MotherWindowを破棄
     */
    private void stopMotherWindow() {
        new MotherWindow(getApplicationContext(), getMotherSeviceGroupID(), this).unload();
    }

    abstract int getMotherSeviceGroupID();
}
