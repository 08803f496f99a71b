/*
 * Shows BaseDialog with the given text as its message and default buttons.
 */
package app.dialog;

import android.content.Context;

public class MessageDialog extends BaseDialog {
    public MessageDialog(Context context, CharSequence message) {
        super(context);
        setMessage(message);
    }
}
