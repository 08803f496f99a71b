/*
 * Fills the modify_service_order form for BaseServiceOrderTask. It sends the order's guid, remark
 * and payable amount, and its cycle unless that reads as "0".
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;

import app.callback.ConfirmCallback;

import com.draveto.auto.business.data.model.ServiceOrder;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ModifyServiceOrderTask extends BaseServiceOrderTask {

    public ModifyServiceOrderTask(Context context, ConfirmCallback listener, ServiceOrder order) {
        super(context, listener, order);
    }

    @Override
    public void fillParams(ArrayList<BasicNameValuePair> params, ServiceOrder order) {
        params.add(new BasicNameValuePair("service_order_guid", String.valueOf(order.guid)));
        params.add(new BasicNameValuePair("remark", order.remark));
        params.add(new BasicNameValuePair("payable", String.valueOf(order.payable)));
        // The check compares text, so a cycle whose string form is exactly "0" is left out. Any
        // other value, for instance 7, is sent as "7".
        if (!"0".equals(String.valueOf(order.cycle))) {
            params.add(new BasicNameValuePair("cycle", String.valueOf(order.cycle)));
        }
    }
}
