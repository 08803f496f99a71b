package guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a translucent overlay over the activity with a hole around an anchor view and the content
 * of the first guide page on top of it.
 */
public class GuideHelper {

    private final Activity activity;
    private final List<GuidePage> pages = new ArrayList<>();
    private GuideListener listener;
    private HighlightOptions highlight;
    private OverlayView overlay;

    private GuideHelper(Activity activity) {
        this.activity = activity;
    }

    public static GuideHelper with(Activity activity) {
        return new GuideHelper(activity);
    }

    public GuideHelper setListener(GuideListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideHelper addPage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public GuideHelper setHighlight(HighlightOptions highlight) {
        this.highlight = highlight;
        return this;
    }

    /**
     * Does nothing while an overlay is shown, with no pages, or when the activity is finishing.
     * Only the first page is ever shown, and onShowed runs after the overlay is added.
     */
    public void show(final View anchor) {
        if (overlay != null || pages.isEmpty() || activity.isFinishing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        overlay = new OverlayView(activity, anchor, pages.get(0));
        // Added to the decor view so it covers the whole window, not just the content area.
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onShowed(this);
        }
    }

    /**
     * A second call does nothing, so onRemoved fires once per shown overlay.
     */
    public void dismiss() {
        if (overlay == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
        // Cleared so show() can add a new overlay later.
        overlay = null;
        if (listener != null) {
            listener.onRemoved(this);
        }
    }

    @SuppressLint("ViewConstructor")
    private class OverlayView extends FrameLayout {
        private final View anchor;
        private final GuidePage page;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF hole = new RectF();

        OverlayView(Context context, View anchor, GuidePage page) {
            super(context);
            this.anchor = anchor;
            this.page = page;
            // FrameLayout skips onDraw by default; without this the dim layer and hole are never
            // drawn.
            setWillNotDraw(false);
            setClickable(true);
            if (page.getContentView() != null) {
                addView(page.getContentView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * The hole in overlay coordinates is the anchor's window position minus the overlay's. It
         * is recomputed on every draw and touch so a moved anchor is followed.
         */
        private void updateHole() {
            int[] anchorPos = new int[2];
            int[] selfPos = new int[2];
            anchor.getLocationInWindow(anchorPos);
            getLocationInWindow(selfPos);
            float left = anchorPos[0] - selfPos[0];
            float top = anchorPos[1] - selfPos[1];
            hole.set(left, top, left + anchor.getWidth(), top + anchor.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            updateHole();
            // The default is black at alpha 0x99 of 0xFF.
            paint.setColor(highlight == null ? Color.argb(0x99, 0, 0, 0) : highlight.backgroundColor);
            Path path = new Path();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            // With fill set no hole is cut, and the whole overlay is painted.
            if (highlight == null || !highlight.fill) {
                if (highlight != null && highlight.shape == HighlightOptions.Shape.Circle) {
                    // Radius is half the larger side: a 120x40 anchor gives radius 60 about its
                    // centre.
                    path.addCircle(hole.centerX(), hole.centerY(),
                            Math.max(hole.width(), hole.height()) / 2, Path.Direction.CCW);
                } else {
                    float r = highlight == null ? 0 : highlight.radius;
                    path.addRoundRect(hole, r, r, Path.Direction.CCW);
                }
                // The inner shape lies within the full rectangle, so under EVEN_ODD it stays
                // unpainted and forms the hole.
                path.setFillType(Path.FillType.EVEN_ODD);
            }
            canvas.drawPath(path, paint);
            // The content view is drawn after this by dispatchDraw, so it lies over the dim layer.
            super.onDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The hit test uses the hole's bounding rectangle, for the Circle shape too.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                updateHole();
                if (hole.contains(event.getX(), event.getY())) {
                    if (highlight != null && highlight.onClickListener != null) {
                        highlight.onClickListener.onClick(anchor);
                    }
                } else if (page.isCancelable()) {
                    // Only a cancelable page closes on a tap outside; a tap inside never closes
                    // it.
                    dismiss();
                }
            }
            // Every event is consumed, so no view below gets touches, not even inside the hole.
            return true;
        }
    }
}
