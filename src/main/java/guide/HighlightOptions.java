package guide;

import android.view.View;

/**
 * How a guide marks its anchor view: the overlay colour, the hole's shape and corner radius, and
 * what a tap inside the hole does.
 */
public class HighlightOptions {

    public enum Shape {
        Rectangle, Circle
    }

    final boolean fill;
    final int backgroundColor;
    final Shape shape;
    /**
     * Used only by the Rectangle shape without fill; 0 gives square corners.
     */
    float radius;
    /**
     * Gets the anchor view on a tap inside the hole; the guide stays open.
     */
    View.OnClickListener onClickListener;

    /**
     * @param fill            true paints the overlay colour over the hole as well
     * @param backgroundColor colour of the overlay around the anchor
     */
    public HighlightOptions(boolean fill, int backgroundColor, Shape shape) {
        this.fill = fill;
        this.backgroundColor = backgroundColor;
        this.shape = shape;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }
}
