/*
 * Plays a fly-to-target effect: a 20dp dot on a full-window overlay moves from a start point
 * toward the target view. flyAt creates the overlay on its first call and adds it to the
 * activity's decor view. Later calls empty and reuse it. Each call adds a fresh dot and starts a
 * combined animation. Horizontally the dot moves at linear speed to shrinkRadius from the window's
 * left edge; vertically it accelerates to the target's top. It hides when the animation ends.
 */
package app.order2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.draveto.auto.R;
import com.draveto.auto.util.Utils;

public class FlyToCartAnimator {

  private Activity activity;
  private View target;
  private AnimationSet animationSet;
  /**
   * Created by the first flyAt and reused afterwards.
   */
  private FrameLayout overlay;
  private View dotView;

  public FlyToCartAnimator(Activity activity, View targetView) {
    this.activity = activity;
    this.target = targetView;
  }

  /**
   * The dot is placed by margins, so its top-left corner, not its centre, sits at location.
   */
  private View addDotToOverlay(FrameLayout overlay, View dotView, int[] location) {
    int x = location[0];
    int y = location[1];
    float sizeDP = 20.0F;
    int size = Utils.dp2px(activity, sizeDP);

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
    params.leftMargin = x;
    params.topMargin = y;
    dotView.setLayoutParams(params);
    overlay.addView(dotView);

    return dotView;
  }

  private FrameLayout createOverlay() {
    // create the overlay and place it on top
    ViewGroup parentView = (ViewGroup) activity.getWindow().getDecorView();
    FrameLayout overlay =
        new FrameLayout(activity);
    overlay.setLayoutParams(
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
    overlay.setId(Integer.MAX_VALUE - 1);
    overlay.setBackgroundResource(R.color.bkg_mask);
    parentView.addView(overlay);

    return overlay;
  }


  private void startFlyAnimation(final View dotView, int[] dotLocation) {
    int[] targetLocation = new int[2];
    // Window coordinates, the same space flyFromView reads the start point in.
    target.getLocationInWindow(targetLocation);
    int shrinkRadius = Utils.dp2px(activity, 65.0F);

    // For example, a dot at x=500 with shrinkRadius 130px gives deltaX = -370, ending 130px from
    // the left edge.
    int deltaX = 0 - dotLocation[0] + shrinkRadius; // 向左的平移距离
    // Negative when the target lies above the dot, which then moves up.
    int deltaY = targetLocation[1] - dotLocation[1]; // 向下的平移距离
    TranslateAnimation translateAnim1 = new TranslateAnimation(0, deltaX, 0, 0);
    translateAnim1.setInterpolator(new LinearInterpolator());
    translateAnim1.setRepeatCount(0);
    translateAnim1.setFillAfter(true);

    TranslateAnimation translateAnim2 = new TranslateAnimation(0, 0, 0, deltaY);
    translateAnim2.setInterpolator(new AccelerateInterpolator());
    translateAnim2.setRepeatCount(0);
    translateAnim2.setFillAfter(true);

    // false keeps each child's own interpolator, so linear horizontal and accelerating vertical
    // motion combine into a curved path.
    animationSet = new AnimationSet(false);
    animationSet.setFillAfter(false);
    animationSet.addAnimation(translateAnim2);
    animationSet.addAnimation(translateAnim1);

    // The duration set here applies to both children. With deltaX -370 and radius 130 the long
    // 400ms is used; a start near the end point gets 150ms.
    if (-deltaX > shrinkRadius || deltaY > shrinkRadius) {
      final long duration = 400;
      animationSet.setDuration(duration);
    } else {
      final long duration = 150;
      animationSet.setDuration(duration);
    }

    // 播放动画
    dotView.startAnimation(animationSet);
    // Attached after startAnimation, which works because the animation only begins on the view's
    // next draw.
    animationSet.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation arg0) {
        // 动画开始前的回调
        dotView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation arg0) {

      }

      @Override
      public void onAnimationEnd(Animation arg0) {
        // 动画完成后的回调
        dotView.setVisibility(View.GONE);
      }
    });
  }

  public void flyAt(int x, int y) {
    final int[] dotLocation = new int[] { x, y };
    // A new dot per call; on reuse, removeAllViews drops the previous dot even if its flight is
    // unfinished.
    dotView = new View(activity);
    dotView.setBackgroundResource(R.drawable.bkg_blue_circle);
    if (overlay != null) {
      // reuse the existing overlay
      overlay.removeAllViews();
      View newDotView = addDotToOverlay(overlay, dotView, dotLocation);
      startFlyAnimation(newDotView, dotLocation);
    } else {
      // create new overlay
      overlay = createOverlay();
      View newDotView = addDotToOverlay(overlay, dotView, dotLocation);
      startFlyAnimation(newDotView, dotLocation);
    }
  }

  public void flyFromView(View view) {
    // 取控件的中心点
    int[] startLocation = new int[2];
    view.getLocationInWindow(startLocation);
    // For example, a view at (40,100) sized 80x60 starts the dot at (80,130).
    startLocation[0] += view.getWidth() / 2;
    startLocation[1] += view.getHeight() / 2;
    flyAt(startLocation[0], startLocation[1]);
  }
}
