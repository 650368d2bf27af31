package us.syrofen.insymbus.common;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads each bundled typeface from assets once and keeps it in a static field, so later calls with
 * any context return the same Typeface.
 */
public class FontUtils {
	private static Typeface bold;
	private static Typeface normal;
	
	public static Typeface boldFont(Context ctx) {
		if (bold == null)
			bold = Typeface.createFromAsset(ctx.getAssets(), "fonts/bold.ttf");
		
		return bold;
	}
		
	public static Typeface normalFont(Context ctx) {
		if (normal == null)
			normal = Typeface.createFromAsset(ctx.getAssets(), "fonts/normal.ttf");
		
		return normal;
	}
}
