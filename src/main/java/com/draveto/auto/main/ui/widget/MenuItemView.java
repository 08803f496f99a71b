/*
 * A clickable menu row inflated from a layout, whose text and icon come from XML attributes, with
 * setText changing the text afterwards.
 */
package com.draveto.auto.main.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draveto.auto.R;

public class MenuItemView extends LinearLayout {

    private TextView titleText;

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context, attrs);
    }


    private void initViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.menu_item_view, this);
        // Makes the row itself take clicks and pressed state.
        setClickable(true);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MenuItemView);

            // index 1: text, index 0: icon
            String text = a.getString(1);

            // titleText is only looked up here, so setText works only on a view built with
            // attributes.
            titleText = (TextView) findViewById(R.id.text);
            titleText.setText(text);

            Drawable drawable = a.getDrawable(0);
            ImageView iconView = (ImageView) findViewById(R.id.icon);
            // Without an icon attribute the icon view keeps whatever the layout sets.
            if (drawable != null) {
                iconView.setImageDrawable(drawable);
            }

            a.recycle();
        }
    }

    public void setText(CharSequence text) {
        titleText.setText(text);
    }

}
