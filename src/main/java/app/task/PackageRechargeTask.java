/*
 * Renews a service package on a membership card. run builds a form from the package details, the
 * employee deduction, the payment remark, optional vouchers and an optional plate to bind. It
 * posts the form to recharge_service_package and reports through the ConfirmCallback.
 * setBindPlateNum only has an effect when called before start, because the plate is read once,
 * when run builds the form. A null or empty response goes to onResult with status 102; otherwise
 * the parsed result goes to handleResult.
 */
package app.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.ui2.PartyInfo;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.DeductInfo;
import com.draveto.auto.customer.data.model.PackageRechargeInfo;
import com.draveto.auto.customer.data.model.PackageVoucher;
import com.draveto.auto.customer.data.model.Voucher;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 套餐续费
 */
public class PackageRechargeTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final PackageRechargeInfo packageRechargeInfo;
    private final DeductInfo deductInfo;
    /**
     * Only its remark is read, and it is sent as bar_code.
     */
    private PartyInfo payInfo;
    private final PackageVoucher packageVoucher;
    private final Voucher voucher;

    // 需要绑定的车牌号
    private String bindPlateNum;

    public PackageRechargeTask(Context context, ConfirmCallback callback, PackageRechargeInfo packageRechargeInfo,
                               DeductInfo deductInfo, PartyInfo payInfo,
                               PackageVoucher packageVoucher, Voucher voucher) {
        this.context = context;
        this.callback = callback;
        this.packageRechargeInfo = packageRechargeInfo;
        this.deductInfo = deductInfo;
        this.payInfo = payInfo;
        this.packageVoucher = packageVoucher;
        this.voucher = voucher;
    }

    /**
     * The field is neither synchronized nor volatile. Calling this before start() makes the value
     * visible to run, because Thread.start orders earlier writes before the new thread's actions.
     */
    public void setBindPlateNum(String plate_num) {
        this.bindPlateNum = plate_num;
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
        parameters.add(new BasicNameValuePair("card_num", packageRechargeInfo.card_num));
        parameters.add(new BasicNameValuePair("service_package_guid", String.valueOf(packageRechargeInfo.service_package_guid)));
        parameters.add(new BasicNameValuePair("pay_type_guid", String.valueOf(packageRechargeInfo.pay_type_guid)));
        parameters.add(new BasicNameValuePair("price", String.valueOf(packageRechargeInfo.price)));
        parameters.add(new BasicNameValuePair("expire_dt", packageRechargeInfo.expire_dt));

        parameters.add(new BasicNameValuePair("employee_guid", String.valueOf(deductInfo.employee_guid)));
        parameters.add(new BasicNameValuePair("deduct", String.valueOf(deductInfo.deduct)));
        // String.valueOf turns a null remark into the text "null" instead of dropping the field.
        parameters.add(new BasicNameValuePair("bar_code", String.valueOf(payInfo.remark)));

        // A missing voucher package or voucher is sent as id 0 rather than being left out of the
        // form.
        parameters.add(new BasicNameValuePair("voucher_package_id", String.valueOf(packageVoucher == null ? 0 : packageVoucher.id)));
        parameters.add(new BasicNameValuePair("voucher_id", String.valueOf(voucher == null ? 0 : voucher.id)));

        // bind_plate_num is added only for a non-empty plate, so both null and "" leave it out.
        if (!TextUtils.isEmpty(bindPlateNum)) {
            parameters.add(new BasicNameValuePair("bind_plate_num", bindPlateNum));
        }

        String url = String.format("%s%s/recharge_service_package/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, parameters);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // A parse failure is swallowed, leaving status -1, and handleResult is still called.
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
