/*
 * Application entry point that, only in the app's main process, publishes itself as a static
 * instance, opens the greenDAO session, sets up helpers and the SDK, records the first install
 * time, optionally posts a persistent notification and registers the power receiver. In other
 * processes onCreate returns early, so getInstance throws there and none of these steps run. The
 * persistent notification offers three shortcuts, each reopening MainActivity with a different
 * function_id extra. cancelConstantNotification removes it by the same notification id.
 */
package com.prilaria.pdf.scanner;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.prilaria.pdf.scanner.db.DaoMaster;
import com.prilaria.pdf.scanner.db.DaoSession;
import com.prilaria.pdf.scanner.db.DatabaseHelper;
import com.prilaria.pdf.scanner.appstate.AppStateManager;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.thread.ThreadManager;
import com.prilaria.pdf.scanner.ui.MainActivity;
import com.prilaria.pdf.scanner.util.ProcessUtils;
import com.happylife.face_plus.FacePlusSdk;
import com.happylife.sdk.core.app.base.BaseApplication;

import java.util.Random;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class LeApplication extends BaseApplication {

    private static LeApplication instance;

    /**
     * Throws instead of returning null, so callers fail at once if onCreate has not reached the
     * assignment of instance, as in non-main processes.
     */
    public static synchronized LeApplication getInstance(){
        if(instance == null){
            throw new RuntimeException("LeApplication is null or dead.");
        }

        return instance;
    }

    public Random random = new Random();

    private DaoSession database;

    public DaoSession getDatabase(){
        return database;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Only initialize in the main process
        String processName = ProcessUtils.getProcessName(this, Process.myPid());
        // A null process name is treated as the main process, and setup continues.
        if(processName != null){
            if(!processName.equals(this.getPackageName())){
                return;
            }
        }
        // Set before the steps below, since BatteryBroadcastReceiver.register calls getInstance.
        instance = this;

        // 初始化数据库
        initDatabase();

        new AppStateManager(this);

        FacePlusSdk.init("YOUR_API_KEY", "YOUR_API_SECRET");

        // 记录安装应用的时间
        if(AppPreferences.getInstance().getLong("install_time", 0) <= 0) {
            AppPreferences.getInstance().putLong("install_time", System.currentTimeMillis());
        }

        ThreadManager.init();

        if(AppPreferences.getInstance().getBoolean("notification_bar", false)){
            showConstantNotification();
        }

        BatteryBroadcastReceiver.register();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex before onCreate runs, so classes outside the primary dex can load
        // during startup.
        MultiDex.install(this);
    }

    private void initDatabase(){
        DatabaseHelper helper = new DatabaseHelper(this, "lescanner.db");

        // IdentityScopeType.None makes greenDAO return new entity objects for each load rather
        // than reuse cached instances.
        database = new DaoMaster(helper.getWritableDatabase()).newSession(IdentityScopeType.None);
    }

    public void showConstantNotification(){
        RemoteViews content = new RemoteViews(getPackageName(), R.layout.layout_constant_notification);
        Intent ocrIntent = new Intent(LeApplication.this, MainActivity.class);
        ocrIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ocrIntent.putExtra("function_id", 65538);
        // Each PendingIntent uses its function_id as the request code. The intents differ only in
        // extras, which do not count for intent equality, so equal request codes would make
        // FLAG_UPDATE_CURRENT reuse one PendingIntent for all three buttons.
        PendingIntent ocrPendingIntent = PendingIntent.getActivity(LeApplication.this, 65538, ocrIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        content.setOnClickPendingIntent(R.id.ll_ocr, ocrPendingIntent);

        Intent pdfIntent = new Intent(LeApplication.this, MainActivity.class);
        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pdfIntent.putExtra("function_id", 65537);
        PendingIntent pdfPendingIntent = PendingIntent.getActivity(LeApplication.this, 65537, pdfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        content.setOnClickPendingIntent(R.id.ll_pdf, pdfPendingIntent);

        Intent translateIntent = new Intent(LeApplication.this, MainActivity.class);
        translateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        translateIntent.putExtra("function_id", 65539);
        PendingIntent translatePendingIntent = PendingIntent.getActivity(LeApplication.this, 65539, translateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        content.setOnClickPendingIntent(R.id.ll_translate, translatePendingIntent);


        int icon = R.drawable.ic_notification_5;
        // nextInt(5) yields 0 to 4. A 0 keeps ic_notification_5 and 1 to 4 pick the matching icon,
        // so each of the five icons is equally likely.
        switch(random.nextInt(5)){
            case 1:
                icon = R.drawable.ic_notification_1;
                break;
            case 2:
                icon = R.drawable.ic_notification_2;
                break;
            case 3:
                icon = R.drawable.ic_notification_3;
                break;
            case 4:
                icon = R.drawable.ic_notification_4;
                break;
        }
        // The channel id is the package name, which matches the channel created below for Android
        // O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getPackageName())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(icon)
                .setContent(content)
                .setOngoing(true)
                .setAutoCancel(false);
        //创建通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getPackageName(), "message", NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        if (notificationManager != null) {
            // cancelConstantNotification cancels by this same id, so the two must stay equal.
            notificationManager.notify(1048593, builder.build());
        }
    }

    public void cancelConstantNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(1048593);
        }
    }
}
