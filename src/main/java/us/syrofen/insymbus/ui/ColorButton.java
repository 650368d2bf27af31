/*
 * An image button whose background drawable is tinted with a stored color, so it shows as a
 * swatch. ColorView creates these and reads the color back on click to report which swatch was
 * chosen.
 */
package us.syrofen.insymbus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import us.syrofen.insymbus.R;

/**
 * Button showing a color swatch as its background
 */
public class ColorButton extends ImageButton {
	
	private Bitmap mBitmap;
	private int mColor;
	
    public ColorButton(final Context context) {
    	super(context);
    	initialize();
    }

    public ColorButton(final Context context, final AttributeSet attrs) {
    	super(context, attrs);
    	initialize();
    }

    public ColorButton(final Context context, final AttributeSet attrs, final int defStyle) {
    	super(context, attrs, defStyle);
    	initialize();
    }
    
    private void initialize() {
		// set background
		setBackgroundResource(R.drawable.color);
    }

    public void setColor(final int color) {
    	// Stored so getColor can return it without reading the drawable back.
    	mColor = color;
    	
    	// mutate gives this button its own copy of the drawable state, so tinting it does not
    	// recolor other buttons loaded from the same resource. The cast requires that resource to
    	// be a GradientDrawable.
    	GradientDrawable sd = (GradientDrawable) this.getBackground().mutate();
        sd.setColor(color);
        sd.invalidateSelf();
    }
    
    public int getColor()
    {
    	return mColor;
    }
    
    public void setImageBitmap(Bitmap bm)
    {
    	super.setImageBitmap(bm);
    	mBitmap = bm;
    }
    
    /**
     * Receives the color of the clicked swatch. ColorView forwards clicks here.
     */
    public interface ColorClickListener {
    	public void onColorClick(int color);
    }
}
