package reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * Helper class that provides static methods to create circular reveal animations.
 */
public final class CircularReveal {

  /**
   * Create an animator that will expand the visibility bounds of this view's reveal info,
   * played together with a circular reveal on the view itself.
   *
   * @param target        Any view that is able to have a RevealInfo set on itself.
   * @param startX        the starting X position of the reveal animation, in pixels
   * @param startY        the starting Y position of the reveal animation, in pixels
   * @param finalRadius   The end value for the radius of the circle being revealed
   */
  public static Animator createRevealAnimator(CircularRevealWidget target, float startX, float startY,
                                              float finalRadius) {

    // Animator that moves the target's reveal info towards the final circle
    ObjectAnimator rectAnimator =
        ObjectAnimator.ofObject(target, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
            CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
            new CircularRevealWidget.RevealInfo(startX, startY, finalRadius));

    // The current reveal info supplies the starting radius for the view-level reveal, so it must
    // be set before this is called; a null value fails here instead of later inside the animator.
    CircularRevealWidget.RevealInfo revealInfo = target.getRevealInfo();
    if (revealInfo == null) {
      throw new IllegalStateException("Caller must set a non-null RevealInfo before " +
          "calling this.");
    }

    // UI layer reveal
    Animator uiReveal = ViewAnimationUtils.createCircularReveal((View) target,
        (int) startX, (int) startY, revealInfo.radius, finalRadius);

    // Both animators run in one set so the stored reveal info and the on-screen clip advance
    // together and finish at the same time.
    AnimatorSet set = new AnimatorSet();
    set.playTogether(rectAnimator, uiReveal);
    return set;
  }

  /**
   * Returns a listener that notifies the target when the reveal animation starts and ends.
   */
  public static Animator.AnimatorListener createRevealListener(final CircularRevealWidget target) {
    // Start and end callbacks only forward to the target; the caller attaches this listener to the
    // returned set.
    return new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        target.buildCircularRevealCache();
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        target.destroyCircularRevealCache();
      }
    };
  }
}
