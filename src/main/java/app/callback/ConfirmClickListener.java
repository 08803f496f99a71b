/*
 * Button handler for the confirm dialog: it dismisses the owner's dialog, then passes the stored
 * result and data to the owner's onResult.
 */
package app.callback;

import android.view.View;

import com.draveto.auto.util.Utils;

class ConfirmClickListener implements View.OnClickListener {
    final ConfirmRunnable runnable;

    ConfirmClickListener(ConfirmRunnable confirmRunnable) {
        this.runnable = confirmRunnable;
    }
    @Override
    public void onClick(View v) {
        Utils.dismissDialog(runnable.owner.getDialog());
        runnable.owner.onResult(runnable.result, runnable.datas);
    }
}
