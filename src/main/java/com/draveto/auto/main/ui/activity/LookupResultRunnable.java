/*
 * Applies a lookup result on the UI thread: unless the activity is gone or finishing, it dismisses
 * the loading dialog and acts on the status code. On 200 one match is applied directly, several
 * matches open a store chooser and none shows a tip dialog; any other code goes to the result's
 * own handler.
 */
package com.draveto.auto.main.ui.activity;

import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.data.model.TenantConfig;

import java.util.ArrayList;

class LookupResultRunnable implements Runnable {
        final AccountLookupCallback callback;
        final TaskResult result;
        final ArrayList list;

        LookupResultRunnable(AccountLookupCallback callback, TaskResult r, ArrayList list) {
            this.callback = callback;
            this.result = r;
            this.list = list;
        }

        @Override
        public void run() {
            // The posted runnable may run after the screen has closed, so it stops before touching
            // any dialog.
            if (callback.activity.getActivity() == null || callback.activity.getActivity().isFinishing())
                return;

            callback.activity.getLoadingDialog().dismiss();
            switch (result.statusCode) {
                case 200:
                    int size = list.size();

                    if (size == 1) {
                        final TenantConfig config = (TenantConfig) list.get(0);
                        callback.activity.applyStore(config, callback.phoneNum);
                    } else if (size > 1) {
                        callback.activity.new StoreSelectDialog(callback.activity.getActivity(), list, callback.phoneNum).show();
                    } else {
                        callback.activity.showTipDialog("在职员工中不存在该手机号");
                    }
                    break;

                default:
                    result.handleStatusCode(callback.activity.getActivity());
                    break;

            }
        }
    }
