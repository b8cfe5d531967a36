package com.samsung.android.gearfit2plugin.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationHelper {

    /**
     * Fades the view out and in again, once per duration, until the set's listeners are removed
     * and the set is ended.
     */
    public static void startFlickeringTextAnimation(View view, final AnimatorSet animatorSet, long duration) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.2f).setDuration(duration / 2);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0.2f, 1f).setDuration(duration / 2);
        animatorSet.playSequentially(fadeOut, fadeIn);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatorSet.start();
            }
        });
        animatorSet.start();
    }
}
