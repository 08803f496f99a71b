/*
 * One request, posted as a form to a URL. It runs either synchronously on the caller's thread
 * through execute, or asynchronously through the Dispatcher with enqueue, and each instance may
 * run only once. getResponse posts the parameters, then reads status_code and an optional desc
 * from the JSON reply into a TaskResult. Async runs go through AsyncCall on a pool thread, which
 * posts start, failure and result notices to the main-thread Handler. Both paths register with the
 * dispatcher and unregister in a finally block.
 */
package app.callback;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draveto.auto.ActivityStack;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.Logger;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;
import app.dialog.TaskResultDialog;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


import org.apache.http.NameValuePair;

/**
 * HttpManger的实体请求类，一次网络请求的实体，请求方式有两种：同步和异步
 */

public class RealCall implements Call {

    private HttpManager client;
    private String url;
    /**
     * Form parameters in order, filled from the constructor's list, a single pair, or
     * setParameters.
     */
    private ArrayList parameters = new ArrayList(4);
    private String tag;
    /**
     * 是否被执行
     */
    private boolean executed;
    private boolean canceled;

    private RealCall(HttpManager client, String url, List param) {
        this.client = client;
        this.url = url;
        if (param != null) {
            parameters.addAll(param);
        }
    }

    public static RealCall newCall(HttpManager client, String url, List param) {
        //创建请求
        return new RealCall(client, url, param);
    }

    /**
     * Builds a call whose only parameter is the given pair.
     */
    public static RealCall newCallForPair(HttpManager client, String url, NameValuePair pair) {
        RealCall call = new RealCall(client, url, null);
        call.parameters.add(pair);
        return call;
    }

    private String toLoggable() {
        return (isCanceled() ? "canceled " : "")
                + "call to " + url;
    }

    /**
     * 请求数据
     *
     * @return 请求结果
     */
    private TaskResult getResponse() throws Exception {
        TaskResult.Builder taskBuilder = new TaskResult.Builder();
        taskBuilder.setUrl(url).setStatusCode(-1);
        try {
            String result = NetUtils.postForm(url, parameters);
            taskBuilder.setResultJson(result);
            // An empty or null reply is reported as status 102 and is not parsed.
            if (TextUtils.isEmpty(result)) {
                taskBuilder.setStatusCode(102);
            } else {
                JsonParser parser = GsonUtils.getJsonParser();
                JsonElement element = parser.parse(result);
                JsonObject object = element.getAsJsonObject();
                // The reply must be a JSON object with a numeric status_code. A non-object reply
                // or a missing key throws into the catch below. Example:
                // {"status_code":0,"desc":"ok"} gives status 0 and desc ok.
                taskBuilder.setStatusCode(object.get("status_code").getAsInt());
                if (object.has("desc")) {
                    taskBuilder.setDesc(object.get("desc").getAsString());
                }
            }
            Logger.debug(result);
        } catch (Exception e) {
            taskBuilder.setStatusCode(208).setDesc("json解析失败");
            throw e;
        }
        return taskBuilder.build();
    }

    /**
     * 向后台发送网络请求，在当前线程中同步执行
     *
     * @return 返回的接口响应信息
     */
    @Override
    public TaskResult execute() {
        synchronized (this) {
            // Checked and set under this object's lock, so only the first execute or enqueue on an
            // instance proceeds; any later one throws.
            if (executed) throw new IllegalStateException("Already Executed");
            executed = true;
        }
        //登记到同步请求队列
        try {
            // Registered first so that finishSyncCall in the finally block finds the call;
            // finishing an unregistered call throws AssertionError.
            client.getDispatcher().executed(this);
            TaskResult result = getResponse();
            //唯有非空才能回调解析
            if (result == null) {
                throw new Exception("Request Canceled");
            }
            return result;
        } catch (Exception e) {
            // Checked failures of the request reach the caller unchecked, wrapped once.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        } finally {
            // Runs on both success and failure, so finished calls are removed from the sync queue.
            client.getDispatcher().finishSyncCall(this);
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * 异步方式，加入调度器队列
     *
     * @param callback 用于结果回调的接口
     */
    @Override
    public void enqueue(TaskListener2 callback) {
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already Executed");
            executed = true;
        }
        // The inner AsyncCall reads this call's url and parameters; the dispatcher decides whether
        // it starts now or waits.
        client.getDispatcher().enqueue(new AsyncCall(callback));
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public Call clone() {
        // The copy starts unexecuted, so it can run even after this call has; its parameters are
        // copied into a new list.
        RealCall call = RealCall.newCall(client, url, parameters);
        call.setTag(tag);
        return call;
    }

    /**
     * Replaces all parameters; null leaves the list empty.
     */
    public void setParameters(ArrayList param) {
        parameters.clear();
        if (param != null) {
            parameters.addAll(param);
        }
    }

    /**
     * 异步请求CALL，在线程池中运行
     */
    final class AsyncCall extends NamedRunnable {
        private TaskListener2 callback;
        private AbstractTaskCallback abstractCallback;
        private TaskResultDialog dialog;

        AsyncCall(TaskListener2 callback) {
            // While this call runs, the thread is named "HttpManger " followed by the URL.
            super("HttpManger %s", url);
            this.callback = callback;
            // Listeners that extend AbstractTaskCallback get the begin, success and failure hooks;
            // any other TaskListener2 only gets onTaskStarted and onTaskDone.
            if (callback instanceof AbstractTaskCallback) {
                abstractCallback = (AbstractTaskCallback) callback;
            }
        }

        /**
         * Returns true once it has taken over delivery, either by showing the dialog or by
         * reporting success directly. Returns false, leaving delivery to the caller, unless the
         * result is successful and has a non-empty desc.
         */
        private boolean showResultDialog(final TaskResult result) {
            if (result.isSuccessful() && !TextUtils.isEmpty(result.desc)) {
                Reference<Activity> ref;
                try {
                    Activity topActivity = ActivityStack.getInstance().getTopActivity();
                    ref = new WeakReference<>(topActivity);
                    // With no top activity the dialog cannot be shown, so success is reported
                    // directly.
                    if (ref.get() == null) {
                        notifySuccess(result);
                        return true;
                    }
                    dialog = new TaskResultDialog(ref.get(), result.desc);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifySuccess(result);
                    return true;
                }
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(null);
                Button btn = dialog.getNegativeButton();
                btn.setText("知道了");
                // Success is reported only when the user taps the button, after the dialog is
                // dismissed.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.dismissDialog(dialog);
                        notifySuccess(result);
                    }
                });
                // If the activity is finishing, the dialog is not shown, and the result goes
                // straight to the listener.
                if (ref.get() != null && !ref.get().isFinishing()) {
                    dialog.show();
                } else {
                    notifySuccess(result);
                }
                return true;
            }
            return false;
        }

        /**
         * 回调异常
         *
         * @param e 异常
         */
        private void notifyFailure(final Exception e) {
            // Posted to the main thread; plain TaskListener2 listeners get no failure notice.
            client.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (abstractCallback != null) {
                        abstractCallback.onFailure(RealCall.this, e);
                    }
                }
            });
        }

        /**
         * 在UI线程中投送结果
         */
        private void deliverResult(final TaskResult result) {
            client.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    boolean shown;
                    try {
                        // An exception while building or showing the dialog becomes a failure
                        // notice instead of a success.
                        shown = showResultDialog(result);
                    } catch (Exception e) {
                        notifyFailure(e);
                        return;
                    }
                    if (!shown) {
                        notifySuccess(result);
                    }
                }
            });
        }

        private void notifyStart() {
            client.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (abstractCallback != null) {
                        abstractCallback.onTaskStarted();
                    } else if (callback != null) {
                        callback.onTaskStarted();
                    }
                }
            });
        }

        /**
         * Runs on the main thread, from a posted runnable or the dialog click. Abstract callbacks
         * get onSuccess and then onResult with the raw JSON; plain listeners get onTaskDone with
         * the same JSON.
         */
        private void notifySuccess(final TaskResult result) {
            if (abstractCallback != null) {
                abstractCallback.onSuccess(RealCall.this, result);
                abstractCallback.onResult(result, result.resultJson);
            } else if (callback != null) {
                callback.onTaskDone(result, result.resultJson);
            }
        }

        /**
         * Used for canceled calls in place of a result: abstract callbacks get onCallBegin, and
         * plain listeners get onTaskStarted a second time.
         */
        private void notifyCallBegin() {
            client.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (abstractCallback != null) {
                        abstractCallback.isSilent();
                        abstractCallback.onCallBegin(RealCall.this);
                    } else if (callback != null) {
                        callback.onTaskStarted();
                    }
                }
            });
        }

        /**
         * 通知开始后请求数据：已取消时调用notifyCallBegin，否则把结果投送到UI线程；
         * 请求失败时调用notifyFailure，结束后从调度器中移除
         */
        @Override
        protected void execute() {
            notifyStart();
            // Marks that the outcome has been handed off; a later exception is only logged, so the
            // listener is not told about a failure after already getting a result.
            boolean signalledCallback = false;
            try {
                TaskResult result = getResponse();
                // Cancellation is checked only after the request completes, so a canceled call
                // still performs its network request.
                if (isCanceled()) {
                    signalledCallback = true;
                    notifyCallBegin();
                    return;
                }
                signalledCallback = true;
                //把结果投送到UI线程
                deliverResult(result);
            } catch (Exception e) {
                if (signalledCallback) {
                    Log.i(AsyncCall.class.getName(), "Callback failure for " + toLoggable(), e);
                } else {
                    notifyFailure(e);
                }
            } finally {
                // Always unregisters, which lets the dispatcher start a waiting call.
                client.getDispatcher().finishAsyncCall(this);
            }
        }
    }

    /**
     * A {@link Runnable} with a name baked in.
     * 继承Runnable接口，作为抽象类
     */
    public abstract class NamedRunnable implements Runnable {
        protected final String threadName;

        NamedRunnable(String format, Object... args) {
            // Locale.CHINA fixes the formatting locale; the format "HttpManger %s" with url u
            // gives the name "HttpManger u".
            this.threadName = String.format(Locale.CHINA, format, args);
        }

        @Override
        public final void run() {
            // The pool thread's name is restored afterwards, because the thread is reused for
            // other calls.
            String oldName = Thread.currentThread().getName();
            Thread.currentThread().setName(threadName);
            try {
                execute();
            } finally {
                Thread.currentThread().setName(oldName);
            }
        }

        protected abstract void execute();
    }
}
