package guide;

import android.view.View;

/**
 * One page of a guide: the view laid over the screen and whether a tap outside the highlight
 * closes it.
 */
public class GuidePage {

    /**
     * Laid full-screen over the dim layer; with null only the dim layer and hole show.
     */
    private View contentView;
    /**
     * Cancelable by default: a tap outside the highlight dismisses the guide.
     */
    private boolean cancelable = true;

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public View getContentView() {
        return contentView;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
