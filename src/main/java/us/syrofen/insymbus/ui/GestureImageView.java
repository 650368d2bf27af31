/*
 * Shows an image that the user can pinch to zoom, twist to rotate, drag to move and double-tap to
 * reset. Each touch event goes to four detectors whose listeners only update scale, rotation and
 * focus fields. onTouch then rebuilds the image matrix from those fields. setBaseSize must be
 * called before setImageBitmap, because resetting fits the image to the base width.
 */
package us.syrofen.insymbus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector;
import com.almeros.android.multitouch.gesturedetectors.RotateGestureDetector;

import us.syrofen.insymbus.common.Const;

public class GestureImageView extends ImageView implements View.OnTouchListener {
	
	private ScaleGestureDetector mScaleDetector;
	private RotateGestureDetector mRotateDetector;
	private MoveGestureDetector mMoveDetector;
	private GestureDetector mDoubleTapDetector;
	
	/**
	 * The size of the current bitmap. It defaults to the output photo size until a bitmap is set.
	 */
	private int mImageWidth;
	private int mImageHeight;
	
	/**
	 * The target width used to fit the image on reset. At 0, the reset scale becomes 0.
	 */
	private int mBaseWidth;
	private int mBaseHeight;

	private Matrix mMatrix = new Matrix();
	private float mScaleFactor = 1.f;
	private float mRotationDegrees = 0.f;
	/**
	 * The view position where the center of the scaled image is drawn.
	 */
	private float mFocusX = 0.f;
	private float mFocusY = 0.f;
	
	public GestureImageView(Context context) {
		super(context);
		initialize();
	}

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public GestureImageView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        initialize();
    }
	
	private void initialize() {
		// Set the only image matrix transformation we use.
		// Create our gesture detectors
		setScaleType(ImageView.ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		mRotateDetector = new RotateGestureDetector(getContext(), new RotateListener());
		mMoveDetector = new MoveGestureDetector(getContext(), new MoveListener());
		DoubleTapListener dlistener = new DoubleTapListener();
		mDoubleTapDetector = new GestureDetector(getContext(), dlistener);
		// Double-tap callbacks go through a separate listener registration, so the same object is
		// passed twice.
		mDoubleTapDetector.setOnDoubleTapListener(dlistener);
		
        setOnTouchListener(this);
        
		// default image size
		mImageWidth		= Const.OUTPUT_PHOTO_WIDTH;
		mImageHeight	= Const.OUTPUT_PHOTO_HEIGHT;
	}
	
	public void setBaseSize(int w, int h) {
		mBaseWidth = w;
		mBaseHeight = h;
	}
        
    @Override  
    public void setImageBitmap(Bitmap bm) {  
        // The bitmap must not be null, because its size is read before anything else.
        mImageWidth		= bm.getWidth();
        mImageHeight	= bm.getHeight();
        
        // The matrix is reset to fit the new size before the bitmap is handed to the superclass.
        resetImageMatrix();
        
        super.setImageBitmap(bm);
    }

    @Override  
    public boolean onTouch(View v, MotionEvent event) {  
    	
    	// Every detector sees every event, so one gesture can move, scale and rotate at the same
    	// time.
    	mScaleDetector.onTouchEvent(event);
    	mRotateDetector.onTouchEvent(event);
    	mMoveDetector.onTouchEvent(event);
    	mDoubleTapDetector.onTouchEvent(event);

        float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
        float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;
        
        // Rebuilt from scratch on every event: scale about the origin, rotate about the scaled
        // center, then translate so that center lands on the focus. Example: a 1024 image at scale
        // 0.5 has its center at 256, so a focus of (300, 400) translates by (44, 144).
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, scaledImageCenterX, scaledImageCenterY);
        mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);
        
        setImageMatrix(mMatrix);
        
        // Returning true consumes every touch, so this view gets the whole gesture sequence.
        return true;
    } 

    public void resetImageMatrix() {
    	// Example: a base width of 720 with a 1024-wide image gives 0.703125, so the image fills
    	// the base width exactly.
    	mScaleFactor = (float) mBaseWidth/mImageWidth;
    	Log.d(Const.DEBUG_TAG, "mScaleFactor:"+mScaleFactor);
    	
        mRotationDegrees = 0.f;
        // The focus starts at the center of the scaled image, which puts its top-left corner at
        // the view origin.
        mFocusX = (mImageWidth * mScaleFactor) / 2;
        mFocusY = (mImageHeight * mScaleFactor) / 2;
        mMatrix = new Matrix(); 
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        setImageMatrix(mMatrix);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

            return true;
        }
    }
    
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
    	@Override
    	public boolean onRotate(RotateGestureDetector detector) {
    		// Accumulates the opposite of the detector's delta. Angles are kept in degrees and are
    		// never wrapped.
    		mRotationDegrees -= detector.getRotationDegreesDelta();
    		return true;
    	}
    }
    
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            // Dragging moves the image's center by the finger's movement, in view pixels.
            mFocusX += d.x;
            mFocusY += d.y;
    		
            return true;
        }
    }
    
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
        	// reset the image
            resetImageMatrix();
            return true;
        }
    }

}
