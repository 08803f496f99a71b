package push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.draveto.auto.main.ui.activity.IndexActivity;
import com.draveto.auto.main.ui.activity.NotifyActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.model.NotificationInfo;
import com.draveto.auto.notification.NotificationWebActivity;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.TaskListener;

import org.greenrobot.eventbus.EventBus;

import app.reminder.BookTaskFragment;
import app.session.LoginManager;
import stat.ActivityTimeStat;

/**
 * Turns JPush notifications into screens. The push "extra" is a JSON NotificationInfo: a url opens
 * the web page (after a login check), a non-zero event with no url opens the booking tasks.
 */
public class JPushHandler {

    /**
     * Returns null for an empty or malformed payload, so every caller must handle a missing
     * NotificationInfo.
     */
    private NotificationInfo parse(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return null;
        }
        try {
            return GsonUtils.getGson().fromJson(extra, NotificationInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A notification arrived: NotifyActivity shows its text as a dialog. The sticky 202 event
     * carries the notification's target and id to it; posting it always (data may be null)
     * replaces any earlier notification's event.
     */
    public void handleNotificationReceived(Context context, int notificationId, String title,
            String message, String extra) {
        MsgEvent event = new MsgEvent(202, parse(extra));
        event.setArg1(notificationId);
        event.setExtras(message);
        // The sticky event is posted before the activity starts, so NotifyActivity finds it as
        // soon as it subscribes.
        EventBus.getDefault().postSticky(event);

        Intent intent = new Intent(context, NotifyActivity.class);
        // NEW_TASK is needed because the context need not be an Activity. SINGLE_TOP reuses a
        // NotifyActivity already on top instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_action", 1);
        intent.putExtra("cn.jpush.android.ALERT", message);
        context.startActivity(intent);
    }

    /**
     * The user tapped a notification: opens its target directly.
     */
    public void handleNotificationOpened(final Context context, String extra) {
        final NotificationInfo info = parse(extra);
        // A url takes priority. Once it is set, the event and the index screen are never used.
        if (info != null && !TextUtils.isEmpty(info.getUrl())) {
            // The page opens only from the login callback. The return below keeps the fallback
            // screen from also starting.
            LoginManager.getInstance(context).checkLogin(222, new TaskListener() {
                @Override
                public void onResult(Object... args) {
                    // The tip is marked read only when the page is actually opened.
                    ActivityTimeStat.getInstance().recordTime(info.getSys_tips_id());
                    Intent intent = new Intent(context, NotificationWebActivity.class);
                    intent.putExtra("cn.jpush.android.EXTRA", info.getUrl());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            return;
        }

        Intent intent;
        // A payload that cannot be read, or an event of 0, opens the index screen and records
        // nothing.
        if (info != null && info.getEvent() != 0) {
            ActivityTimeStat.getInstance().recordTime(info.getSys_tips_id());
            intent = new Intent(context, SmartFragmentActivity.class);
            intent.putExtra("extra_fragment_class_name", BookTaskFragment.class.getName());
        } else {
            intent = new Intent(context, IndexActivity.class);
        }
        // This flag applies to both branches because the context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A notification the app posted itself was tapped and brought MainActivity back with its JSON.
     */
    public void handleNotification(Activity activity, String msgJson) {
        // Routes the same way as a tap on a push notification. The activity is used only as a
        // Context.
        handleNotificationOpened(activity, msgJson);
    }
}
