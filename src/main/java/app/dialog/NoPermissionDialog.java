/*
 * Tells the user that permissions are missing, with a fixed header message and a body built from a
 * styled string resource around the given labels. Only the negative button remains, relabeled and
 * set to dismiss; updateMessage rebuilds the body for new labels.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.draveto.auto.util.Utils;

public class NoPermissionDialog extends BaseDialog {

    private final TextView messageView2;

    public NoPermissionDialog(Context context, String message) {
        super(context);
        setMessage("权限不足");
        View contentView = inflateContent(R.layout.dialog_no_permission_content);
        messageView2 = contentView.findViewById(R.id.text);
        // The labels are passed to Utils.getStyledString with the no_permission_highlight string
        // and the highlight_text colour.
        messageView2.setText(Utils.getStyledString(context, R.string.no_permission_highlight, R.color.highlight_text, message));

        getPositiveButton().setVisibility(View.GONE);
        getNegativeButton().setText("我知道了");

        getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void updateMessage(String labels) {
        if (messageView2 != null) {
            messageView2.setText(Utils.getStyledString(context, R.string.no_permission_highlight, R.color.highlight_text, labels));
        }
    }

    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        super.show();
    }
}
