/*
 * Static helpers that each build a view animation and start it on the given view at once; they
 * hold no state and return nothing to cancel or chain.
 */
package cz.GalmeTra.VyjezdSMS.Utils;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.concurrent.TimeUnit;

public class AnimatorHelper
{
    public static void animateViewAlpha(View target)
    {
        animateViewAlpha(target, 0.5f, 1f);
    }

    public static void animateViewAlpha(View target, float startingAlpha, float endingAlpha)
    {
        final AlphaAnimation animation = new AlphaAnimation(startingAlpha, endingAlpha);
        animation.setDuration(250);
        // Keeps the end alpha once the 250 ms run finishes, instead of snapping back to the view's
        // own alpha.
        animation.setFillAfter(true);
        target.startAnimation(animation);
    }

    public static void animateViewTransitionX(View target, float fromXDelta, float toXDelta, boolean fill)
    {
        final TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, 0.0f, 0.0f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(TimeUnit.SECONDS.toMillis(1));
        // With fill true the view stays shifted by toXDelta after the one-second slide; with false
        // it returns to where it started. Only X moves, since both Y deltas are 0.
        animation.setFillEnabled(fill);
        animation.setFillAfter(fill);
        target.startAnimation(animation);
    }

    public static void animateViewBlinking(View target)
    {
        // Fades from invisible to visible over 600 ms after a 100 ms delay, while scaling from 80%
        // to 120% around the view's centre over 1000 ms; the set runs both together once.
        Animation animationAlpha = new AlphaAnimation(0.0f, 1.0f);
        animationAlpha.setDuration(600);
        animationAlpha.setStartOffset(100);
        animationAlpha.setInterpolator(new DecelerateInterpolator(0.5f));
        animationAlpha.setFillEnabled(true);
        animationAlpha.setFillAfter(true);

        ScaleAnimation animationScale = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(1000);
        animationScale.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animationAlpha);
        animationSet.addAnimation(animationScale);
        target.startAnimation(animationSet);
    }

    public static void animateViewScale(View target)
    {
        // Grows both axes from 0 to full size over 250 ms; with no pivot given it scales from the
        // view's top-left corner, and it keeps full size afterwards.
        final ScaleAnimation animation = new ScaleAnimation(0.0f	, 1.0f, 0, 1.0f);
        animation.setDuration(250);
        animation.setFillAfter(true);
        target.startAnimation(animation);

    }
}
