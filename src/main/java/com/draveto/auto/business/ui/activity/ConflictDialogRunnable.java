/*
 * Runs on the UI thread with the result of the match query and decides whether the selection can
 * go straight to submit. A successful query that returned no services and no products submits at
 * once. Otherwise the loading dialog is closed, and a dialog lists the returned item names so the
 * user can choose to continue. Only ConflictConfirmListener goes on from that dialog. A failed
 * query closes the loading dialog and passes the status to the result's own handler.
 */
package com.draveto.auto.business.ui.activity;

import android.view.View;
import android.widget.TextView;

import app.dialog.BaseDialog;
import com.bumptech.glide.R;
import com.draveto.auto.business.data.model.PurchasedEntity;
import com.draveto.auto.business.data.model.PurchasedService;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.Utils;

import java.util.List;

class ConflictDialogRunnable implements Runnable {
    final PurchaseCallback purchaseCallback;
    final TaskResult result;
    final List services;
    final List entities;

    ConflictDialogRunnable(PurchaseCallback purchaseCallback, TaskResult result, List services, List entities) {
        this.purchaseCallback = purchaseCallback;
        this.result = result;
        this.services = services;
        this.entities = entities;
    }

    @Override
    public void run() {
        if (result.statusCode == 200) {
            // With both lists empty there is nothing to show, so the loading dialog stays up and
            // is passed on to submitSelection, which closes it when the submit returns.
            if (services.size() == 0
                    && entities.size() == 0) {
                purchaseCallback.activity.submitSelection(purchaseCallback.loadingDialog);
            } else {
                Utils.dismissDialog(purchaseCallback.loadingDialog);
                String message = "";
                final BaseDialog dialog = new BaseDialog(purchaseCallback.activity);
                View contentView = dialog.inflateContent(R.layout.dialog_conflict_dialog_runnable_content);
                TextView contentText = (TextView) contentView.findViewById(R.id.text);
                // One heading line is written for each non-empty list, then one name per line; two
                // services and no products give the service heading plus two names.
                String content = "";
                if (services.size() > 0) {
                    content += "服务：\n";
                    for (Object object : services) {
                        PurchasedService ps = (PurchasedService) object;
                        content += ps.service_item_name + "\n";
                    }
                }
                if (entities.size() > 0) {
                    content += "产品：\n";
                    for (Object object : entities) {
                        PurchasedEntity pe = (PurchasedEntity) object;
                        content += pe.entity_name + "\n";
                    }
                }
                // Only the kinds that are present are named: with services alone, the second and
                // third placeholders are empty strings, and the joining word appears only when
                // both lists are non-empty.
                message = String.format("本店内无以下%s%s%s，是否只添加支付项？", services.size() > 0 ? "服务" : "", services.size() > 0 && entities.size() > 0 ? "和" : "", entities.size() > 0 ? "产品" : "");
                // trim drops the trailing newline left by the last name.
                contentText.setText(content.trim());
                dialog.setMessage(message);
                // The negative button is the one that proceeds; the listener keeps this runnable
                // to reach the activity and the loading dialog.
                dialog.getNegativeButton().setOnClickListener(new ConflictConfirmListener(this, dialog));
                dialog.show();
            }
        } else {
            // On failure nothing is submitted and the selection is kept for another try.
            Utils.dismissDialog(purchaseCallback.loadingDialog);
            result.handleStatusCode(purchaseCallback.activity);
        }
    }
}
