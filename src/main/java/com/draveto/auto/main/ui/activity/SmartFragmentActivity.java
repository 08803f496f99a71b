/*
 * Hosts one BaseFragment chosen at run time. The intent extra extra_fragment_class_name names its
 * class, which is created by reflection, given the intent extras as arguments and added to the
 * container. When the activity is recreated, the fragment the manager restored is reused instead
 * of making a new one. Back presses and activity results are forwarded to that fragment. The
 * activity finishes when there is no intent or no fragment could be made.
 */
package com.draveto.auto.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.BaseFragment;

import com.draveto.auto.BaseActivity;
import com.draveto.auto.R;
import com.draveto.auto.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

public class SmartFragmentActivity extends BaseActivity {

    private static final String TAG = "SmartFragmentActivity";

    private Context context;

    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(TAG);

        setContentView(R.layout.activity_smart_fragment);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            String name = intent.getStringExtra("extra_fragment_class_name");
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.findFragmentById(R.id.fragment_container) instanceof BaseFragment) {
                // Already restored by the fragment manager after the activity was recreated.
                fragment = (BaseFragment) fragmentManager.findFragmentById(R.id.fragment_container);
                fragment.onShowPage();
                return;
            }
            try {
                // Needs a public no-arg constructor. An empty catch swallows a missing or wrong
                // class name, leaving fragment null, and the activity then finishes.
                fragment = (BaseFragment) Class.forName(name).newInstance();
                // The whole extras bundle, including the class name, becomes the fragment's
                // arguments; onShowPage then runs before the fragment is added.
                fragment.setArguments(intent.getExtras());
                fragment.onShowPage();
            } catch (Exception e) {
            }
            if (fragment == null) {
                finish();
                return;
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    /**
     * Returns null when no fragment could be created.
     */
    public Object getFragment() {
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // A true return from the fragment consumes the back press; false, or any exception such as
        // a null fragment, falls through to the default handling.
        try {
            if (fragment.onBackPressed()) {
                return;
            }
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the fragment first, with any exception ignored, and then to the default
        // handling.
        try {
            fragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
