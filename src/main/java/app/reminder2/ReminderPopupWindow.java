/*
 * A PopupWindow with the same setup and placement as the one ReminderPopupManager builds. It wraps
 * its content in width, is 35dp tall, takes focus and closes on outside taps. It is shown with its
 * top at the anchor's top and its left edge 266dp left of the anchor.
 */
package app.reminder2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.draveto.auto.InitApp;
import com.draveto.auto.util.Utils;

public class ReminderPopupWindow extends PopupWindow {
    private View.OnClickListener clickListener;

    public ReminderPopupWindow(View view, View.OnClickListener clickListener) {
        super(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Utils.dp2px(InitApp.getAppContext(), 35),
                true);

        this.clickListener = clickListener;

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
    }

    /**
     * Coordinates are on-screen with NO_GRAVITY, so popupX is negative when the anchor lies within
     * 266dp of the screen's left edge.
     */
    public void showAtAnchor(View anchor) {
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        int popupY = anchorLoc[1];
        int popupX;
        popupX = anchorLoc[0] - Utils.dp2px(InitApp.getAppContext(), 266);
        super.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
    }
}
