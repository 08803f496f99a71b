/*
 * Besides registering every screen on ActivityStack, it forwards resume events and permission
 * results to PermissionUtils. It also offers slide-in and slide-out navigation and a lookup for
 * pager fragments that survived recreation.
 */
package com.draveto.auto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.fragment.BaseFragment;

import com.draveto.auto.util.PermissionUtils;

/**
 * Base of the app's screens: each one is kept on ActivityStack from creation to destruction, so
 * the stack can finish screens by class or all at once.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after super.onCreate, and removed in onDestroy before super runs, so the stack
        // holds exactly the screens between those two points.
        ActivityStack.getInstance().add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PermissionUtils is told about every resume of every screen, including returns from the
        // system permission settings.
        PermissionUtils.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the framework's own handling, so PermissionUtils sees every permission
        // result delivered to any screen.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The page a FragmentPagerAdapter on this pager holds at the position, as the fragment manager
     * restored it after the activity was recreated, or the given new one.
     */
    protected BaseFragment findPage(View pager, int position, BaseFragment fallback) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<view id>:<position>"; for
        // pager id 42 at position 1 the tag is "android:switcher:42:1". A missing fragment or one
        // that is not a BaseFragment yields the fallback.
        Fragment f = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + pager.getId() + ":" + position);
        return f instanceof BaseFragment ? (BaseFragment) f : fallback;
    }

    /** Starts a screen sliding in from the right. */
    public void startActivityByAnim(Intent intent) {
        startActivity(intent);
        // Called right after startActivity, so these animations replace the default transition for
        // this launch.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /** Finishes this screen sliding out to the right; a second call is ignored. */
    public void finishByAnim() {
        // The isFinishing check keeps repeated calls from finishing twice or replaying the exit
        // animation.
        if (!isFinishing()) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
