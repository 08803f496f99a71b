package com.draveto.auto.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draveto.auto.ActivityStack;
import com.draveto.auto.R;
import com.draveto.auto.business.data.thread.CheckAndroidVersionThread;
import com.draveto.auto.main.data.model.AppVersion;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.receiver.UpdateReceiver;
import com.draveto.auto.service.DownloadEntry;
import com.draveto.auto.service.DownloadService;
import com.draveto.auto.service.IDownloadService;

import app.callback.ConfirmCallback;
import app.dialog.BaseDialog;
import app.dialog.TaskResultDialog;

/**
 * Checks for a newer app version on a background thread and shows the result as a dialog.
 * Downloads go through the bound download service, so bindDownloadService must run before the user
 * taps update.
 */
public class AppUpdateHelper {
    private Activity activity;
    private boolean silent;
    private IDownloadService downloadService = null;
    private CheckAndroidVersionThread checkTask;

    public AppUpdateHelper(Activity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
    }

    /**
     * Binds with the application context, so unbindDownloadService must pass the same
     * serviceConnection object.
     */
    public void bindDownloadService() {
        DownloadService.startAndBind(activity.getApplicationContext(), serviceConnection);
    }

    public void unbindDownloadService() {
        DownloadService.unbind(activity.getApplicationContext(), serviceConnection);
    }

    /**
     * Only one check runs at a time. A call made while checkTask is set is dropped.
     */
    public void checkUpdate() {
        if (checkTask != null) {
            return;
        }

        checkTask = new CheckAndroidVersionThread(activity.getApplicationContext(), new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, Object... args) {
                // args[0] is the result kind: 0 means already latest and 1 means a newer version
                // exists. args[1] is the version info. Any other kind shows nothing.
                final int kind = (Integer) args[0];
                final AppVersion version = (AppVersion)args[1];
                // Cleared before posting to the UI thread, so a new check can start as soon as
                // this result arrives.
                checkTask = null;

                // The callback arrives off the main thread, and dialogs must be shown on it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.statusCode == 200) {
                            if (kind == 0) { // 当前版本是最新版本
                                // A silent check shows only the update dialog. It suppresses the
                                // "latest version" notice and error handling.
                                if (!silent) {
                                    BaseDialog dialog = new TaskResultDialog(activity, R.string.is_latest_version);
                                    if (!activity.isFinishing()) {
                                        dialog.show(); // 主线程调用
                                    }
                                }
                            } else if (kind == 1) { // 更新版本
                                UpdateDialog dialog = new UpdateDialog(activity, version);
                                if (!activity.isFinishing()) {
                                    dialog.show();
                                }
                            }
                        } else if (!silent) {
                            result.handleStatusCode(activity);
                        }
                    }
                });
            }
        });

        checkTask.start();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Null until connected and again after disconnection. startDownload tests for null
            // before any remote call.
            downloadService = IDownloadService.DownloadServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    /**
     * Update prompt. With forceUpdate == 1 it has no cancel button, and Back finishes every
     * activity in the stack instead of closing the dialog.
     */
    private class UpdateDialog extends Dialog implements View.OnClickListener {
        private final AppVersion updateInfo;

        private final Button updateButton;

        public UpdateDialog(Context context, AppVersion va) {
            super(context, R.style.requestWindow);
            setContentView(R.layout.dialog_version_update2);
            setCanceledOnTouchOutside(false);

            updateInfo = va;

            TextView verNameTV = findViewById(R.id.tv_version);
            verNameTV.setText(va.getVersionName());
            TextView sizeTV = findViewById(R.id.tv_file_size);
            sizeTV.setText(Utils.formatFileSize(va.size));
            TextView updateMsgTV = findViewById(R.id.tv_message);
            updateMsgTV.setText(va.description);
            View cancelButton = findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(this);
            updateButton = (Button)findViewById(R.id.btn_ok);
            updateButton.setOnClickListener(this);

            if (va.forceUpdate == 1) {
                // 强制升级
                cancelButton.setVisibility(View.GONE);
                setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Consumes Back so a forced update cannot be dismissed. Other keys keep
                        // their default handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            ActivityStack.getInstance().finishAll();
                            return true;
                        }
                        return false;
                    }
                });
            }
        }

        private void startDownload()  {
            DownloadEntry entry = updateInfo.toDownloadEntry();
            if (entry.state == 4) {
                // 如果已经下载好了，就直接开始安装
                Utils.installUpdate(activity, entry.localPath);
                return;
            } else {
                try {
                    if (downloadService != null) {
                        entry.id = downloadService.enqueue(entry, null);
                        // The version info is flattened into a byte array so UpdateReceiver can
                        // rebuild it from the "extra_data" extra.
                        Parcel parcel = Parcel.obtain();
                        updateInfo.writeToParcel(parcel);
                        parcel.setDataPosition(0);

                        Intent intent = new Intent(activity.getApplicationContext(), UpdateReceiver.class);
                        intent.putExtra("extra_data", parcel.marshall());

                        // Request code 0 with FLAG_UPDATE_CURRENT means a later update replaces
                        // the extras of any matching pending intent. Recent Android versions
                        // require an explicit mutability flag.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        downloadService.scheduleDownload(entry, true, updateInfo.getVersionName(), pendingIntent);
                        downloadService.enqueueWithIntent(entry, pendingIntent);
                        Utils.showMessage(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.app_update_tip, updateInfo.getVersionName()));
                    } else
                        Utils.showToast("下载失败，请稍后重试！");
                } catch (RemoteException e) {
                    Logger.errorWithTag("update failed", e.getMessage());
                }
            }
            // A forced update keeps the dialog open after the download starts, so the user cannot
            // return to the app. The install path returns earlier, so the dialog stays open there
            // as well.
            if (updateInfo.forceUpdate == 0)
                dismiss();
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            int id = v.getId();
            if (id == R.id.btn_cancel) {
                dismiss();
            } else if (id == R.id.btn_ok) {
                startDownload();
            }
        }
    }
}
