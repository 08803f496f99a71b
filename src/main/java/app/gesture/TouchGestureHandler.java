/*
 * Turns touches on an IntensifyImageView into calls on that view. Pinches go through a
 * ScaleGestureDetector, and taps, drags, flings and long presses go through a GestureDetector. The
 * constructor builds both detectors from the view's context and registers the handler as the
 * view's touch listener, so onTouch passes each event on to both detectors.
 */
package app.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import me.kareluo.intensify.image.IntensifyImageView;

public class TouchGestureHandler implements View.OnTouchListener {

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private IntensifyImageView imageView;

    public TouchGestureHandler(IntensifyImageView imageView) {
        this.imageView = imageView;
        Context context = imageView.getContext();
        scaleDetector = new ScaleGestureDetector(context, new ImageScaleListener());
        gestureDetector = new GestureDetector(context, new ImageGestureListener());
        imageView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The non-short-circuit | feeds every event to both detectors; with || the scale detector
        // would miss events the gesture detector had handled, and pinches would break.
        return gestureDetector.onTouchEvent(event) | scaleDetector.onTouchEvent(event);
    }


    private class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            imageView.addScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The view's home method runs once after every pinch ends.
            imageView.home();
        }
    }

    private class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            imageView.onTouch(event.getX(),event.getY());
            // Returning true marks the down as handled, so onTouch returns true and the view keeps
            // receiving the rest of the gesture.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            imageView.doubleTap(event.getX(),event.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            imageView.scroll(distanceX, distanceY);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            imageView.longPress(event.getX(),event.getY());
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocities are negated to match the sign of the scroll distances: a finger moving
            // left gives a positive distanceX but a negative velocityX, so both reach the view as
            // positive.
            imageView.fling(-velocityX, -velocityY);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            imageView.singleTap(event.getX(),event.getY());
            return false;
        }

    }

}
