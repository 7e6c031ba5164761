package com.talbefen.moveon_android.acore.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

/** Circular reveal and hide of a view around a touch point given in screen coordinates. */
public class Reveal {

    public static void revealView(View view, int x, int y) {
        view.setVisibility(View.VISIBLE);
        Animator animator = create(view, x, y, true);
        if (animator != null) animator.start();
    }

    public static void hideView(final View view, int x, int y) {
        Animator animator = create(view, x, y, false);
        if (animator == null) {
            view.setVisibility(View.GONE);
            return;
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /** Null while the view is not on screen, where there is nothing to animate. */
    private static Animator create(View view, int x, int y, boolean open) {
        if (!view.isAttachedToWindow()) return null;
        // A view that was gone has no size yet, so the radius is taken from its parent.
        View parent = (View) view.getParent();
        float radius = (float) Math.hypot(parent.getWidth(), parent.getHeight());
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return ViewAnimationUtils.createCircularReveal(view, x - location[0], y - location[1],
                open ? 0 : radius, open ? radius : 0);
    }
}
