/*
 * Supplies the form fields for saving a service order; the rest of the task comes from
 * BaseServiceOrderTask, which is given the context, listener and order.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;

import com.draveto.auto.business.data.model.ServiceOrder;

import java.util.ArrayList;

import app.callback.ConfirmCallback;
import org.apache.http.message.BasicNameValuePair;

public class SaveServiceOrderThread extends BaseServiceOrderTask {

    public SaveServiceOrderThread(Context context, ConfirmCallback listener, ServiceOrder serviceOrder) {
        super(context, listener, serviceOrder);
    }

    @Override
    public void fillParams(ArrayList urlParams, ServiceOrder serviceOrder) {
        urlParams.add(new BasicNameValuePair("service_order_guid", String.valueOf(serviceOrder.guid)));
        urlParams.add(new BasicNameValuePair("remark", serviceOrder.remark));
        urlParams.add(new BasicNameValuePair("payable", String.valueOf(serviceOrder.payable)));
        urlParams.add(new BasicNameValuePair("cycle", String.valueOf(serviceOrder.cycle)));
    }
}
