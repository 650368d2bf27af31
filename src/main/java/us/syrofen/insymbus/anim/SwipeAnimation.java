/*
 * Moves a view by interpolating its left and top margins in a straight line on every animation
 * frame and writing them back as RelativeLayout params. The view must already have
 * RelativeLayout.LayoutParams, or the cast in applyTransformation throws.
 */
package us.syrofen.insymbus.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * An animation that moves a view inside a RelativeLayout by changing its
 * left and top margins from a start position to an end position.
 */
public class SwipeAnimation extends Animation {
    private float mFromX;
    private float mToX;
    private float mFromY;
    private float mToY;
    private View mView;

    /**
     * Creates a new swipe animation for the given view.
     *
     * @param v the view to move
     * @param fromX the start left margin
     * @param fromY the start top margin
     * @param toX the end left margin
     * @param toY the end top margin
     */
    public SwipeAnimation(View v, float fromX, float fromY, float toX, float toY) {
    	mFromX = fromX;
    	mToX = toX;
    	mFromY = fromY;
    	mToY = toY;
    	
    	mView = v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation on the interpolator's output: with fromX 0, toX 200 and
        // interpolatedTime 0.25, x is 50, and at 1.0 it reaches toX exactly.
        float x = mFromX + ((mToX - mFromX) * interpolatedTime);
        float y = mFromY + ((mToY - mFromY) * interpolatedTime);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mView.getLayoutParams();
        // The int cast truncates toward zero, so a margin of 49.9 becomes 49.
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        // Setting the params back requests a new layout, which makes the changed margins take
        // effect on screen.
        mView.setLayoutParams(params);
    }
}
