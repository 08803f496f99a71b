/*
 * Shows a draggable overlay window with stored details when the phone rings from a known number.
 * Each broadcast checks the floating-window preference and the login state, then registers a
 * call-state listener. When the phone rings, the caller's number is looked up in the "phone_data"
 * preferences, and a match builds and adds the overlay. Dragging moves the overlay and saves its
 * position for the next call. A tap opens the plate search with the number, and the close button
 * dismisses the overlay.
 */
package com.draveto.auto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.draveto.auto.InitApp;
import com.draveto.auto.business.ui.fragment.PlateSearchFragment;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.util.Logger;
import com.draveto.auto.util.Utils;

import app.prefs.PreferenceHelper;

public class PhoneReceiver extends BroadcastReceiver {
    private TelephonyManager telephonyManager;
    private CallStateListener callStateListener;
    private String incomingNumber;
    private String phoneInfo;
    private WindowManager.LayoutParams   layoutParams;
    /**
     * Static, so every PhoneReceiver instance shares and removes the same overlay.
     */
    public static FloatingView floatingView;
    /**
     * Last raw pointer position, with the status bar height subtracted from y.
     */
    private float                        lastX;
    private float                        lastY;
    private Context                      context;
    private String posXKey = "floating_window_x";
    private String posYKey = "floating_window_y";

    private boolean shouldShowFloatingWindow() {
        // The window preference defaults to on, so it also needs a logged-in user before anything
        // is shown.
        return PreferenceHelper.getBoolean2(context, "key_floating_window_open", true) && isUserLoggedIn();
    }

    private boolean isUserLoggedIn() {
        // An unset role counts as 1, so only the is_logged flag decides in that case.
        int lastLoginRole = PreferenceHelper.getInt2(context, "last_logged_role", 1);
        if (lastLoginRole != 1) {
            return false;
        }
        return PreferenceHelper.getBoolean2(context, "is_logged", false);
    }

    private void removeFloatingView() {
        if (floatingView == null) {
            return;
        }
        // Removing a view that never got attached, for example after addView failed, throws, and
        // that error is swallowed; the field is cleared in every case.
        try {
            getWindowManager().removeView(floatingView);
        } catch (Exception ignored) {
            // ignore
        } finally {
            floatingView = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // When the overlay is turned off or the user is logged out, any overlay still on screen is
        // removed and no listener is registered.
        if (!shouldShowFloatingWindow()) {
            removeFloatingView();
            return;
        }
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (telephonyManager == null) {
            return;
        }
        if (callStateListener == null) {
            callStateListener = new CallStateListener();
        }
        // Registered on every broadcast; the listener calls back into this instance's fields.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void setupTouchListener() {
        floatingView = new FloatingView(context);
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            private float touchOffsetX = 0;
            private float touchOffsetY = 0;
            private float maxX = 0;
            private float maxY = 0;
            private float downRawX = 0;
            private float downRawY = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastX = event.getRawX();
                // Window y is measured below the status bar, while raw y is measured from the top
                // of the screen.
                lastY = event.getRawY() - getStatusBarHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // a release without movement counts as a tap
                        if (Math.abs(downRawX - event.getRawX()) < 1 && Math.abs(downRawY - event.getRawY()) < 1) {
                            startSearchActivity(context);
                            removeFloatingView();
                            return true;
                        }
                        // Subtracting the grab offset keeps the finger on the same spot of the
                        // view, e.g. grabbed at (20,10), raw (300,500), status bar 60 gives x=280,
                        // y=430.
                        layoutParams.x = (int) (lastX - touchOffsetX);
                        layoutParams.y = (int) (lastY - touchOffsetY);
                        getWindowManager().updateViewLayout(v, layoutParams);
                        // The offsets and maxima are cleared so the next drag starts from its own
                        // ACTION_DOWN.
                        touchOffsetX = 0; maxX = 0;
                        touchOffsetY = 0; maxY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        maxX = Math.max(event.getX(), maxX);
                        maxY = Math.max(event.getY(), maxY);
                        layoutParams.x = (int) (lastX - touchOffsetX);
                        layoutParams.y = (int) (lastY - touchOffsetY);
                        getWindowManager().updateViewLayout(v, layoutParams);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        maxX = Math.max(event.getX(), maxX);
                        maxY = Math.max(event.getY(), maxY);
                        // View-local grab point, used as the offset for the whole drag.
                        touchOffsetX = event.getX();
                        touchOffsetY = event.getY();
                        downRawX = event.getRawX(); downRawY = event.getRawY();
                        break;
                    default:
                        break;
                }
                // The position is saved on every event, including down, so the next call's overlay
                // opens where this one was left.
                PreferenceHelper.putInt(context, posXKey, layoutParams.x);
                PreferenceHelper.putInt(context, posYKey, layoutParams.y);
                return true;
            }
        });
    }

    /**
     * Set on the first ringing event and cleared only on IDLE, so repeated ringing callbacks in
     * one call build at most one overlay.
     */
    private boolean isHandlingCall = false;

    private void resetHandlingState(String p, String number) {
        isHandlingCall = false;
    }

    private void handleIncomingCall(Context context, String incomingNumber) {
        if (isHandlingCall) {
            return;
        }
        isHandlingCall = true;
        this.incomingNumber = incomingNumber;
        // An empty number leaves the flag set until the call returns to IDLE.
        if (TextUtils.isEmpty(this.incomingNumber)) {
            Logger.errorWithTag("PhoneReceiver", "CALL_STATE_RINGING,incomingNumber is empty");
            return;
        }

        // Any older overlay is removed before the lookup, so a number without stored info also
        // clears it.
        removeFloatingView();
        SharedPreferences phonePref = context.getApplicationContext().getSharedPreferences("phone_data", Context.MODE_PRIVATE);
        long ts = System.currentTimeMillis();
        // The "phone_data" preferences map a phone number to the text shown in the overlay; a
        // missing or empty entry means no overlay.
        phoneInfo = phonePref.getString(this.incomingNumber, null);
        if (TextUtils.isEmpty(phoneInfo)) {
            return;
        }
        // Order matters: the touch listener writes to layoutParams, and the FloatingView
        // constructor reads phoneInfo, which is set above.
        initLayoutParams();
        setupTouchListener();
        addFloatingView();
    }

    private int getStatusBarHeight() {
        int heightPx = 0;
        try {
            // Reads the status bar dimension id through reflection and falls back to Utils when
            // any step fails.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            int x = (Integer) c.getField("status_bar_height").get(obj);
            heightPx = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            heightPx = Utils.getStatusBarHeight(context);
        }
        return heightPx;
    }

    private WindowManager getWindowManager() {
        return (WindowManager) (context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // Android O and later need TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // older releases use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Not focusable, so key input still goes to the windows underneath; shown over the lock
        // screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = Utils.dp2px(context, 170f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A saved position from an earlier drag wins; otherwise the window starts at 25dp by 150dp
        // from the top left.
        layoutParams.x = PreferenceHelper.getInt2(context, posXKey, Utils.dp2px(context, 25f));
        layoutParams.y = PreferenceHelper.getInt2(context, posYKey, Utils.dp2px(context, 150f));
    }

    private void addFloatingView() {
        if (floatingView == null || layoutParams == null) {
            return;
        }
        try {
            getWindowManager().addView(floatingView, layoutParams);
        } catch (WindowManager.BadTokenException e) {
            String errMsg = e.getMessage();
            // Only a permission failure shows a toast; other bad-token failures leave no overlay
            // and give no message. Other exception types are not caught.
            if (errMsg != null && errMsg.contains("permission denied")) {
                Utils.showToast("权限被拒绝！");
            }
        }

    }

    private void startSearchActivity(Context context) {
        Intent intent = new Intent(context, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", PlateSearchFragment.class.getName());
        intent.putExtra("extra_query_text", incomingNumber);
        // Needed because the activity is started from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // Uses the application context instead of the receiver's context; the incoming
                    // number can be empty, and handleIncomingCall handles that case.
                    handleIncomingCall(InitApp.getAppContext(), incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    resetHandlingState("CALL_STATE_IDLE，incomingNumber:", incomingNumber);
                    break;
            }
        }
    }

    public class FloatingView extends FrameLayout {
        public FloatingView(Context context) {
            super(context);

            View contentView = LayoutInflater.from(context).inflate(R.layout.layout_floating, null);
            contentView.findViewById(R.id.close_windows).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeFloatingView();
                }
            });
            TextView infoView = (TextView) contentView.findViewById(R.id.info);
            // The text is fixed when the view is built; a later phoneInfo needs a new
            // FloatingView.
            infoView.setText(phoneInfo);
            addView(contentView);
        }
    }
}
