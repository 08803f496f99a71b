/*
 * Provides the shared dialog shell that the message, permission, task-result and text dialogs
 * extend: a message line, a container for extra content and two buttons. Subclasses set the
 * message, add views through inflateContent or addContentView, and restyle or hide the buttons.
 * The back key is the only key that closes it, and show and dismiss swallow exceptions so a failed
 * window operation does not crash the caller.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draveto.auto.R;

public class BaseDialog extends Dialog implements DialogInterface.OnKeyListener {

    public LinearLayout contentLayout;

    public final Context context;
    private TextView messageView;

    public Button positiveButton;
    public Button negativeButton;

    public BaseDialog(Context context) {
        super(context, R.style.AppDialog);
        this.context = context;

        setContentView(R.layout.dialog_base);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(this);

        messageView = findViewById(R.id.message);
        contentLayout = findViewById(R.id.content);

        positiveButton = findViewById(com.draveto.auto.R.id.positiveButton);
        negativeButton = findViewById(com.draveto.auto.R.id.negativeButton);

        // By default the positive button only dismisses; subclasses that hide it or replace the
        // listener change that.
        getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    public static void dismissSafely(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public View inflateContent(int layoutId) {
        // Inflating with a null parent drops the root element's layout_ attributes, and the view
        // is then appended after any earlier content in the container.
        View contentView = getLayoutInflater().inflate(layoutId, null);
        return addContentView(contentView);
    }

    public View addContentView(View contentView) {
        contentLayout.addView(contentView);
        return contentView;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ignore) {
        }
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public void setMessageRes(int resId) {
        messageView.setText(resId);
    }


    public void setMessage(CharSequence message) {
        messageView.setText(message);

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Every key event other than a key-up is consumed, so only the back key's release acts,
        // closing the dialog; other key-ups fall through to default handling.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        try {
            super.show();
        } catch (Exception ignore) {
        }
    }
}
