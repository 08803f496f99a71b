/*
 * Shows a fixed text_message header from resources and puts the given text into a
 * dialog_text_content view added to the content area.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.R;

public class TextDialog extends BaseDialog {
    public TextDialog(Context context, CharSequence message) {
        super(context);
        setMessageRes(R.string.text_message);
        View contentView = inflateContent(R.layout.dialog_text_content);
        TextView textView = contentView.findViewById(R.id.text);
        textView.setText(message);
    }
}
