package com.draveto.auto;

import android.content.Context;

/**
 * Texts for the status codes of a TaskResult, shown when the server sent no desc of its own.
 * Codes below 200 and 208 are set on the client; the rest come from the server.
 */
public abstract class StatusMessages {

    /**
     * context is not read. Unknown codes get a generic text that carries the code, e.g. 999 gives
     * "操作失败（错误码：999）".
     */
    public static String getMessage(Context context, int statusCode) {
        switch (statusCode) {
            case -1:
                return "数据解析失败";
            case 102:
                return "网络连接失败，请检查网络后重试";
            case 200:
                return "操作成功";
            case 208:
                return "json解析失败";
            case 209:
                return "库存不足";
            case 232:
                return "登录已过期，请重新登录";
            case 400:
                return "没有操作权限";
            case 401:
                return "请先上班打卡";
            case 402:
                return "打卡失败";
            case 500:
                return "服务器内部错误";
            case 902:
                return "账户已欠费或已过期";
            default:
                return "操作失败（错误码：" + statusCode + "）";
        }
    }
}
