/*
 * Lets the user edit a server address and hands it back through a TaskListener. The field starts
 * with ApiPaths.preServerUrl, or with a fixed default when that is empty. The negative button
 * passes the current text to onResult as a one-element array and then closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.R;
import com.draveto.auto.util.TaskListener;

public class InputDialog extends Dialog implements View.OnClickListener {
    private TaskListener listener;

    private EditText urlInput;

    public InputDialog(Context context, TaskListener listener) {
        super(context, R.style.AppDialog);

        setContentView(R.layout.dialog_input);
        setCancelable(false);
        // Outside taps close the dialog without calling the listener, while the back key does not
        // close it.
        setCanceledOnTouchOutside(true);


        this.listener = listener;

        urlInput = findViewById(R.id.url);

        if (TextUtils.isEmpty(ApiPaths.preServerUrl)) {
            urlInput.setText("http://.shopserver.example");
        } else {
            urlInput.setText(ApiPaths.preServerUrl);
        }

        findViewById(R.id.negativeButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        if (v.getId() == R.id.negativeButton) {
            String url = urlInput.getText().toString();
            if (listener != null) {
                listener.onResult(new String[]{url});
            }
            dismiss();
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
