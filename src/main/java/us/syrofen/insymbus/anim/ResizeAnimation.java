/*
 * Each animation frame moves linearly from the start size to the end size. The new width and
 * height are written into the view's own layout params, and setLayoutParams asks for a new layout
 * pass.
 */
package us.syrofen.insymbus.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that resizes a view by changing its layout width and height
 * from a start size to an end size.
 */
public class ResizeAnimation extends Animation {
    private float mFromWidth;
    private float mToWidth;
    private float mFromHeight;
    private float mToHeight;
    private View mView;

    /**
     * Creates a new resize animation for the given view.
     *
     * @param v the view to resize
     * @param fromWidth the start width
     * @param fromHeight the start height
     * @param toWidth the end width
     * @param toHeight the end height
     */
    public ResizeAnimation(View v, float fromWidth, float fromHeight, float toWidth, float toHeight) {
    	mFromWidth = fromWidth;
    	mToWidth = toWidth;
    	mFromHeight = fromHeight;
    	mToHeight = toHeight;
    	
    	mView = v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in the interpolated time; from 100 to 300 at 0.25 gives 100 + 200 * 0.25 = 150.
        float width = mFromWidth + ((mToWidth - mFromWidth) * interpolatedTime);
        float height = mFromHeight + ((mToHeight - mFromHeight) * interpolatedTime);
        // The view must already have layout params, from its parent or set by hand; this object is
        // changed in place.
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        // The casts cut the fraction off, so 149.9 becomes 149; at time 1.0 the exact end size is
        // set.
        params.width = (int) width;
        params.height = (int) height;
        mView.setLayoutParams(params);
    }
}
