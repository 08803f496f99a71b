/*
 * Checks and requests runtime permissions, given either as manifest names or as group names that
 * expand maps to concrete permissions for the running API level. permission builds a request,
 * callback attaches the answer handler, and request either answers at once or asks on the top
 * activity and parks itself in the static pending slot. BaseActivity must forward the result to
 * onRequestPermissionsResult. The overlay permission uses a separate static slot that is settled
 * on the next onResume. Each slot holds one request, so a newer request replaces an older one
 * whose callback then never runs.
 */
package com.draveto.auto.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.draveto.auto.ActivityStack;
import com.draveto.auto.InitApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission checks and requests by permission or by group name ("CAMERA",
 * "android.permission-group.CAMERA", "LOCATION", "STORAGE", "BLUETOOTH", "NOTIFICATION",
 * "CALL_LOG"). A request is made on the top activity of ActivityStack; BaseActivity hands the
 * answer back through onRequestPermissionsResult and onResume.
 */
public class PermissionUtils {
    /**
     * Results that carry any other request code are left to the activity.
     */
    private static final int REQUEST_CODE = 0x5045;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Only one runtime request can wait for its answer. A second request before the answer
     * overwrites this slot, and the first callback is never called.
     */
    private static PermissionUtils pending;
    private static PermissionCallback pendingOverlay;

    private final String[] permissions;
    private PermissionCallback callback;

    private PermissionUtils(String[] permissions) {
        this.permissions = permissions;
    }

    public static PermissionUtils permission(String... permissionsOrGroups) {
        // Names are expanded once, here. The instance then keeps only concrete manifest
        // permissions.
        return new PermissionUtils(expand(permissionsOrGroups));
    }

    public PermissionUtils callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        // When everything is already granted, the callback runs at once on the calling thread and
        // no dialog appears. An empty expansion, such as "NOTIFICATION" below API 33, always
        // counts as granted.
        if (isGranted(permissions)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        Activity activity = ActivityStack.getInstance().getTopActivity();
        // With no activity to ask from, the request is denied without asking.
        if (activity == null) {
            if (callback != null) {
                callback.onDenied();
            }
            return;
        }
        // pending is set before the dialog opens so that the result can find this request.
        pending = this;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /** Called by BaseActivity; true when the answer belonged to a request made here. */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return false;
        }
        PermissionUtils request = pending;
        // The slot is cleared before the callback runs, so a callback that starts a new request
        // keeps its own entry.
        pending = null;
        if (request.callback != null) {
            // Grant state is read again from the system rather than from grantResults, and every
            // permission must be granted. For example, "LOCATION" with only coarse location
            // allowed reports onDenied.
            if (isGranted(request.permissions)) {
                request.callback.onGranted();
            } else {
                request.callback.onDenied();
            }
        }
        return true;
    }

    /**
     * Group names work here as well. No arguments return true.
     */
    public static boolean isGranted(String... permissionsOrGroups) {
        Context context = InitApp.getAppContext();
        for (String permission : expand(permissionsOrGroups)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDrawOverlaysGranted() {
        // Below API 23 the permission is treated as always granted.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(InitApp.getAppContext());
    }

    /**
     * Opens the system page for drawing over other apps; the callback runs when the user comes
     * back to one of the app's screens.
     */
    public static void requestDrawOverlays(PermissionCallback callback) {
        if (isDrawOverlaysGranted()) {
            // callback is invoked without a null check, so it must not be null here.
            callback.onGranted();
            return;
        }
        Context context = InitApp.getAppContext();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // The page is started from the application context, not an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The callback is stored before the settings page opens, so returning to any of the app's
        // screens settles it.
        pendingOverlay = callback;
        context.startActivity(intent);
    }

    /** Called by BaseActivity.onResume to finish a pending overlay request. */
    public static void onResume() {
        if (pendingOverlay != null) {
            PermissionCallback callback = pendingOverlay;
            // The slot is cleared before the callback, so a callback that asks again keeps the new
            // entry.
            pendingOverlay = null;
            if (isDrawOverlaysGranted()) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }

    /**
     * Strips the group prefix and maps known group names, so "android.permission-group.CAMERA" and
     * "CAMERA" both give the camera permission. Duplicates are not removed: "LOCATION" plus
     * "BLUETOOTH" below API 31 lists fine location twice.
     */
    private static String[] expand(String[] permissionsOrGroups) {
        List<String> result = new ArrayList<>();
        for (String name : permissionsOrGroups) {
            String group = name.startsWith("android.permission-group.")
                    ? name.substring("android.permission-group.".length()) : name;
            switch (group) {
                case "CAMERA":
                    result.add(Manifest.permission.CAMERA);
                    break;
                case "LOCATION":
                    result.addAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION));
                    break;
                case "STORAGE":
                    if (Build.VERSION.SDK_INT >= 33) {
                        result.add(Manifest.permission.READ_MEDIA_IMAGES);
                    } else {
                        result.addAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    }
                    break;
                case "BLUETOOTH":
                    if (Build.VERSION.SDK_INT >= 31) {
                        result.addAll(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT));
                    } else {
                        // Below API 31, Bluetooth scanning is covered by the fine location
                        // permission.
                        result.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    break;
                case "NOTIFICATION":
                    if (Build.VERSION.SDK_INT >= 33) {
                        result.add(Manifest.permission.POST_NOTIFICATIONS);
                    }
                    break;
                case "CALL_LOG":
                    result.add(Manifest.permission.READ_CALL_LOG);
                    break;
                default:
                    // Unknown names are passed through as given, including any prefix, so a plain
                    // manifest permission name works unchanged.
                    result.add(name);
                    break;
            }
        }
        return result.toArray(new String[0]);
    }
}
