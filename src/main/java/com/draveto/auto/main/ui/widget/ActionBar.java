/*
 * Builds a title bar from a layout holding a left button, a title, a search field and a container
 * for action buttons added at run time. Construction takes the title text and left icon from XML
 * attributes; without an icon the left button is narrowed and disabled, the same state
 * setLeftImageBtnVisibility(View.GONE) gives. setEditMode swaps the title for the search field and
 * drives the soft keyboard, and text typed there reaches watchers given to setEditChangeListener.
 */
package com.draveto.auto.main.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draveto.auto.R;

public class ActionBar extends LinearLayout {

    public ImageButton leftButton;
    public TextView titleView;
    private LinearLayout actionContainer;
    private EditText searchEdit;

    private int actionCount;

    private Context context;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);

        actionCount = 0;
    }

    /**
     * All other methods use the child views found here, so inflation and lookup must finish before
     * any of them is called.
     */
    private void initViews(Context context, AttributeSet attrs) {
        this.context = context;

        inflate(context, R.layout.action_title_view, this);

        leftButton = (ImageButton) findViewById(R.id.left);
        titleView = (TextView) findViewById(R.id.title);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        actionContainer = (LinearLayout) findViewById(R.id.action_container);

        // With no attributes the title and left button keep whatever the layout gives them.
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ActionBar);

            // index 1: title text, index 0: left icon
            String title = array.getString(1);
            if (title != null) {
                this.titleView.setText(title);
            }

            Drawable leftIcon = array.getDrawable(0);
            if (leftIcon != null) {
                this.leftButton.setImageDrawable(leftIcon);
            } else {
                // LayoutParams resolves to LinearLayout.LayoutParams, so this cast needs the left
                // button's parent in the inflated layout to be a LinearLayout.
                LayoutParams leftParams = (LayoutParams) this.leftButton.getLayoutParams();
                leftParams.width = (int) getResources().getDimension(R.dimen.action_title_button_padding_3x);
                this.leftButton.setLayoutParams(leftParams);
                this.leftButton.setEnabled(false);
                requestLayout();
            }

            array.recycle();
        }
    }

    public ImageButton addImageButton(int drawableRes, OnClickListener clickListener) {
        return addImageButtonAt(drawableRes, clickListener, -1);
    }

    public ImageButton addImageButtonAt(int drawableRes, OnClickListener clickListener, int index) {
        // Each button takes its style from the actionBarButtonStyle theme attribute, a fixed width
        // from a dimension resource and the full height of the bar.
        ImageButton btn = new ImageButton(this.context, null, R.attr.actionBarButtonStyle);
        btn.setLayoutParams(new ViewGroup.LayoutParams((int) this.context.getResources().getDimension(R.dimen.action_title_button_padding_x), ViewGroup.LayoutParams.MATCH_PARENT));
        btn.setImageResource(drawableRes);
        btn.setScaleType(ImageView.ScaleType.CENTER);
        btn.setContentDescription(this.context.getString(R.string.app_name));
        btn.setOnClickListener(clickListener);
        // An index of -1 appends at the end; any other index inserts there and shifts later
        // buttons right, and an index past the child count throws IndexOutOfBoundsException.
        actionContainer.addView(btn, index);
        requestLayout();
        actionCount++;
        return btn;
    }

    public TextView addTextButton(String text, OnClickListener clickListener) {
        TextView btn = new TextView(this.context, null, R.attr.actionTextButtonStyle);
        btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        btn.setText(text);
        btn.setOnClickListener(clickListener);
        this.actionContainer.addView(btn);
        requestLayout();
        actionCount++;

        return btn;
    }

    /**
     * Adds rather than replaces: each call registers one more watcher, and all of them receive
     * every change to the search field.
     */
    public void setEditChangeListener(TextWatcher watcher) {
        searchEdit.addTextChangedListener(watcher);
    }

    /**
     * true shows and focuses the search field in place of the title and asks for the keyboard;
     * false restores the title, drops focus and hides the keyboard through the field's window
     * token. A null input method manager only skips the keyboard step.
     */
    public void setEditMode(boolean isEnabled) {
        InputMethodManager im = (InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isEnabled) {
            searchEdit.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            searchEdit.requestFocus();
            if (im != null) {
                im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else {
            searchEdit.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            searchEdit.clearFocus();
            if (im != null) {
                im.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        }
    }

    /**
     * The button is never actually hidden: GONE clears its image, sets the 3x width and disables
     * it, while VISIBLE restores the back_btn_selector image at the 2x width and enables it. Any
     * other value, such as View.INVISIBLE, changes nothing.
     */
    public void setLeftImageBtnVisibility(int visibility) {
        if (visibility == View.GONE) {
            LayoutParams lp = (LayoutParams) this.leftButton.getLayoutParams();
            lp.width = (int) getResources().getDimension(R.dimen.action_title_button_padding_3x);
            this.leftButton.setImageDrawable(null);
            this.leftButton.setLayoutParams(lp);
            this.leftButton.setEnabled(false);
            requestLayout();
        } else if (visibility == View.VISIBLE) {
            this.leftButton.setEnabled(true);
            LayoutParams lp = (LayoutParams) this.leftButton.getLayoutParams();
            this.leftButton.setImageResource(R.drawable.back_btn_selector);
            lp.width = (int) getResources().getDimension(R.dimen.action_title_button_padding_2x);
            this.leftButton.setLayoutParams(lp);
            requestLayout();
        }
    }

}
