/*
 * Fetches a promotional activity from the server at most once per local day, caches its JSON and
 * load time in preferences, and decides whether the current employee should see it. checkAndLoad
 * is the entry point: before today's midnight it calls loadAd, which stores the response and
 * preloads the picture; otherwise it parses the cache in sendToMainActivity and posts a sticky
 * ActivityEvent when isShowable passes. showAdDialog, statisticsActivityTime and statisticsClick
 * then use the in-memory activityInfo, falling back to the cached copy. Shown activities are
 * appended to a preference string of employee:activity pairs so that isShowable can refuse a pair
 * already recorded.
 */
package app.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.dialog.ActivityInfoDialog;
import app.prefs.PreferenceHelper;

import com.bumptech.glide.Glide;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.ActivityInfo;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import org.apache.http.message.BasicNameValuePair;

public class AdInfoModel  {
    private final static String TAG = "GetAdInfoModel";
    private static AdInfoModel Instance;
    /**
     * Last activity parsed by sendToMainActivity; the dialog and statistics methods prefer it over
     * re-parsing the cache, and it stays null until that method parses one.
     */
    private ActivityInfo.Activity_infoEntity activityInfo;

    /**
     * 已加载服务器广告数据
     */
    public static final String KEY_LOAD_AD = "KEY_LOAD_AD";
    /**
     * 缓存广告数据
     */
    public static final String KEY_ACTIVITYINFO = "KEY_ACTIVITYINFO";
    /**
     * 用户已经显示的广告
     */
    private static final String KEY_EMPLOYEE_IS_SHOWAD = "KEY_EMPLOYEE_IS_SHOWAD";

    private AdInfoModel() {
    }


    /**
     * Returns the raw JSON written by loadAd, or an empty string when nothing has been cached yet.
     */
    private String loadCachedActivityJson() {
        return PreferenceHelper.getString2(InitApp.getAppContext(), KEY_ACTIVITYINFO, "");
    }

    /**
     * Lazily creates the single shared instance; the second null check inside the lock keeps two
     * threads that both saw null from each creating one.
     */
    public static AdInfoModel getInstance() {
        if (Instance == null) {
            synchronized (AdInfoModel.class) {
                if (Instance == null) {
                    Instance = new AdInfoModel();
                }
            }
        }
        return Instance;
    }

    /**
     * 记录当前用户是否显示过广告
     */
    private String getShownRecord() {
        return PreferenceHelper.getString2(InitApp.getAppContext(), KEY_EMPLOYEE_IS_SHOWAD, "");
    }

    /**
     * 获得当前日期的0点时间
     *
     * @return 当天0点的毫秒值
     */
    private static long todayStartMillis() {
        // Clears hour, minute, second and millisecond of the current local time, so a call at
        // 15:42:10.500 returns that same day's 00:00:00.000 in milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private void loadAd() {
        Logger.debugWithTag(TAG, "ad loadAdAction");
        // The server base falls back to ApiPaths.websiteUrl; without a stored domain name there is
        // nothing to query, so no request is sent.
        String bossUrl = PreferenceHelper.getString2(InitApp.getAppContext(), "boss_url", ApiPaths.websiteUrl);
        String domainName = PreferenceHelper.getString2(InitApp.getAppContext(), "key_domain_name", "");
        if (TextUtils.isEmpty(domainName)) {
            return;
        }
        String url = bossUrl + ApiPaths.queryActivityInfoPath;
        ArrayList args = new ArrayList();
        args.add(new BasicNameValuePair("domain_name", domainName));
        Call call = HttpManager.getInstance().newCall(url, args);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult tr) {
                // Only a successful result is cached; if Gson yields null, nothing is cached or
                // timestamped, so the next checkAndLoad fetches again.
                if (tr.isSuccessful()) {
                    String result = tr.resultJson;
                    ActivityInfo info = GsonUtils.getGson().fromJson(result, ActivityInfo.class);
                    if (info == null) {
                        return;
                    }
                    ActivityInfo.Activity_infoEntity act = info.getActivity_info();
                    PreferenceHelper.putString(InitApp.getAppContext(), AdInfoModel.KEY_ACTIVITYINFO, result);// 将数据缓存
                    // Storing the current time makes checkAndLoad use the cache until the next
                    // local midnight; a load at 09:00 is newer than today's 00:00, so later calls
                    // that day skip the network.
                    PreferenceHelper.putLong(InitApp.getAppContext(), AdInfoModel.KEY_LOAD_AD, System.currentTimeMillis());// 数据按天缓存
                    if (act != null) {
                        // Glide's submit downloads the picture in the background without a target
                        // view, so the dialog can later get it from Glide's cache.
                        Glide.with(InitApp.getAppContext()).load(act.getPicture_url()).submit();
                    }
                    Logger.debugWithTag(TAG, "loadAd save success");
                }
            }

            @Override
            protected void onFailure(Call call, Exception ex) {
            }
        });
    }

    /**
     * 将显示过的广告id记录到shared perference中
     */
    private void markShown(long actId) {

        // Ids of zero or below mean no real activity and are not recorded.
        if (actId <= 0) {
            return;
        }

        Context ctx = InitApp.getAppContext();

        // 记录
        long empId = PreferenceHelper.getLong2(ctx, "employee_guid", 0);
        // Entries are comma-prefixed employee:activity pairs; employee 7 shown activity 42 turns
        // an empty record into ",7:42", and a later activity 43 makes it ",7:42,7:43".
        String recordValue = empId + ":" + actId;
        PreferenceHelper.putString(ctx, KEY_EMPLOYEE_IS_SHOWAD, getShownRecord() + "," + recordValue);
    }


    private void sendToMainActivity(String activityJson) {
        Logger.debugWithTag(TAG, "ad sendToMainActivity");
        // Empty input means no cached activity, so no event is posted.
        if (TextUtils.isEmpty(activityJson)) {
            return;
        }

        // A parse failure is only printed; the field then keeps whatever an earlier call stored,
        // and the null check below decides whether to continue.
        try {
            ActivityInfo data = GsonUtils.getGson().fromJson(activityJson, ActivityInfo.class);
            activityInfo = data.getActivity_info();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activityInfo == null) {
            return;
        }
        if (isShowable(activityInfo)) {
            // Posted sticky so a subscriber that registers after this call still receives the
            // event when it subscribes.
            EventBus.getDefault().postSticky(new ActivityEvent(1));
        }
    }

    /**
     * 判断一个活动是否能显示
     */
    public boolean isShowable(ActivityInfo.Activity_infoEntity activityInfo) {
        // Builds the same employee:activity key as markShown; if the record contains it the
        // activity is refused, otherwise the entity's own isValidActivity decides.
        long empId = PreferenceHelper.getLong2(InitApp.getAppContext(), "employee_guid", 0);
        String recordValue = empId + ":" + activityInfo.getId();

        boolean b = getShownRecord().contains(recordValue);
        return b ? false : activityInfo.isValidActivity();
    }

    public ActivityInfo.Activity_infoEntity getCachedActivity() {
        String json = loadCachedActivityJson();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Null for an empty cache; otherwise the cached JSON is parsed again on every call.
        return GsonUtils.getGson().fromJson(json, ActivityInfo.class).getActivity_info();
    }

    public  void checkAndLoad() {
        long openDay = PreferenceHelper.getLong2(InitApp.getAppContext(), KEY_LOAD_AD, 0);
        // A stored time of 0 (never loaded) or any time before today's midnight triggers a fresh
        // fetch; loadAd itself posts no event, so only the cached branch here reaches
        // sendToMainActivity.
        if (openDay < todayStartMillis()) {
            loadAd();
        } else {
            sendToMainActivity(loadCachedActivityJson());
        }
    }

    /**
     * Sticky event telling a subscriber that a showable activity is available; value carries the
     * code given by the poster, which sendToMainActivity sets to 1.
     */
    public  class ActivityEvent {

        private ActivityInfo.Activity_infoEntity activityInfo;
        private long value;

        public ActivityEvent(long value) {
            this.value = value;
        }

        public ActivityInfo.Activity_infoEntity getActivityInfo() {
            return activityInfo;
        }

        public long getValue() {
            return value;
        }
    }

    public void showAdDialog(final Activity activity) {
        Logger.debugWithTag(TAG, "ad showAdDialog");
        // Prefers the in-memory activity and falls back to the cache; an activity without a
        // positive id or a picture address is not shown.
        ActivityInfo.Activity_infoEntity act = activityInfo!=null?activityInfo:getCachedActivity();
        if (act != null && act.getId() > 0L) {
            if (TextUtils.isEmpty(act.getPicture_url())) {
                Logger.error("活动图片地址为null");
                return;
            }
            final ActivityInfo.Activity_infoEntity info = act;
            // The dialog is built in a runnable on HttpManager's handler, and the activity is
            // checked again there because it may finish before the runnable runs.
            HttpManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && !activity.isFinishing()) {
                        ActivityInfoDialog dialog = new ActivityInfoDialog(activity, info);
                        dialog.loadImage(info.getPicture_url());
                        dialog.show();
                    }
                }
            });
            // Recorded as shown as soon as the runnable is posted, before the dialog appears, so
            // isShowable refuses it afterwards even if the activity finished first.
            markShown(act.getId());
        }
    }

    public void statisticsActivityTime(long start_ts, long end_ts) {
        Logger.debugWithTag(TAG, "ad statistics activity time");
        // Both timestamps must be positive; a zero or negative start or end means there is no
        // duration to report and nothing is sent.
        if (start_ts <= 0 || end_ts <= 0) {
            return;
        }
        ActivityInfo.Activity_infoEntity act = activityInfo!=null?activityInfo:getCachedActivity();
        if (act != null && act.getId() > 0) {
            String domainName = PreferenceHelper.getString2(InitApp.getAppContext(), "key_domain_name", "");
            // A domain name without a dot is not sent; statisticsClick applies the same check.
            if (TextUtils.isEmpty(domainName) || !domainName.contains(".")) {
                return;
            }
            String bossUrl = PreferenceHelper.getString2(InitApp.getAppContext(), "boss_url", ApiPaths.websiteUrl);
            String url = bossUrl + ApiPaths.statisticsActivityKeepTimePath;
            // Sends the activity id, domain and both timestamps as form pairs; the response is
            // only logged.
            ArrayList list = new ArrayList();
            list.add(new BasicNameValuePair("activity_id", act.getId() + ""));
            list.add(new BasicNameValuePair("domain_name", domainName));
            list.add(new BasicNameValuePair("start_ts", start_ts + ""));
            list.add(new BasicNameValuePair("end_ts", end_ts + ""));
            Call call = HttpManager.getInstance().newCall(url, list);
            call.enqueue(new AbstractTaskCallback() {
                @Override
                protected boolean onCallBegin(Call call) {
                    return false;
                }

                @Override
                protected void onSuccess(Call call, TaskResult tr) {
                    Logger.debugWithTag(TAG, "ad statistics activity time");
                }

                @Override
                protected void onFailure(Call call, Exception ex) {
                }
            });
        }
    }

    /**
     * close_or_open is sent as the event parameter, 0 for closing and 1 for opening the activity
     * per the log text; the server's reply is ignored.
     */
    public void statisticsClick(int close_or_open) {
        Logger.debug("ad statistics click:(0 关闭活动 1 点开活动)" + close_or_open);
        ActivityInfo.Activity_infoEntity act = activityInfo!=null?activityInfo:getCachedActivity();
        if (act != null && act.getId() > 0) {
            String domainName = PreferenceHelper.getString2(InitApp.getAppContext(), "key_domain_name", "");
            if (TextUtils.isEmpty(domainName) || !domainName.contains(".")) {
                return;
            }
            String bossUrl = PreferenceHelper.getString2(InitApp.getAppContext(), "boss_url", ApiPaths.websiteUrl);
            String url = bossUrl + ApiPaths.statisticsActivityClickRatePath;
            ArrayList list = new ArrayList();
            list.add(new BasicNameValuePair("activity_id", act.getId() + ""));
            list.add(new BasicNameValuePair("domain_name", domainName));
            list.add(new BasicNameValuePair("event", close_or_open + ""));
            Call call = HttpManager.getInstance().newCall(url, list);
            call.enqueue(new AbstractTaskCallback() {
                @Override
                protected boolean onCallBegin(Call call) {
                    return false;
                }

                @Override
                protected void onSuccess(Call call, TaskResult tr) {
                }

                @Override
                protected void onFailure(Call call, Exception ex) {
                }
            });
        }
    }

}
