package com.talbefen.moveon_android.acore.animation;

import android.view.View;
import android.view.animation.TranslateAnimation;

/** Small view movements. */
public class Motion {

    /** Slides the view sideways from one offset to another (px) and keeps it there. */
    public static TranslateAnimation translateX(View view, float fromX, float toX, long duration) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        return animation;
    }
}
