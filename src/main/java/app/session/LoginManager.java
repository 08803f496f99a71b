/*
 * Keeps one shared object that asks the server whether the user is logged in and reacts to login
 * events from the EventBus. requestLoginStatus stores the caller's TaskListener, so a later call
 * replaces the listener that earlier requests and events would report to. A confirmed login calls
 * that listener with 1. A negative answer opens the login screen when the caller asks for a
 * redirect, and a non-200 status or a failed request opens it in every case. The object registers
 * with the EventBus when created, and release unregisters it and clears the instance so the next
 * getInstance builds a new one.
 */
package app.session;

import android.content.Context;
import android.content.Intent;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.draveto.auto.ActivityStack;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.LoginActivity;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.Logger;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 登录管理类
 */
public class LoginManager {
    private static LoginManager instance;

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    /**
     * Matched against event codes in msg. While it stays at -1, only an event whose code is -1
     * triggers the switch to the main screen.
     */
    public static int loginRequestCode = -1;
    private Context context;
    private TaskListener listener;

    /**
     * Double-checked creation, so only the context passed on the first call is kept. Later
     * callers' contexts are ignored until release clears the instance.
     */
    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager(context);
                }
            }
        }
        return instance;
    }

    private LoginManager(Context context) {
        this.context = context;
        register();
    }

    private void startLoginActivity(int requestCode) {
        Utils.showToast("请先登录!");
        // An implicit intent by action string, started with NEW_TASK so it can be launched from a
        // context that is not an Activity. The request code travels as the login_type extra.
        Intent intent = new Intent("com.draveto.auto.login");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("login_type", requestCode);
        context.startActivity(intent);
    }

    public void checkLogin(int requestCode, TaskListener listener) {
        requestLoginStatus(requestCode, listener, true);
    }

    /**
     * 检查登录状态
     * @param needRedirect 登录失败的时候 是否需要跳转到登录界面
     */
    public void requestLoginStatus(int requestCode, TaskListener listener, boolean needRedirect) {
        this.listener = listener;
        String url = ApiPaths.preServerUrl + "/is_login/";
        Call call = HttpManager.getInstance().newCall(url, null);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected void onSuccess(Call call, TaskResult entity) {
                int statusCode = entity.statusCode;
                Logger.debug("is_login:" + statusCode);
                // Only a 200 response is parsed. A missing is_login field or a value other than 1
                // never reaches the listener.
                if (statusCode == 200) {
                    JsonElement recordElement = GsonUtils.getJsonParser().parse(entity.resultJson);
                    JsonObject rootObj= recordElement.getAsJsonObject();
                    if (rootObj != null) {
                        JsonElement isLoginEle = rootObj.get("is_login");
                        if (isLoginEle != null) {
                            int isLogin = isLoginEle.getAsInt();
                            if (isLogin == 1) {
                                if (LoginManager.this.listener != null) {
                                    LoginManager.this.listener.onResult(isLogin);
                                }
                            } else {
                                //isLogin != 1
                                if (needRedirect) {
                                    startLoginActivity(requestCode);
                                }
                            }
                        }
                    }
                } else {
                    //status code is not 200
                    startLoginActivity(requestCode);
                }
            }

            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onFailure(Call call, Exception e) {
                //request failed
                startLoginActivity(requestCode);
            }
        });
    }

    public void release() {
        unregister();
        instance = null;
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Codes 111 and 222 are passed to the most recent listener, and 500 closes the login screen.
     * Any other code opens the main screen only if it equals loginRequestCode, then closes the
     * login screen and releases this object, unregistering it from within its own event handler.
     */
    @Subscribe
    public void msg(MsgEvent msgEvent) {
        int what = msgEvent.getWhat();
        switch (what) {
            case 111:
            case 222:
                if (listener != null) {
                    listener.onResult(what);
                }
                break;
            case 500:
                ActivityStack.getInstance().finishActivity(LoginActivity.class);
                break;
            default:
                if (what == LoginManager.loginRequestCode) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    ActivityStack.getInstance().finishActivity(LoginActivity.class);
                    release();
                }
                break;
        }
    }
}
