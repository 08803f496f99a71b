/*
 * On process start it records the singleton and reloads the saved server address and chain id into
 * ApiPaths and AppConstants, keeping their defaults when nothing is saved. It also builds the
 * device description string from the model, OS release, package name and version. The WeChat API
 * object is created lazily and only once, either by initialize or on first use through getWxApi.
 */
package com.draveto.auto;

import android.content.Context;
import android.os.Build;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.prefs.PreferenceHelper;

/**
 * The application class named in the manifest. It keeps the process-wide instance for the static
 * accessors and restores the shop server address saved at the last login.
 */
public class InitApp extends BaseApplication {
    private static InitApp instance;
    private static IWXAPI wxApi;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so anything the superclass reaches through the static
        // accessors already finds the instance.
        instance = this;
        super.onCreate();
        // The login screens save the chosen shop server under "server_url"; without this every
        // cold start would talk to the built-in default until the next login.
        ApiPaths.preServerUrl = PreferenceHelper.getString2(this, "server_url", ApiPaths.preServerUrl);
        // The chain id saved at login is restored the same way, keeping the current value when
        // none is saved.
        AppConstants.currentChainId = PreferenceHelper.getLong2(this, "chain_id", AppConstants.currentChainId);
        String versionName = "";
        // If the package lookup fails, the version part of deviceInfo is left empty rather than
        // aborting startup.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignore) {
        }
        // Four comma-separated parts: device model, OS release, package name, version name.
        AppConstants.deviceInfo = Build.MODEL + "," + Build.VERSION.RELEASE + "," + getPackageName() + "," + versionName;
    }

    public static InitApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // getAppContext and getContext return the same thing, and both need onCreate to have run
        // first.
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * Registers the app with WeChat so that share requests can be sent. Called once the main
     * screen starts.
     */
    public static void initialize() {
        // Creates and registers only once; later calls change nothing.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(getAppContext(), AppConstants.wxAppId, true);
            wxApi.registerApp(AppConstants.wxAppId);
        }
    }

    public static IWXAPI getWxApi() {
        // Lets callers use the API before the main screen has called initialize.
        if (wxApi == null) {
            initialize();
        }
        return wxApi;
    }
}
