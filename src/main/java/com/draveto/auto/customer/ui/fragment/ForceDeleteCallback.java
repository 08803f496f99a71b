/*
 * Handles the reply to the forced delete that ForceDeleteClickListener sends. It reaches the
 * fragment and the picture through the listener's deleteCallback. On success it does the same
 * removal and refresh as a normal delete, then closes the used-picture dialog. On failure the
 * dialog stays open for another try.
 */
package com.draveto.auto.customer.ui.fragment;

import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.TaskListener2;

import org.greenrobot.eventbus.EventBus;

 class ForceDeleteCallback implements TaskListener2 {
    final ForceDeleteClickListener clickListener;

    ForceDeleteCallback(ForceDeleteClickListener c){
        clickListener=c;
    }
    @Override
    public void onTaskStarted() {

    }

    @Override
    public void onTaskDone(TaskResult result, Object data) {
        if (result.statusCode == 200) {
            PicLibFragment.getAdapter(clickListener.deleteCallback.fragment).remove3(clickListener.deleteCallback.pic);
            PicLibFragment.removePicFromSelection(clickListener.deleteCallback.fragment, PicLibFragment.getSelectedPics(), clickListener.deleteCallback.pic);
            EventBus.getDefault().postSticky(new MsgEvent(PicLibFragment.getRefreshEventCode(clickListener.deleteCallback.fragment)));
            // The dialog must exist here, because the forced request can only be started from its
            // button.
            PicLibFragment.getUsedPicDialog(clickListener.deleteCallback.fragment).dismiss();
        } else {
            result.handleStatusCode(PicLibFragment.getHostActivity(clickListener.deleteCallback.fragment));
        }
    }
}
