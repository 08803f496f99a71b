package app.ui.widget;

import android.app.Dialog;
import android.content.Context;

public class LoadingDialog extends Dialog {
    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context, 2131755557);
    }

    public LoadingDialog(Context context) {
        super(context, 2131755245);
        setupDialog();
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupDialog();
    }

    /**
     * Both constructors run this, so every instance has the same layout and cannot be cancelled.
     */
    private void setupDialog() {
        setContentView(2131427454);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // Repeated calls while visible do nothing.
        if (this.isShowing()) {
            return;
        }
        super.show();
    }
}
