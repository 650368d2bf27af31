/*
 * The button keeps an asset path, a target size and a tint. setPath and setSize both go through
 * update, which decodes and scales the asset only once both are known, so these two calls work in
 * either order. setColor works only through a color filter, so the tint stays in place across
 * bitmap changes.
 */
package us.syrofen.insymbus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

import us.syrofen.insymbus.common.ImageUtils;

/**
 * Button showing a template asset at its size, tinted with its color
 */
public class TemplateButton extends ImageButton {
	
	/**
	 * Asset path, such as "shape/circle.png", which getPath hands back to click listeners.
	 */
	private String mPath;
	private int mWidth;
	private int mHeight;
	/**
	 * The last color passed to setColor, or 0 when none has been set.
	 */
	private int mColor;
	
    public TemplateButton(final Context context) {
    	super(context);
    }

    public TemplateButton(final Context context, final AttributeSet attrs) {
    	super(context, attrs);
    }

    public void setPath(final String path) {
    	mPath = path;
    	update();
    }
    
    public String getPath() {
    	return mPath;
    }
    
    public void setSize(final int width, final int height) {
    	mWidth = width;
    	mHeight = height;
    	update();
    }
    
    /**
     * Shows the template once both its path and its size are known
     */
    private void update() {
    	// A zero size means the size has not been set yet; nothing is drawn until it has.
    	if (mPath != null && mWidth > 0 && mHeight > 0) {
    		// Each call decodes the asset again, so setting both path and size decodes it twice.
    		Bitmap bitmap = ImageUtils.getBitmap(getContext(), mPath);
    		if (bitmap != null) {
    			// The bitmap is scaled with filtering to exactly the set size; a 64x64 asset with
    			// a 120x120 size is shown at 120x120.
    			setImageBitmap(Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true));
    		}
    	}
    }

    /**
     * The template keeps each pixel's alpha and takes the color
     */
    public void setColor(final int color) {
    	mColor = color;
    	// With SRC_IN the filter's color replaces the RGB and is scaled by each pixel's alpha, so
    	// transparent parts stay transparent and opaque parts take the full color.
    	setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
    
    public int getColor() {
    	return mColor;
    }
    
    /**
     * Carries the chosen template's path together with its color.
     */
    public interface TemplateClickListener {
    	public void onTemplateClick(String path, int color);
    }
}
