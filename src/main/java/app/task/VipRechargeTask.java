/*
 * Tops up a membership card. run sends the card number, the amount, the pay type, a remark, the
 * employee deduction, a bar code and optional voucher ids to vip_recharge, then reports through
 * the ConfirmCallback. A null or empty response goes to onResult with status 102; otherwise the
 * parsed TaskResult goes to handleResult, even when parsing failed and the status is still -1.
 */
package app.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.ui2.PartyInfo;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.DeductInfo;
import com.draveto.auto.customer.data.model.PackageVoucher;
import com.draveto.auto.customer.data.model.VipDetails;
import com.draveto.auto.customer.data.model.Voucher;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * VIP卡充值
 */
public class VipRechargeTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final VipDetails vipDetails;
    /**
     * Two values come from this object: guid as the pay type and remark as bar_code.
     */
    private final PartyInfo payInfo;
    private final DeductInfo deductInfo;
    private final PackageVoucher packageVoucher;
    private final Voucher voucher;

    public VipRechargeTask(Context context, ConfirmCallback callback, VipDetails vipDetails, PartyInfo payInfo, DeductInfo deductInfo,
                           PackageVoucher packageVoucher, Voucher voucher) {
        this.context = context;
        this.callback = callback;
        this.vipDetails = vipDetails;
        this.payInfo = payInfo;
        this.deductInfo = deductInfo;
        this.packageVoucher = packageVoucher;
        this.voucher = voucher;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (null == callback) {
            return;
        }
        callback.onTaskStarted();

        final TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("card_num", vipDetails.card_num));
        // The value sent as recharge is vipDetails.remaining, so whatever that field holds when
        // run executes is the amount submitted.
        parameters.add(new BasicNameValuePair("recharge", String.valueOf(vipDetails.remaining)));
        parameters.add(new BasicNameValuePair("pay_type_guid", String.valueOf(payInfo.guid)));
        // A null remark here is passed to BasicNameValuePair as null, unlike bar_code, which goes
        // through String.valueOf.
        parameters.add(new BasicNameValuePair("remark", vipDetails.remark));

        parameters.add(new BasicNameValuePair("employee_guid", String.valueOf(deductInfo.employee_guid)));
        parameters.add(new BasicNameValuePair("deduct", String.valueOf(deductInfo.deduct)));
        parameters.add(new BasicNameValuePair("bar_code", String.valueOf(payInfo.remark)));

        // A missing voucher package or voucher is sent as id 0 rather than being left out.
        parameters.add(new BasicNameValuePair("voucher_package_id", String.valueOf(packageVoucher == null ? 0 : packageVoucher.id)));
        parameters.add(new BasicNameValuePair("voucher_id", String.valueOf(voucher == null ? 0 : voucher.id)));

        String url = String.format("%s%s/vip_recharge/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, parameters);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            // A parse failure is swallowed and the status stays -1 for handleResult.
            result.readFromJson(jsonObject);
        } catch (Exception e) {

        }
        callback.handleResult(result);
    }
}
