/*
 * Runs a background fetch of counts or of the version-log time and writes the result into the
 * given views. Each fetch callback clears its loading flag on the task's side and posts the view
 * changes with runOnUiThread. A failed status goes to TaskResult.handleStatusCode. Read points
 * compare the server time with two stored timestamps and then store the server time as the latest
 * update.
 */
package com.draveto.auto.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.network.task.VersionLogInfoThread;
import app.prefs.PreferenceHelper;
import app.task3.TaskCountFetcher;
import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import model.ReadStats;

/**
 * Wraps an Activity to refresh badge counts and read-point views from background tasks, with at
 * most one of each kind of load in flight at a time.
 */
public class ViewStatusHelper {
    /**
     * Both flags are volatile because they are set on the calling thread and cleared from the task
     * callbacks.
     */
    private volatile boolean statsLoading = false;
    private volatile boolean helpLoading = false;
    private Activity activity;

    public ViewStatusHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * targetView follows the total count, and each TextView shows one indexed count. With no
     * TextViews only targetView changes.
     */
    private void updateStatsViews(final View targetView, final TextView... views) {
        // A load with no views never sets the flag, so it cannot block later requests.
        if (statsLoading) {
            // 如果有任务在load中， 那么忽略这次要求
            return;
        }

        // 没有要更新的view时不设置加载标志
        if (views.length > 0) {
            statsLoading = true;
        }

        // The fetcher gets the application context. The callback still uses the activity for the
        // UI thread and for status handling.
        TaskCountFetcher fetcher = new TaskCountFetcher(activity.getApplicationContext(), new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void handleResult(final TaskResult taskResult, Object... extras) {
                // extras[0] is expected to be a ReadStats; it is cast before the status code is
                // checked.
                final ReadStats stats = (ReadStats) extras[0];

                if (views.length > 0) {
                    // The flag is cleared on the task's thread before the UI update is posted, so
                    // a new request may start before the views are written.
                    statsLoading = false;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // task执行成功
                        if (taskResult.statusCode == 200) {
                            // INVISIBLE rather than GONE keeps the target's layout space when the
                            // total is zero.
                            targetView.setVisibility(stats.getTotalCount() == 0 ? View.INVISIBLE : View.VISIBLE);
                            for (int i = 0; i < views.length; i++) {
                                // The view at index i shows stats.getCount(i), so the order of the
                                // views passed in decides which count each one shows.
                                views[i].setText(String.valueOf(stats.getCount(i)));
                            }
                            return;
                        }

                        // 任务执行失败
                        taskResult.handleStatusCode(activity);
                    }
                });
            }
        });
        fetcher.start();
    }

    /**
     * Shows or hides each view as a read point. Views tagged with the help text follow a
     * preference instead.
     */
    private void updateReadPointViews(final View... views) {
        // A refresh that arrives while one is running is ignored, as for the counts.
        if (helpLoading) {
            return;
        }

        // 没有要更新的view时不设置加载标志
        if (views.length > 0) {
            helpLoading = true;
        }

        VersionLogInfoThread t = new VersionLogInfoThread(activity.getApplicationContext(), new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void handleResult(final TaskResult taskResult, Object... extras) {
                // The server value is multiplied by 1000 to compare with stored timestamps, e.g.
                // 1700000000 becomes 1700000000000.
                final long serverTimeStamp = ((Long) extras[0]) * 1000;

                if (views.length > 0) {
                    helpLoading = false;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (taskResult.statusCode == 200) {
                            // Both timestamps default to 0. On first use any positive server time
                            // shows the point, for example server 1700000000000 against update 0
                            // and read 0.
                            long updateTimeStamp = PreferenceHelper.getLong2(activity,
                                    PreferenceHelper.versionLogUpdateTsKey, 0L);
                            long readTimeStamp = PreferenceHelper.getLong2(activity,
                                    PreferenceHelper.versionLogCheckTsKey, 0L);
                            // Example: update 1000, read 1500 and server 1500 hide the point,
                            // because the server time is not greater than read; server 2000 shows
                            // it. After each success update equals the server time, so an
                            // unchanged server time still passes the first test and only the read
                            // timestamp decides.
                            for (View view : views) {
                                // 服务器时间比上次更新和上次查看都新时显示小红点
                                if (serverTimeStamp >= updateTimeStamp && serverTimeStamp > readTimeStamp) {
                                    view.setVisibility(View.VISIBLE);
                                } else {
                                    view.setVisibility(View.INVISIBLE);
                                }

                                // A view tagged with the str_help text ignores the timestamp
                                // result and follows the show_help_readpoint preference, which
                                // defaults to true.
                                Object tag = view.getTag();
                                // The tag is compared by its toString text against the str_help
                                // string resource.
                                if (tag != null && InitApp.getAppContext().getString(R.string.str_help)
                                        .equals(tag.toString())) {
                                    boolean showHelper = PreferenceHelper.getBoolean2(activity,
                                            "show_help_readpoint", true);
                                    if (showHelper) {
                                        view.setVisibility(View.VISIBLE);
                                    } else {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                            // Storing the server time here means the next refresh compares against
                            // it as the last update.
                            PreferenceHelper.putLong(activity, PreferenceHelper.versionLogUpdateTsKey,
                                    serverTimeStamp);
                        } else {
                            // A failure leaves both the views and the stored update timestamp
                            // unchanged.
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        });
        t.start();
    }

    /**
     * 更新小红点
     */
    public void refreshReadPoint(View... views) {
        // With no views, nothing visible changes, but a successful load still stores the server
        // time as the update timestamp.
        updateReadPointViews(views);
    }

    /**
     * views的顺序对应加载成功后stats的下标位置
     */
    public void refreshStats(View targetView, TextView... views) {
        // With no TextViews, the fetch still sets the visibility of targetView from the total.
        updateStatsViews(targetView, views);
    }
}
