/*
 * Stand-in for the JPush (JiGuang push) SDK class cn.jpush.android.api.JPushInterface, which no
 * package registry serves. Only the members the app calls. There is no push server: init() gives
 * the device a local registration id (kept in the app's preferences), and notifications are
 * cleared through the system NotificationManager. What a run hands deliverNotification reaches the
 * app's receivers as the SDK's broadcasts do (received, then opened when the user taps it).
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush_standin";
    private static final String KEY_RID = "registration_id";

    private static boolean debugMode;
    private static CustomPushNotificationBuilder defaultBuilder;

    /**
     * The flag is only stored and nothing here reads it. In the SDK, debug mode turns on its
     * logging.
     */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_RID, "").isEmpty()) {
            String rid = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_RID, rid).apply();
        }
    }

    /**
     * Returns "" until init has registered the device, as the SDK does.
     */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_RID, "");
    }

    /**
     * The builder is kept but never used, because deliverNotification only broadcasts. The SDK
     * lays out the notifications it shows with this builder.
     */
    public static void setDefaultPushNotificationBuilder(CustomPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    /** Stand-in delivery: broadcasts a pushed notification to the app's JPush receivers, as the SDK does. */
    public static void deliverNotification(Context context, int notificationId, String title, String alert,
            String extra, boolean opened) {
        android.content.Intent intent = new android.content.Intent(opened
                ? "cn.jpush.android.intent.NOTIFICATION_OPENED" : "cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        intent.addCategory(context.getPackageName()).setPackage(context.getPackageName());
        intent.putExtra("cn.jpush.android.NOTIFICATION_ID", notificationId);
        intent.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title);
        intent.putExtra("cn.jpush.android.ALERT", alert);
        intent.putExtra("cn.jpush.android.EXTRA", extra);
        context.sendBroadcast(intent);
    }

    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }
}
