package com.draveto.auto.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.draveto.auto.main.data.model.ContactInfo;
import com.draveto.auto.main.data.model.TaskResult;

import app.callback.ConfirmCallback;
import app.dialog.TaskResultDialog;
import app.network.task.CarOwnerInfoThread;
import app.network.task.CarUpdateTsThread;
import app.prefs.PreferenceHelper;
import app.ui.widget.LoadingDialog;

import java.util.ArrayList;

/**
 * Syncs a phone-to-info table into the "phone_data" preferences. A fetch runs when forced, when
 * nothing was synced before, or when the server timestamp changed and the last sync is over 24
 * hours old.
 */
public class PhoneDataSyncHelper {
    private Activity activity;
    private boolean silent;
    /**
     * Static fields, so at most one check and one fetch run across all instances. Calls made while
     * one is running are dropped.
     */
    private static CarUpdateTsThread checkTask;
    private static CarOwnerInfoThread fetchTask;
    private final SharedPreferences prefs;
    private LoadingDialog progressDialog;

    public PhoneDataSyncHelper(Activity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
        this.prefs = activity.getApplicationContext().getSharedPreferences("phone_data", Context.MODE_PRIVATE);
    }

    private void fetchPhoneData(final long aliasValue) {
        if (fetchTask != null) {
            return;
        }

        fetchTask = new CarOwnerInfoThread(activity, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, Object... args) {
                ArrayList<ContactInfo> phones = (ArrayList<ContactInfo>) args[0];
                fetchTask = null;

                // Dismisses the loading dialog that checkVersion opened, which stays up through
                // the fetch.
                if (!silent) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                }

                if (result.statusCode == 200) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // Replaces the whole table by clearing old entries first. Phone numbers are
                    // the keys, so a duplicate number keeps its last entry.
                    editor.clear();
                    for (ContactInfo phone : phones) {
                        editor.putString(phone.phone, phone.infoText);
                    }
                    System.currentTimeMillis();
                    // commit writes synchronously on the task's callback thread.
                    editor.commit();

                    // Stores the server timestamp and the local sync time in seconds. checkVersion
                    // compares both.
                    PreferenceHelper.putLong(activity, PreferenceHelper.phoneDataUpdateTsAliasKey, aliasValue);
                    PreferenceHelper.putLong(activity, PreferenceHelper.phoneDataUpdateTsKey, System.currentTimeMillis() / 1000);

                    if (!silent) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TaskResultDialog dialog = new TaskResultDialog(activity, "更新成功！");
                                dialog.show();
                            }
                        });
                    }
                } else {
                    if (!silent) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                result.handleStatusCode(activity);
                            }
                        });
                    }
                }
            }
        });

        fetchTask.start();
    }

    public void checkPhoneData() {
        checkVersion(false);
    }

    /**
     * forceFetch skips the timestamp comparison and fetches whenever the check succeeds.
     */
    public void checkVersion(final boolean forceFetch) {
        if (checkTask != null) {
            return;
        }

        if (!silent) {
            progressDialog = new LoadingDialog(activity);
            progressDialog.show();
        }

        checkTask = new CarUpdateTsThread(activity.getApplicationContext(), new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, Object... args) {
                long serverTs = (Long) args[0];
                checkTask = null;

                if (result.statusCode == 200) {
                    if (forceFetch) {
                        fetchPhoneData(serverTs);
                        return;
                    }

                    // A default of 0 means never synced.
                    long aliasTs = PreferenceHelper.getLong2(activity, PreferenceHelper.phoneDataUpdateTsAliasKey, 0);
                    long localTs = PreferenceHelper.getLong2(activity, PreferenceHelper.phoneDataUpdateTsKey, 0);
                    if (localTs == 0) {
                        fetchPhoneData(serverTs);
                    } else {
                        if (aliasTs == serverTs) {
                            // 数据没有更新
                        } else {
                            // Example: localTs 1000 and now 90000 gives delta 89000, which exceeds
                            // 86400, so a fetch runs. At now 80000 nothing happens until a later
                            // check.
                            long curTs = System.currentTimeMillis() / 1000;
                            long deltaTs = curTs - localTs;
                            if (deltaTs > 24 * 60 * 60) { // 上一次同步的时间距今超过24小时
                                fetchPhoneData(serverTs);
                            }
                        }
                    }
                } else {
                    if (!silent) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                result.handleStatusCode(activity);
                            }
                        });
                    }
                }
            }
        });
        checkTask.start();
    }
}
