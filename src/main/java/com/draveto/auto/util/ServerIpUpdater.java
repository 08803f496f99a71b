package com.draveto.auto.util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.main.data.model.TaskResult;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.prefs.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ServerIpUpdater {
    private final List probeUrls = new ArrayList();

    private ServerIpUpdater() {
        probeUrls.add("http://www.baidu.com");
        probeUrls.add("http://www.taobao.com");
        probeUrls.add("http://www.qq.com");
    }

    private void probeUrl(final int index) {
        if (probeUrls == null || probeUrls.size() <= index) {
            return;
        }

        HttpManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String probeUrl = (String)probeUrls.get(index);
                String ret = NetUtils.httpGetText(InitApp.getAppContext(), probeUrl);

                if (!TextUtils.isEmpty(ret)) {
                    Logger.debug("UpdateIpModel,网络可用,开始核实主机状态");
                    checkHost();
                } else {
                    probeUrl(index + 1);
                }
            }
        });
    }

    private void onNoJsonResponse(String url) {
        Logger.debug("UpdateIpModel,接口没有返回json,开始判断网络是否可用");

        boolean ret = NetUtils.isNetworkConnected();
        if (ret) {
            probeUrl(0);
        }
    }

    private static ServerIpUpdater instance;
    public static ServerIpUpdater getInstance() {
        if (instance == null) {
            synchronized (ServerIpUpdater.class) {
                if (instance == null) {
                    instance = new ServerIpUpdater();
                }
            }
        }
        return instance;
    }

    private void updateIp() {
        String domain = PreferenceHelper.getString2(InitApp.getAppContext(), "key_domain_name", "");
        if (TextUtils.isEmpty(domain)) {
            Logger.debug("UpdateIpModel,domain 为null");
            return;
        }
        List params = new ArrayList();
        params.add(new BasicNameValuePair("domain", domain));

        String boss = PreferenceHelper.getString2(InitApp.getAppContext(), "boss_url", ApiPaths.websiteUrl);
        HttpManager.getInstance().newCall(boss + ApiPaths.queryNodeRecordPath, params).
                enqueue(new AbstractTaskCallback() {

                    @Override
                    protected boolean onCallBegin(Call call) {
                        return false;
                    }

                    @Override
                    protected void onSuccess(Call call, TaskResult result) {
                        if (result.isSuccessful()) {
                            JsonParser parser = GsonUtils.getJsonParser();
                            JsonElement element = parser.parse(result.resultJson);
                            JsonObject node = element.getAsJsonObject();
                            if (node == null) {
                                Logger.debug("UpdateIpModel,更新IP接口返回为空");
                                return;
                            }

                            String ip = node.get("ip").getAsString();
                            String port = node.get("port").getAsString();

                            if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
                                Logger.debug("UpdateIpModel,更新IP接口,ip为空");
                                return;
                            }

                            String url = String.format("http://%s:%s", ip, port);
                            PreferenceHelper.putString(InitApp.getAppContext(), "server_url", url);
                            ApiPaths.preServerUrl = url;
                            Logger.debug("UpdateIpModel,更新IP成功");
                        } else {
                            Logger.debug("UpdateIpModel,更新IP接口返回错误");
                        }
                    }

                    @Override
                    protected void onFailure(Call call, Exception e) {

                    }
                });
    }

    /**
     * 核实地址的可访问性
     */
    private void checkHost() {
        HttpManager.getInstance().newCall(ApiPaths.preServerUrl + ApiPaths.backdoorPingPath, null).
                enqueue(new AbstractTaskCallback() {

                    @Override
                    protected boolean onCallBegin(Call call) {
                        return false;
                    }

                    @Override
                    protected void onSuccess(Call call, TaskResult result) {
                        if (!result.isSuccessful()) {
                            // 主机不能正确响应
                            Logger.debug("UpdateIpModel,主机不能正确响应,开始更新IP");
                            updateIp();
                        } else {
                            Logger.debug("UpdateIpModel,主机能正确响应,停止更新IP");
                            // 主机能正确响应
                            // 不做任何操作
                        }
                    }

                    @Override
                    protected void onFailure(Call call, Exception e) {

                    }
                });
    }

    void verifyUrl(final String srcUrl, final String retJson) {
        // 忽略ping接口
        if (Utils.isFastClick() || srcUrl.equals(ApiPaths.preServerUrl + ApiPaths.backdoorPingPath)
                || srcUrl.equals(PreferenceHelper.getString2(InitApp.getAppContext(), "boss_url", ApiPaths.websiteUrl) + ApiPaths.queryNodeRecordPath)) {
            return;
        }
        HttpManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(srcUrl)) {
                    return;
                }

                int pos = srcUrl.indexOf('.');

                if (pos < 1) {
                    return;
                }

                String st = srcUrl.substring(pos - 1, pos);
                try {
                    Integer.valueOf(st);
                    // 判断 不能正常响应的data
                    if (!TextUtils.isEmpty(retJson)) {
                        try {
                            JsonParser jsonParser = GsonUtils.getJsonParser();
                            jsonParser.parse(retJson);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            onNoJsonResponse(srcUrl);
                        }

                    } else {
                        onNoJsonResponse(srcUrl);
                    }
                } catch (NumberFormatException ignore) {
                    //domain, 忽略
                }
            }
        });
    }
}
