package br.com.beltebex.project.Utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class AnimateUtils {

    /**
     * Animates the view's height from its current height to the given pixels.
     */
    public static void animateHeightTo(final View view, int height, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), height);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.start();
    }

    /**
     * Fades a shown view out, or a faded-out view in (its alpha goes from 1 to 0 or from 0 to 1).
     */
    public static void fade(View view, int duration) {
        view.animate().alpha(view.getAlpha() > 0 ? 0f : 1f).setDuration(duration).start();
    }
}
