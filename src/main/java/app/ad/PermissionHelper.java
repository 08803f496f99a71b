/*
 * Places each runtime permission request behind an explanatory dialog before asking the system.
 * Each request method first calls the listener's onResult right away when the permission is
 * already held. Otherwise it builds a BaseDialog whose positive button only dismisses it and whose
 * negative button dismisses it and then calls PermissionUtils.permission(...).request() with the
 * matching callback class. That callback later reports the grant or denial to the same listener.
 * Cancelling the explanatory dialog calls no listener method.
 */
package app.ad;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import app.dialog.BaseDialog;

import com.draveto.auto.R;
import com.draveto.auto.util.PermissionUtils;
import com.draveto.auto.util.TaskListener;

/**
 * Has only static members and is marked abstract, so callers use its methods directly rather than
 * creating instances.
 */
public abstract class PermissionHelper {

    /**
     * The listener may be null, in which case nothing is reported. The activity must be non-null,
     * because it builds the dialog and is checked with isFinishing.
     */
    public static void requestBluetoothPermission(TaskListener listener, Activity activity) {
        if (PermissionUtils.isGranted("BLUETOOTH")) {
            if (listener != null) {
                listener.onResult();
            }
            return;
        }
        BaseDialog baseDialog = new BaseDialog(activity);
        // This flow and the notification flow use inline escaped literals for the message and
        // captions, while the camera, location and storage flows use string resources.
        baseDialog.setMessage("\u9700\u8981\u84dd\u7259\u6743\u9650\u8fde\u63a5\u84dd\u7259\u6253\u5370\u673a\uff0c\u8bf7\u4f60\u6388\u4e88\u6211\u4eec\u84dd\u7259\u6743\u9650");
        baseDialog.getPositiveButton().setText("\u53d6\u6d88");
        baseDialog.getPositiveButton().setOnClickListener(view -> cancelBluetoothClick(baseDialog, view));
        baseDialog.getNegativeButton().setText("\u53bb\u6388\u6743");
        baseDialog.getNegativeButton().setOnClickListener(view -> grantBluetoothClick(baseDialog, listener, view));
        // When the activity is finishing, the dialog is never shown, so no button can fire and the
        // listener is never called.
        if (!activity.isFinishing()) {
            baseDialog.show();
        }
    }

    /**
     * Cancelling only closes the dialog. The listener receives neither onResult nor onProgress, so
     * callers must not wait on it for this case.
     */
    private static void cancelBluetoothClick(BaseDialog baseDialog, View view) {
        baseDialog.dismiss();
    }

    private static void grantBluetoothClick(BaseDialog baseDialog, TaskListener listener, View view) {
        // The dialog is dismissed before the request, so it is not left on screen behind the
        // system permission prompt.
        baseDialog.dismiss();
        PermissionUtils.permission("BLUETOOTH")
                .callback(new BluetoothPermissionCallback(listener))
                .request();
    }

    /**
     * Same flow as the Bluetooth request, but it checks the camera permission group and takes its
     * message and captions from string resources.
     */
    public static void requestCameraPermission(TaskListener listener, Activity activity) {
        if (PermissionUtils.isGranted("android.permission-group.CAMERA")) {
            if (listener != null) {
                listener.onResult();
            }
            return;
        }
        BaseDialog baseDialog = new BaseDialog(activity);
        baseDialog.setMessageRes(R.string.ad_camera);
        baseDialog.getPositiveButton().setText(R.string.ad_cancel_msg);
        baseDialog.getPositiveButton().setOnClickListener(view -> cancelCameraClick(baseDialog, view));
        baseDialog.getNegativeButton().setText(R.string.ad_go_for_grant);
        baseDialog.getNegativeButton().setOnClickListener(view -> grantCameraClick(baseDialog, listener, view));
        if (!activity.isFinishing()) {
            baseDialog.show();
        }
    }

    private static void cancelCameraClick(BaseDialog baseDialog, View view) {
        baseDialog.dismiss();
    }

    private static void grantCameraClick(BaseDialog baseDialog, TaskListener listener, View view) {
        baseDialog.dismiss();
        PermissionUtils.permission("android.permission-group.CAMERA")
                .callback(new CameraPermissionCallback(listener))
                .request();
    }

    /**
     * Same flow as the camera request, except that a denial shows a follow-up dialog instead of
     * calling onProgress.
     */
    public static void requestLocationPermission(TaskListener listener, Activity activity) {
        if (PermissionUtils.isGranted("android.permission-group.LOCATION")) {
            if (listener != null) {
                listener.onResult();
            }
            return;
        }
        BaseDialog baseDialog = new BaseDialog(activity);
        baseDialog.setMessageRes(R.string.ad_location);
        baseDialog.getPositiveButton().setText(R.string.ad_cancel_msg);
        baseDialog.getPositiveButton().setOnClickListener(view -> cancelLocationClick(baseDialog, view));
        baseDialog.getNegativeButton().setText(R.string.ad_go_for_grant);
        // Only the location grant handler receives the activity, because
        // LocationPermissionCallback needs it to show its denial dialog.
        baseDialog.getNegativeButton().setOnClickListener(view -> grantLocationClick(baseDialog, listener, activity, view));
        if (!activity.isFinishing()) {
            baseDialog.show();
        }
    }

    private static void cancelLocationClick(BaseDialog baseDialog, View view) {
        baseDialog.dismiss();
    }

    /**
     * The view parameter is unused; it is there only to fit the OnClickListener lambda.
     */
    private static void grantLocationClick(BaseDialog baseDialog, TaskListener listener, Activity activity, View view) {
        baseDialog.dismiss();
        PermissionUtils.permission("android.permission-group.LOCATION")
                .callback(new LocationPermissionCallback(listener, activity))
                .request();
    }

    public static void requestNotificationPermission(TaskListener listener, Activity activity) {
        // Android versions below API 33 have no runtime notification permission, so the listener
        // gets onResult without any check or dialog.
        if (Build.VERSION.SDK_INT < 33) {
            if (listener != null) {
                listener.onResult();
            }
        } else if (PermissionUtils.isGranted("NOTIFICATION")) {
            if (listener != null) {
                listener.onResult();
            }
        } else {
            BaseDialog baseDialog = new BaseDialog(activity);
            baseDialog.setMessage("\u9700\u8981\u901a\u77e5\u6743\u9650\u624d\u80fd\u6b63\u5e38\u63a5\u6536\u901a\u77e5\u6d88\u606f\uff0c\u8bf7\u6388\u4e88\u901a\u77e5\u6743\u9650");
            baseDialog.getPositiveButton().setText("\u53d6\u6d88");
            baseDialog.getPositiveButton().setOnClickListener(view -> cancelNotificationClick(baseDialog, view));
            baseDialog.getNegativeButton().setText("\u53bb\u6388\u6743");
            baseDialog.getNegativeButton().setOnClickListener(view -> grantNotificationClick(baseDialog, listener, view));
            // The same finishing-activity guard as the other flows; a skipped dialog leaves the
            // listener without any call.
            if (!activity.isFinishing()) {
                baseDialog.show();
            }
        }
    }

    private static void cancelNotificationClick(BaseDialog baseDialog, View view) {
        baseDialog.dismiss();
    }

    private static void grantNotificationClick(BaseDialog baseDialog, TaskListener listener, View view) {
        baseDialog.dismiss();
        PermissionUtils.permission("NOTIFICATION")
                .callback(new NotificationPermissionCallback(listener))
                .request();
    }

    /**
     * Same resource-based flow as the camera request, applied to the storage permission group,
     * with StoragePermissionCallback reporting the outcome.
     */
    public static void requestStoragePermission(TaskListener listener, Activity activity) {
        if (PermissionUtils.isGranted("android.permission-group.STORAGE")) {
            if (listener != null) {
                listener.onResult();
            }
            return;
        }
        BaseDialog baseDialog = new BaseDialog(activity);
        baseDialog.setMessageRes(R.string.ad_storage);
        baseDialog.getPositiveButton().setText(R.string.ad_cancel_msg);
        baseDialog.getPositiveButton().setOnClickListener(view -> cancelStorageClick(baseDialog, view));
        baseDialog.getNegativeButton().setText(R.string.ad_go_for_grant);
        baseDialog.getNegativeButton().setOnClickListener(view -> grantStorageClick(baseDialog, listener, view));
        if (!activity.isFinishing()) {
            baseDialog.show();
        }
    }

    private static void cancelStorageClick(BaseDialog baseDialog, View view) {
        baseDialog.dismiss();
    }

    private static void grantStorageClick(BaseDialog baseDialog, TaskListener listener, View view) {
        baseDialog.dismiss();
        PermissionUtils.permission("android.permission-group.STORAGE")
                .callback(new StoragePermissionCallback(listener))
                .request();
    }
}
