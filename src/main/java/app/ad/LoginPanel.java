/*
 * Drives a hidden panel under a login form: showMessage sets the tip text and expands the panel to
 * offset pixels, switching the button to "登录" and showing the action bar's left button, while
 * tryCollapse shrinks it back and restores "下一步". The left button and any focus or click on the
 * editor collapse it, and a tap on the tip view forwards to the listener's onNext. setListener
 * only stores a listener while the panel is hidden.
 */
package app.ad;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;

public class LoginPanel {
    private int offset;

    private ActionBar actionBar;
    private Button button;
    private View view;
    private StepListener listener;
    private TextView tipView;

    /**
     * Same as the four-argument constructor but fixes the expanded height in pixels; otherwise
     * offset stays 0 until showMessage computes it.
     */
    public LoginPanel(final ActionBar actionBar, final Button button, final EditText eidtor, final View loginPanel, int pix) {
        this(actionBar, button, eidtor, loginPanel);
        this.offset = pix;
    }

   public LoginPanel(final ActionBar actionBar, final Button button, final EditText eidtor, final View loginPanel) {
        this.actionBar = actionBar;
        this.button = button;
        this.view = loginPanel;

        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryCollapse();
            }
        });

        tipView = (TextView) loginPanel.findViewById(R.id.tipView);
        if (tipView != null) {
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onNext();
                }
            });
        }

        eidtor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tryCollapse();
                }
            }
        });

        eidtor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryCollapse();
            }
        });

        // Starts hidden, so the first showMessage expands it and setListener accepts a listener.
        loginPanel.setVisibility(View.GONE);
    }

    public interface StepListener {
        void first();

        void onNext();

        void onDismiss();
    }

    /**
     * Returns false when the panel is not visible or reset has cleared the references, so callers
     * can tell whether a collapse actually happened.
     */
    public boolean tryCollapse() {
        if (button == null || view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }

        Utils.collapse(view, offset, 0);
        button.setText("下一步");
        if (actionBar != null)
            actionBar.setLeftImageBtnVisibility(View.GONE);
        return true;
    }

    /**
     * Drops the held views; afterwards tryCollapse always returns false because button is null.
     */
    public void reset() {
        actionBar = null;
        button = null;
        view = null;
    }

    /**
     * The tip text is updated even when the panel is already open; only a hidden panel is
     * expanded.
     */
    public void showMessage(String msg) {
        if (tipView != null)
            tipView.setText(msg);

        if (view != null && view.getVisibility() == View.VISIBLE) {
            return;
        }

        // An unset offset defaults to 40 dp converted to pixels, e.g. 120 px on a screen density
        // of 3.
        if (offset == 0)
            offset = Utils.dp2px(InitApp.getAppContext(), 40.0F);

        Utils.expand(view, 0, offset);
        if (button != null)
            button.setText("登录");
        if (actionBar != null)
            actionBar.setLeftImageBtnVisibility(View.VISIBLE);
    }

    public void setListener(StepListener listener) {
        // A listener is stored, and its first() called at once, only while the panel exists and is
        // hidden.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            this.listener = listener;
            if (listener != null)
                listener.first();
        } else if (this.listener != null) {
            // panel already open: the passed listener is told to dismiss
            listener.onDismiss();
        }
    }
}
