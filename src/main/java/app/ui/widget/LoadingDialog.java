/*
 * Non-cancelable dialog that shows the loading layout. It is styled by LoadingDialogTheme when
 * made through create, or by AppDialog when made through the one-argument constructor.
 */
package app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import com.draveto.auto.R;

public class LoadingDialog extends Dialog {
    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context, R.style.LoadingDialogTheme);
    }

    public LoadingDialog(Context context) {
        super(context, R.style.AppDialog);
        setupDialog();
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupDialog();
    }

    private void setupDialog() {
        setContentView(R.layout.dialog_loading);
        // Neither the back button nor a touch outside closes it, so its owner must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // Repeated show calls are ignored while the dialog is already visible.
        if (this.isShowing()) {
            return;
        }
        super.show();
    }
}
