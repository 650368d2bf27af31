/*
 * A row of color swatch buttons built from Const.COLORS, forwarding each click as a color value to
 * one registered listener. Nothing is built in the constructors: children appear only when
 * initialize is called, and isInitialized lets callers avoid rebuilding. The listener can be set
 * before or after initialize, because click handlers read the field when the click happens.
 */
package us.syrofen.insymbus.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import us.syrofen.insymbus.common.Const;

public class ColorView extends LinearLayout {

	/**
	 * Callback to be invoked when a color button is clicked
	 */
	private ColorButton.ColorClickListener listener;
	
	/**
	 * Variable for data status
	 */
	private boolean initialized;
		
	public ColorView(Context context) {
		super(context);
	}
	
	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Initialize child views immediately
	 */
	public void initialize() {
		
		// Calling initialize again clears and rebuilds every button, so swatches never duplicate.
		initialized = true;
		
		// remove all views
		removeAllViews();
		
		
		// create one button per color
		Context ctx		= getContext();
		Resources res	= getResources();
		DisplayMetrics m = res.getDisplayMetrics();

		// Converts 36dp to pixels for the current screen: at density 2.0 this gives 72 pixels per
		// side.
		int icon_size = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36.0f, m));
			
		for(int i=0; i<Const.COLORS.length; i++) {
			ColorButton imageView = new ColorButton(ctx);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		imageView.setColor(Const.COLORS[i]);
    		imageView.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {
					// Clicks are dropped while there is no listener or while this view is GONE.
					if (listener != null && getVisibility() != View.GONE) {
						ColorButton cb = (ColorButton)v;
						listener.onColorClick(cb.getColor());
					}
				}
    		});
			    		
    		
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(icon_size, icon_size);
    		// The 10dp gap sits on the right of every button, the last one included.
    		params.rightMargin = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, m));
    		imageView.setLayoutParams(params);
			addView(imageView);
		}

	}

	/**
	 * Register a callback to be invoked when color button is clicked.
	 * 
	 * @param l
	 */
	public void setListener(ColorButton.ColorClickListener l) {
		// Passing null turns click forwarding off.
		this.listener = l;
	}
	
	/**
	 * Return true if it is initialized with data
	 * @return boolean
	 */
	public boolean isInitialized() {
		return this.initialized;
	}
}
