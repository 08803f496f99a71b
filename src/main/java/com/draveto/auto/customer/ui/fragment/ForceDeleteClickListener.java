/*
 * Sends the forced delete after the user confirms in the used-picture dialog. It rewrites the
 * shared parameter list and enqueues a clone of the first call with those parameters.
 */
package com.draveto.auto.customer.ui.fragment;

import android.view.View;

import app.callback.RealCall;

import org.apache.http.message.BasicNameValuePair;

 class ForceDeleteClickListener implements View.OnClickListener {
        final DeletePicCallback deleteCallback;
        ForceDeleteClickListener(DeletePicCallback deletePicCallback) {
            this.deleteCallback=deletePicCallback;
        }

        @Override
        public void onClick(View v) {
            // The list is the same object the first request was built with. Clearing it and adding
            // pic_id plus force=1 turns it from force=0 into force=1 without duplicating entries.
            deleteCallback.params.clear();
            deleteCallback.params.add(deleteCallback.pair);
            deleteCallback.params.add(new BasicNameValuePair("force", "1"));
            // The original call is cloned rather than enqueued again, and the rewritten parameters
            // are set on the clone.
            RealCall call1 = (RealCall)deleteCallback.call.clone();
            call1.setParameters(deleteCallback.params);
            call1.enqueue(new ForceDeleteCallback(this));
        }
    }
