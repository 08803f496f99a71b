/*
 * Handles the server's answer to a first, non-forced delete of a library picture.
 * PicLibFragment.requestDeletePic creates it and keeps the picture, the parameter list, the pic_id
 * pair and the original call in it. If the delete succeeds, the picture leaves the grid and the
 * shared selection, and a sticky refresh event is posted. Status 219 opens a dialog warning that
 * the picture has been used by coupons. That dialog's delete button starts a forced retry through
 * ForceDeleteClickListener, which reads this callback's fields. Any other status goes to the
 * generic status handling.
 */
package com.draveto.auto.customer.ui.fragment;

import com.draveto.auto.customer.data.model.CouponsPic;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.TaskListener2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import app.callback.RealCall;
import app.dialog.MessageDialog;
import org.greenrobot.eventbus.EventBus;

 class DeletePicCallback implements TaskListener2 {
        /**
         * These four fields exist only so a forced retry can rebuild the same request: the same
         * pic_id pair, the same list object, and a clone of this call.
         */
        final CouponsPic pic;
        final ArrayList<BasicNameValuePair> params;
        final PicLibFragment fragment;
        final BasicNameValuePair pair;
        final RealCall call;

        DeletePicCallback(PicLibFragment fragment,CouponsPic item,ArrayList<BasicNameValuePair> list,BasicNameValuePair pair,RealCall c){
            this.fragment=fragment;
            this.pic=item;
            params=list;
            this.pair=pair;
            call=c;
        }
        @Override
        public void onTaskStarted() {

        }

        @Override
        public void onTaskDone(TaskResult result, Object data) {
            handleResult(result, (String) data);
        }

        public void handleResult(TaskResult result, String data) {
            if (result.statusCode == 200) {
                // On success the picture is removed in three places: the grid, the static
                // selection shared with a select screen, and, through the sticky event, that
                // select screen's loaded list.
                PicLibFragment.getAdapter(fragment).remove3(pic);
                PicLibFragment.removePicFromSelection(fragment, PicLibFragment.getSelectedPics(), pic);
                EventBus.getDefault().postSticky(new MsgEvent(PicLibFragment.getRefreshEventCode(fragment)));
            }else if(result.statusCode == 219){
                // The dialog is created once per fragment and then reused, so only the first 219
                // builds it and renames its negative button to "delete".
                if (PicLibFragment.getUsedPicDialog(fragment) == null) {
                    PicLibFragment.setUsedPicDialog(fragment, new MessageDialog(PicLibFragment.getHostActivity(fragment), "此图片已被使用过,强行删除将导致优惠券中的图片丢失!"));
                    PicLibFragment.getUsedPicDialog(fragment).negativeButton.setText("删除");
                }
                // The listener is replaced on every 219, even when the dialog already exists, so a
                // forced delete always targets the picture of this callback and not an earlier
                // one.
                PicLibFragment.getUsedPicDialog(fragment).negativeButton.setOnClickListener(new ForceDeleteClickListener(this));
                // The isShowing check keeps a second 219 from calling show on a dialog that is
                // already open.
                if (PicLibFragment.getUsedPicDialog(fragment) != null && !PicLibFragment.getUsedPicDialog(fragment).isShowing()) {
                    PicLibFragment.getUsedPicDialog(fragment).show();
                }
            }
            else {
                result.handleStatusCode(PicLibFragment.getHostActivity(fragment));
            }
        }
    }
