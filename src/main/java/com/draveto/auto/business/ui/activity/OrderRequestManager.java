/*
 * Lazily created singleton that sends the car-wash queue requests: create, change plate number,
 * fetch the list, move to last, postpone and cancel. Each method builds its URL with
 * NetUtils.buildCarwashingUrl from an ApiPaths entry. It then posts name-value parameters through
 * HttpManager and enqueues an AbstractTaskCallback. Every callback passes its result to the
 * TaskListener as a one-element TaskResult array. A reply goes through as received, and onFailure
 * is turned into TaskResult(208, ""). A null listener is allowed and means the result is dropped.
 * The manager keeps no state of its own apart from the singleton reference.
 */
package com.draveto.auto.business.ui.activity;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.TaskListener;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;

public class OrderRequestManager {

    /**
     * Created by getInstance and set back to null by release.
     */
    private static OrderRequestManager instance;

    private OrderRequestManager() {
    }

    /**
     * The next getInstance call creates a fresh manager. No other state is kept here, so nothing
     * else is reset.
     */
    public static void release() {
        instance = null;
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static OrderRequestManager getInstance() {
        if (instance == null) {
            synchronized (OrderRequestManager.class) {
                if (instance == null) {
                    instance = new OrderRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * The listener gets a one-element TaskResult array: the reply from onSuccess, or from
     * onFailure (a reply that could not be read) a 208 result.
     */
    public void createOrder(String plateNumber, final TaskListener listener) {
        // Sends the plate number as plate_num.
        String url = NetUtils.buildCarwashingUrl(ApiPaths.createQueuePath);
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("plate_num", plateNumber));
        Call call = HttpManager.getInstance().newCall(url, params);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {

                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult taskResult) {
                if (listener != null) {
                    listener.onResult(new TaskResult[]{taskResult});
                }
            }

            @Override
            protected void onFailure(Call call, Exception exception) {
                if (listener != null) {
                    // A failure is reported with code 208, so a listener cannot tell a failed call
                    // from a server reply that also carries 208 by the code alone.
                    listener.onResult(new TaskResult[]{new TaskResult(208, "")});
                }
            }
        });
    }

    /**
     * Sends both num and plate_num, with the same callback handling as createOrder.
     */
    public void modifyPlateNumber(String num, String plateNumber, final TaskListener listener) {
        String url = NetUtils.buildCarwashingUrl(ApiPaths.editQueuePlateNumPath);
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("num", num));
        params.add(new BasicNameValuePair("plate_num", plateNumber));
        Call call = HttpManager.getInstance().newCall(url, params);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {

                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult taskResult) {
                if (listener != null) {
                    listener.onResult(new TaskResult[]{taskResult});
                }
            }

            @Override
            protected void onFailure(Call call, Exception exception) {
                if (listener != null) {
                    listener.onResult(new TaskResult[]{new TaskResult(208, "")});
                }
            }
        });
    }

    public void fetch(int status, final TaskListener listener) {
        String url = NetUtils.buildCarwashingUrl(ApiPaths.queryQueueListPath);
        ArrayList params = new ArrayList<>();
        // The int status is sent as its decimal text under "finished"; for example, 1 is sent as
        // "1".
        params.add(new BasicNameValuePair("finished", status + ""));
        Call call = HttpManager.getInstance().newCall(url, params);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {

                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult taskResult) {
                if (listener != null) {
                    listener.onResult(new TaskResult[]{taskResult});
                }
            }

            @Override
            protected void onFailure(Call call, Exception exception) {
                if (listener != null) {
                    listener.onResult(new TaskResult[]{new TaskResult(208, "")});
                }
            }
        });
    }

    /**
     * Sends num alone to the move-to-last path.
     */
    public void moveToLast(String num, final TaskListener listener) {
        String url = NetUtils.buildCarwashingUrl(ApiPaths.moveQueueToLastPath);
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("num", num));
        Call call = HttpManager.getInstance().newCall(url, params);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {

                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult taskResult) {
                if (listener != null) {
                    listener.onResult(new TaskResult[]{taskResult});
                }
            }

            @Override
            protected void onFailure(Call call, Exception exception) {
                if (listener != null) {
                    listener.onResult(new TaskResult[]{new TaskResult(208, "")});
                }
            }
        });
    }

    /**
     * Sends num alone to the postpone path, with the same result handling as moveToLast.
     */
    public void postpone(String num, final TaskListener listener) {
        String url = NetUtils.buildCarwashingUrl(ApiPaths.postponeQueuePath);
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("num", num));
        Call call = HttpManager.getInstance().newCall(url, params);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {

                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult taskResult) {
                if (listener != null) {
                    listener.onResult(new TaskResult[]{taskResult});
                }
            }

            @Override
            protected void onFailure(Call call, Exception exception) {
                if (listener != null) {
                    listener.onResult(new TaskResult[]{new TaskResult(208, "")});
                }
            }
        });
    }

    /**
     * Sends num alone to the remove-from-queue path.
     */
    public void cancelQueue(String num, final TaskListener listener) {
        String url = NetUtils.buildCarwashingUrl(ApiPaths.removeQueuePath);
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("num", num));
        Call call = HttpManager.getInstance().newCall(url, params);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {

                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult taskResult) {
                if (listener != null) {
                    listener.onResult(new TaskResult[]{taskResult});
                }
            }

            @Override
            protected void onFailure(Call call, Exception exception) {
                if (listener != null) {
                    listener.onResult(new TaskResult[]{new TaskResult(208, "")});
                }
            }
        });
    }
}
