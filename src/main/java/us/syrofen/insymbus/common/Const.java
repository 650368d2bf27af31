/*
 * Shared constants: output photo size, log and preferences tag, gesture names, the palette drawn
 * as color swatches, and the settings menu labels with their matching values. Arrays are public
 * and mutable, so writes through them change the values seen by every reader.
 */
package us.syrofen.insymbus.common;

public interface Const {
	public static final boolean SIMULATION = false;
	
	/**
	 * GestureImageView uses these as the image size until a real bitmap is set.
	 */
	public static final int OUTPUT_PHOTO_WIDTH 	= 1024;
	public static final int OUTPUT_PHOTO_HEIGHT	= 1024;
	
	/**
	 * Model also uses this string as the SharedPreferences file name, so changing it loses stored
	 * settings.
	 */
	public static final String DEBUG_TAG = "insymbus";
	
	public static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	public static final String AVIARY_API_KEY = "YOUR_AVIARY_API_KEY";
	
	public static final String GESTURE_UP = "up";
	public static final String GESTURE_DOWN = "down";
	public static final String GESTURE_RIGHT = "right";
	public static final String GESTURE_LEFT = "left";
	
    /**
     * ColorView.initialize creates one ColorButton per entry, in this order, so adding or removing
     * an entry adds or removes a swatch.
     */
    public static final int COLORS[] = {
    	-16777216,
    	-11184811,
    	-5592406,
    	-1,
    	-7733248,
    	-4259840,
    	-65536,
    	-1021614,
    	-6406131,
    	-1023199,
    	-684972,
    	-6201080,
    	-682980,
    	-348836,
    	-5530112,
    	-3584,
    	-2714,
    	-16748490,
    	-16734641,
    	-12863368,
    	-16747103,
    	-16732688,
    	-16728078,
    	-16764048,
    	-16756058,
    	-11242568,
    	-12447903,
    	-10081393,
    	-8036698,
    	-6415780,
    	-1234550,
    	-1020248,
    };	
    
    /**
     * Holds the same entries as COLORS except -1, in the same order.
     */
    public static final int RAND_COLORS[] = {
    	-16777216,
    	-11184811,
    	-5592406,
    	-7733248,
    	-4259840,
    	-65536,
    	-1021614,
    	-6406131,
    	-1023199,
    	-684972,
    	-6201080,
    	-682980,
    	-348836,
    	-5530112,
    	-3584,
    	-2714,
    	-16748490,
    	-16734641,
    	-12863368,
    	-16747103,
    	-16732688,
    	-16728078,
    	-16764048,
    	-16756058,
    	-11242568,
    	-12447903,
    	-10081393,
    	-8036698,
    	-6415780,
    	-1234550,
    	-1020248,
    };
    
    // settings categories
    public static final String SETTINGS[] = {
    		"CATEGORY", 
    		"shape & symbol", 
    		"word", 
    		"logo", 
    		"alphabet", 
    		"number",
    		"MORE",
    		"sample photo",
    		"insymbus",
    		"share app", 
    		"rate app",
    		"more free app", 
    		"contact", 
    		"setting",
    		};
    
    /**
     * Pairs with SETTINGS by index, so both arrays must keep the same length and order. The header
     * rows "CATEGORY" and "MORE" map to empty strings, and index 1 maps "shape & symbol" to
     * "shape", the category Model starts with.
     */
    public static final String SETTING_VALUES[] = {
    		"", 
    		"shape", 
    		"word", 
    		"logo", 
    		"alphabet", 
    		"number",
    		"",
    		"sample photo",
    		"insymbus",
    		"share app", 
    		"rate app",
    		"more free app", 
    		"contact", 
    		"setting",
    		};
}
