/*
 * Routes the app at launch to a screen chosen from stored login state, without showing itself.
 * onCreate sets a preference flag, hides the window, routes, then finishes, so the index screen
 * does not stay behind the started one. Role 2 opens the shareholder summary or login fragment
 * inside SmartFragmentActivity. Role 1 opens LoginActivity, or, when logged in, starts an ad check
 * in the background and opens MainActivity. Any other role starts nothing.
 */
package com.draveto.auto.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.draveto.auto.ActivityStack;
import com.draveto.auto.BaseActivity;

import app.ad.AdInfoModel;
import app.callback.HttpManager;
import app.prefs.PreferenceHelper;
import app.shareholder.ui.ShareholderLoginFragment;
import app.shareholder.ui.ShareholderSummaryFragment;

public class IndexActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        // Back exits the whole app through the activity stack rather than only closing this
        // screen.
        ActivityStack.getInstance().exitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceHelper.putBoolean(this, PreferenceHelper.jpushIdNotEqualKey, true);
        setVisible(false);
        routeByLoginState();
        finish();
    }

    private void routeByLoginState() {
        Context appContext = getApplicationContext();
        // With no stored role the default is 1, so a first launch takes the regular login path.
        int lastLoggedRole = PreferenceHelper.getInt2(appContext, "last_logged_role", 1);

        if (lastLoggedRole == 2) {
            boolean isLogged = PreferenceHelper.getBoolean2(appContext, "shareholder_is_logged", false);
            if (isLogged) {
                Intent shareholderIntent = new Intent(this, SmartFragmentActivity.class);
                shareholderIntent.putExtra("extra_fragment_class_name", ShareholderSummaryFragment.class.getName());
                startActivity(shareholderIntent);
            } else {
                Intent shareholderLoginIntent = new Intent(this, SmartFragmentActivity.class);
                shareholderLoginIntent.putExtra("extra_fragment_class_name", ShareholderLoginFragment.class.getName());
                startActivity(shareholderLoginIntent);
            }
            return;
        }
        if (lastLoggedRole != 1) {
            return;
        }

        boolean isLogged = PreferenceHelper.getBoolean2(appContext, "is_logged", false);
        if (!isLogged) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            return;
        }

        // The ad check runs on the HTTP executor so it does not hold up the start of MainActivity
        // below.
        HttpManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdInfoModel model = AdInfoModel.getInstance();
                model.checkAndLoad();
            }
        });

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
