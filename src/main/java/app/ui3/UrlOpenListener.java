/*
 * A click handler that opens a stored URL in NotificationWebActivity and slides it in from the
 * right. A URL not starting with http is treated as a path on the domain saved under
 * key_domain_name. It does nothing when the activity or URL is missing.
 */
package app.ui3;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.prefs.PreferenceHelper;
import app.text.TextChecker;

import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.notification.NotificationWebActivity;

import java.lang.ref.WeakReference;

public class UrlOpenListener implements View.OnClickListener {
    Activity activity;
    String url;

    public UrlOpenListener(Activity activity) {
        WeakReference<Activity> ar = new WeakReference<Activity>(activity);
        // Only the Activity taken from the reference is kept in this field.
        this.activity = ar.get();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        if (activity == null) return;
        if (TextChecker.isEmpty(url)) return;

        String realUrl;
        // relative paths are resolved against the configured domain
        if (!url.startsWith("http")) {
            String domainName = PreferenceHelper.getString2(InitApp.getInstance(), "key_domain_name", "");
            realUrl = String.format("http://%s%s", domainName, url);
        } else {
            realUrl = url;
        }

        Intent intent = new Intent(activity, NotificationWebActivity.class);
        intent.putExtra("cn.jpush.android.EXTRA", realUrl);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_right);
    }
}
