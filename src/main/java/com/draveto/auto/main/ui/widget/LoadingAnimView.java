/*
 * Shows a frame animation above a loading label and a dots line that cycles through one, two and
 * three dots. Window visibility drives both: becoming visible starts the animation and the dots
 * loop, while any other visibility stops the animation and removes the pending dots message, which
 * ends the loop.
 */
package com.draveto.auto.main.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draveto.auto.R;

public class LoadingAnimView extends LinearLayout {

    private TextView dotsText;
    private TextView loadingText;
    private ImageView animView;

    private Context appContext;

    /**
     * Built with the looper of the thread that creates the view, so the dots updates run on that
     * thread.
     */
    final DotsHandler handler = new DotsHandler();

    public LoadingAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(appContext, R.layout.loading_view, this);

        findViews();
    }

    private void findViews() {
        animView = (ImageView) findViewById(R.id.loading_anim_view);
        loadingText = (TextView) findViewById(R.id.loading_text);
        dotsText = (TextView) findViewById(R.id.loading_dots);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The layout's drawable must be an AnimationDrawable, or the casts below throw
        // ClassCastException.
        if(visibility == View.VISIBLE){

            ((AnimationDrawable) animView.getDrawable()).start();
            handler.sendMessage(handler.obtainMessage(1, 0, 0));
        } else {
            ((AnimationDrawable) animView.getDrawable()).stop();
            handler.removeMessages(1);
        }
    }

    public void setLoadingText(int resId) {
        loadingText.setText(resId);
    }

    class DotsHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // arg1 counts ticks, so the line shows 1 + arg1 % 3 dots: arg1 of 4 gives 4 % 3 =
                // 1 extra dot, "..". Each tick posts the next count 300 ms later.
                int dotNum = msg.arg1 % 3;
                StringBuilder dotsBuilder = new StringBuilder().append(".");
                for (int i = 0; i < dotNum; i++) {
                    dotsBuilder.append(".");
                }
                dotsText.setText(dotsBuilder);
                sendMessageDelayed(obtainMessage(1, msg.arg1 + 1, 0), 300);
            }
        }

    }
}
