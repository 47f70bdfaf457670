package com.fennolix.nitroid.helpers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink by at most 4% and fade to at least 70% opacity while sliding.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static float MINIMUM_SCALE = 0.96f;
    private static float MINIMUM_ALPHA = 0.7f;

    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 1) { // [-1,1]
        	// Modify the default slide transition to shrink the page as well
            float Factor = Math.max(MINIMUM_SCALE, 1 - Math.abs(position));
            // Example: pageHeight 1000 and Factor 0.96 give vMargin 20; pageWidth 500 gives
            // hMargin 10.
            float vMargin = pageHeight * (1 - Factor) / 2;
            float hMargin = pageWidth * (1 - Factor) / 2;
            if (position < 0) {
                // Shifts the page back by the width lost to scaling, less half the vertical
                // margin, so adjacent pages sit closer together.
                view.setTranslationX(hMargin - vMargin / 2);
            } else {
                view.setTranslationX(-hMargin + vMargin / 2);
            }

            // Scale the page down (between MINIMUM_SCALE and 1)
            view.setScaleX(Factor);
            view.setScaleY(Factor);

            // Fade the page relative to its size.
            view.setAlpha(MINIMUM_ALPHA +
                    (Factor - MINIMUM_SCALE) /
                    (1 - MINIMUM_SCALE) * (1 - MINIMUM_ALPHA));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
