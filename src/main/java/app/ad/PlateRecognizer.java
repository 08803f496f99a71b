/*
 * Lets the user switch between chain shops. requestChainSwitch shows a loading dialog, then
 * fetches the shop list by one of two paths chosen by the stored is_admin flag: non-admins query
 * the employed-chain endpoint through HttpManager, while admins run a SwitchShopListTask that
 * reports through ShopSwitchCallback and ShopSwitchResultRunnable. Both paths open the selection
 * dialog only when more than one shop comes back. Static package accessors share the dialog and
 * task fields with those classes, and release clears them.
 */
package app.ad;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.dialog.ShopSwitchDialog;
import app.network.task.SwitchShopListTask;
import app.prefs.PreferenceHelper;
import app.ui.widget.LoadingDialog;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.main.data.model.SwitchShopInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.EmployeedChainInfo;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import java.util.List;

public class PlateRecognizer {
    /**
     * Created on first use and then reused, so later calls only replace its shop list and title.
     */
    private ShopSwitchDialog chainSelectDialog;
    /**
     * Non-null while an admin fetch is running. It blocks a second start and is reset by
     * ShopSwitchCallback or release.
     */
    private SwitchShopListTask switchTask;
    private LoadingDialog progressDialog;

    static LoadingDialog getProgressDialog(PlateRecognizer plateRecognizer) {
        return plateRecognizer.progressDialog;
    }

    static void setSwitchTask(PlateRecognizer plateRecognizer, SwitchShopListTask task) {
        plateRecognizer.switchTask = task;
    }

    private void showChainSelectDialog(Activity activity, List<com.draveto.auto.main.data.model.SwitchShopInfo> list) {
        if (chainSelectDialog == null) {
            chainSelectDialog = new ShopSwitchDialog(activity, "", null);
        }
        // The title comes from the saved shop-name preference and falls back to an empty string.
        String shopName = PreferenceHelper.getString2(activity, PreferenceHelper.shopNameKey, "");
        chainSelectDialog.setShops(list);
        chainSelectDialog.setTitleText(shopName);
        Utils.showDialog(chainSelectDialog);
    }

    public void updateChainButtonVisibility(Button button) {
        if (button == null) {
            return;
        }
        // A missing preference counts as 0. For example, a count of 0 or 1 hides the button and a
        // count of 2 shows it.
        int chainCount = PreferenceHelper.getInt2(
                InitApp.getAppContext(),
                "enabled_chain_count",
                0
        );
        button.setVisibility(chainCount > 1 ? View.VISIBLE : View.GONE);
    }

    public void requestChainSwitch(Activity activity) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity);
        }
        Utils.showDialog(progressDialog);

        // Any value other than 1, including a missing preference, takes the non-admin HTTP path.
        if (PreferenceHelper.getInt2(activity, "is_admin", 0) != 1) {
            HttpManager.getInstance().newCall(NetUtils.buildCarwashingUrl(ApiPaths.queryEmployedChainShopPath), null).enqueue(new AbstractTaskCallback() {
                @Override
                protected void onSuccess(Call call, TaskResult result) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    Utils.dismissDialog(progressDialog);
                    if (result.isSuccessful()) {
                        EmployeedChainInfo info = GsonUtils.getGson().fromJson(result.resultJson, EmployeedChainInfo.class);
                        List<SwitchShopInfo> shops = info.getEmployeed_chain_info();
                        // One shop leaves nothing to switch to, so a null list, or one with zero
                        // or one entries, shows a toast instead of the dialog.
                        if (shops == null || shops.size() <= 1) {
                            Utils.showToast("\u6ca1\u6709\u53ef\u5207\u6362\u7684\u95e8\u5e97\uff0c\u8bf7\u786e\u4fdd\u60a8\u7684\u624b\u673a\u53f7\u5df2\u5728\u5176\u4ed6\u95e8\u5e97\u5165\u804c");
                            return;
                        }
                        showChainChoices(PlateRecognizer.this, activity, shops);
                    } else {
                        result.handleStatusCode(activity);
                    }
                }

                @Override
                protected void onFailure(Call call, Exception e) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    Utils.dismissDialog(progressDialog);
                    Utils.showToast("请求失败，请检查网络后重试");
                }

                @Override
                protected boolean onCallBegin(Call call) {
                    return false;
                }
            });
        } else {
            // An admin fetch already in progress makes this call return early, after the loading
            // dialog above has been shown again.
            if (switchTask != null) {
                return;
            }
            switchTask = new SwitchShopListTask(
                    InitApp.getAppContext(),
                    new ShopSwitchCallback(this, activity)
            );
            switchTask.start();
        }
    }

    /**
     * Static bridge that lets ShopSwitchResultRunnable reach the private dialog method; the raw
     * List is passed through unchecked.
     */
    static void showChainChoices(PlateRecognizer plateRecognizer, Activity activity, List list) {
        plateRecognizer.showChainSelectDialog(activity, list);
    }
    /**
     * Clearing switchTask lets a later call start a new admin fetch. The running task is not
     * stopped here, so its callback can still arrive.
     */
    public void release() {
        switchTask = null;
        Utils.dismissDialog(chainSelectDialog);
        Utils.dismissDialog(progressDialog);
    }

}
