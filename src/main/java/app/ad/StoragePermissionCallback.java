/*
 * Passes the outcome of the storage permission request to a TaskListener: a grant calls onResult,
 * a denial calls onProgress with null, and a null listener turns both into no-ops.
 */
package app.ad;

import com.draveto.auto.util.PermissionUtils;
import com.draveto.auto.util.TaskListener;

class StoragePermissionCallback implements PermissionUtils.PermissionCallback {
    final TaskListener listener;

    StoragePermissionCallback(TaskListener taskListener) {
        this.listener = taskListener;
    }

    @Override
    public void onGranted() {
        if (listener != null) {
            listener.onResult();
        }
    }

    @Override
    public void onDenied() {
        if (listener != null) {
            listener.onProgress(null);
        }
    }
}
