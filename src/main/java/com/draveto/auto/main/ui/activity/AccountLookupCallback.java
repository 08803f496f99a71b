/*
 * Handles the end of a phone-number account lookup: it clears the activity's pending lookup task
 * and posts a LookupResultRunnable to the send-code view, so the result is handled on that view's
 * thread.
 */
package com.draveto.auto.main.ui.activity;

import app.callback.ConfirmCallback;

import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.data.model.TenantConfig;

import java.util.ArrayList;

class AccountLookupCallback extends ConfirmCallback {
        final FindPwActivity activity;
        final String phoneNum;

        AccountLookupCallback(FindPwActivity activity, String phoneNum) {
            this.activity = activity;
            this.phoneNum = phoneNum;
        }

        @Override
        public void onTaskStarted() {
        }

        @Override
        public void onResult(TaskResult r, Object... objects) {
            final ArrayList<TenantConfig> configs;
            // The first extra argument is taken as the list of tenant configs that matched the
            // phone number.
            configs = (ArrayList<TenantConfig>) objects[0];
            activity.setLookupTask(null);

            activity.getSendCodeView().post(new LookupResultRunnable(this, r, configs));
        }
    }
