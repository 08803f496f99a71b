/*
 * Handles the outcome of the location permission request. A grant calls the listener's onResult. A
 * denial never reaches the listener; instead it shows a second two-button dialog on the stored
 * activity, whose negative button opens the app's system detail screen through
 * Utils.openCurrentAppDetail.
 */
package app.ad;

import android.app.Activity;
import android.view.View;

import app.dialog.BaseDialog;

import com.draveto.auto.util.PermissionUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;

class LocationPermissionCallback implements PermissionUtils.PermissionCallback {
    final TaskListener listener;
    /**
     * Needed only on denial, both to build the dialog and to get the application context for the
     * detail screen.
     */
    final Activity activity;

    LocationPermissionCallback(TaskListener taskListener, Activity activity) {
        this.listener = taskListener;
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        if (listener != null) {
            listener.onResult();
        }
    }

    /**
     * Unlike the sibling callbacks, this path does not call listener.onProgress, so the caller
     * gets no signal about the denial.
     */
    @Override // com.draveto.auto.util.PermissionUtils.PermissionCallback
    public void onDenied() {
        BaseDialog baseDialog = new BaseDialog(activity);
        baseDialog.setMessage("\u9700\u8981\u5b9a\u4f4d\u6743\u9650\u624d\u80fd\u4f7f\u7528\u6b64\u529f\u80fd\uff0c\u8bf7\u4f60\u6388\u4e88\u6211\u4eec\u5b9a\u4f4d\u6743\u9650");
        baseDialog.getPositiveButton().setText("\u53d6\u6d88");
        baseDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                baseDialog.dismiss();
            }
        });
        // The negative button carries the action, and the positive button only closes the dialog,
        // matching the button roles used in PermissionHelper.
        baseDialog.getNegativeButton().setText("\u53bb\u8bbe\u7f6e");
        baseDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                baseDialog.dismiss();
                Utils.openCurrentAppDetail(activity.getApplicationContext());
            }
        });
        // A finishing activity gets no dialog, so in that case the denial produces no visible
        // result at all.
        if (!activity.isFinishing()) {
            baseDialog.show();
        }
    }
}
