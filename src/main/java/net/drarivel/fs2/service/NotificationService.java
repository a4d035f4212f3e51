/*
 * Keeps a foreground notification whose buttons open the main activity or start MotherService1,
 * and forwards its own launch type to MotherService1. Each onStartCommand reads LAUNCH_TYPE from
 * the intent, posts the notification, then starts MotherService1 with that type. On destroy it
 * restarts itself when Utils.isStart reports the app as started, and otherwise stops
 * MotherService1. The base-on and all-on buttons send LAUNCH_TYPE_BASE and LAUNCH_TYPE_ALL
 * straight to MotherService1 without passing through this service.
 */
package net.drarivel.fs2.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import net.drarivel.fs2.MainActivity;
import net.drarivel.fs2.R;
import net.drarivel.fs2.common.Utils;

public class NotificationService extends Service {

    /**
     * Intent extra key shared with MotherWindowService; its value is one of the two constants
     * below.
     */
    public static final String LAUNCH_TYPE = "LAUNCH_TYPE";
    public static final int LAUNCH_TYPE_BASE = 0;
    public static final int LAUNCH_TYPE_ALL = 1;

    private int launchType;

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;

    private LinearLayout L_layout1;
    private Button actionButton;

    // サービス開始時に実行
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A missing extra gives LAUNCH_TYPE_ALL, and a null intent throws and lands in the
            // same default.
            launchType = intent.getIntExtra(LAUNCH_TYPE, LAUNCH_TYPE_ALL);
        } catch (Exception e) {
            launchType = LAUNCH_TYPE_ALL;
        }
        showNotification();
        startMotherWindow();
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Utils.isStart(getApplicationContext())) {
            // Restarts itself without a LAUNCH_TYPE extra, so the new start uses LAUNCH_TYPE_ALL.
            startService(new Intent(this, NotificationService.class));
        } else {
            stopMotherWindow();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * MotherService1を開始
     */
    private void startMotherWindow() {
        Intent intent = new Intent(getApplicationContext(), MotherService1.class);
        // MotherService1 reads this same key, so the type chosen here reaches MotherWindow.load.
        intent.putExtra(LAUNCH_TYPE, launchType);
        startService(intent);
    }

    /**
     * MotherService1を停止
     */
    private void stopMotherWindow() {

        Intent intent = new Intent(getApplicationContext(), MotherService1.class);
        // Stopping triggers MotherWindowService.onDestroy, which unloads the window for group 1.
        stopService(intent);
    }

    /**
     * Notificationの表示
     */
    private void showNotification() {
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification_style);

        Intent baseIntent = new Intent(getApplicationContext(), MainActivity.class);
        // SINGLE_TOP reuses the main activity when it is already on top instead of stacking
        // another copy.
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent baseBt = PendingIntent.getActivity(getApplicationContext(),
                0,
                baseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.base_button, baseBt);

        Intent baseOnIntent = new Intent(getApplicationContext(), MotherService1.class);
        baseOnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        baseOnIntent.putExtra(LAUNCH_TYPE, LAUNCH_TYPE_BASE);
        // Request code 0 here and 1 for the all-on button keep the two PendingIntents distinct;
        // with equal codes, intents that differ only in extras would match, and
        // FLAG_UPDATE_CURRENT would overwrite one button's launch type with the other's.
        PendingIntent baseOnBt = PendingIntent.getService(getApplicationContext(),
                0,
                baseOnIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.baseon_button, baseOnBt);

        Intent allOnIntent = new Intent(getApplicationContext(), MotherService1.class);
        allOnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        allOnIntent.putExtra(LAUNCH_TYPE, LAUNCH_TYPE_ALL);
        PendingIntent allOnBt = PendingIntent.getService(getApplicationContext(),
                1,
                allOnIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.allon_button, allOnBt);

        // 通知領域に表示
        String notificationChannelId = "";
        // API Level 26以上の場合 は、NotificationChannelの作成が必須
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelId = createNotificationChannel();
        }
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                .setContentIntent(null)
                .setContent(rv)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setAutoCancel(true)
                .setPriority(Integer.MAX_VALUE)
                .setSmallIcon(R.mipmap.ic_launcher_fs2_icon_white)
                .build();

        notification.tickerText = getString(R.string.notify_launch_message);
        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // 領域に表示
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 1 is reused by startForeground below, so both calls refer to one notification and
        // repeated starts update it in place.
        notificationManager.notify(1, notification);

        // NotificationがStatusBarに表示しているときにユーザが Notification をクリアしたときに
        // サービスが終了されないようにサービスをフォアグランドサービスとして開始する。
        startForeground(1, notification);
    }

    /**
     * 【API26以上】
     * 通知チャンネル作成
     */
    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel() {
        // Fixed id: each start registers the same channel again, and the system keeps the one
        // channel rather than adding a duplicate.
        String channelId = "my_service";

        NotificationChannel channel = new NotificationChannel(channelId,
                "My Background Service",
                NotificationManager.IMPORTANCE_NONE);

        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        return channelId;
    }
}
