/*
 * Wraps a one-time registration with IdentityStore. init stores the registration result in
 * SdkHolder and marks the SDK as initialized. The other methods throw a RuntimeException until
 * init has run, and every call passes the application context rather than the context it was
 * given.
 */
package app.sdk;

import android.content.Context;

import app.identity.IdentityStore;
import app.identity.SdkHolder;

public abstract class Sdk {

    /**
     * 初始化方法
     * @param context 上下文
     */
    public static void init(Context context) {
        SdkHolder.result = IdentityStore.IdentityProvider.INSTANCE.register(context.getApplicationContext());
        SdkHolder.initialized = true;
    }

    /**
     * 判断初始化是否成功
     * @return true（成功）false（失败）
     */
    public static boolean isInitialized() {
        // 如果没有执行过init方法，抛出异常
        if(!SdkHolder.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        // Returns the result of the last init's registration, which can be false even though init
        // ran.
        return SdkHolder.result;
    }

    /**
     * 获取OUID
     * @param context 上下文
     */
    public static String getOuid(Context context) {
        // 如果没有执行过init方法，抛出异常
        if(!SdkHolder.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        String key = "OUID";
        return IdentityStore.IdentityProvider.INSTANCE.getValue(context.getApplicationContext(), key);
    }
}
