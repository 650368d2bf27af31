/*
 * Process-wide holder for the current session: the chosen photo bitmap and category kept in
 * memory, an ad flag, and the logo on/off setting persisted in SharedPreferences. It is created
 * lazily on the first getInstance call and keeps only the application context, so any context can
 * be passed.
 */
package us.syrofen.insymbus.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import us.syrofen.insymbus.common.Const;

public class Model {
	
	private static Model mInstance;
	private Context context;
	
	/**
	 * A static field, shared by all callers with no instance needed.
	 */
	public static float scaleFactor = 1.0f;

	private Bitmap photo;
	private String category;

	private boolean showInstexusAd;
	
	private Model(Context context) {
		super();
		// The application's context: an activity held here would outlive its screen.
		this.context = context.getApplicationContext();
	}
	
	/**
	 * The first call creates the instance and sets the category to "shape"; later calls ignore
	 * their context argument.
	 */
	public static Model getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new Model(ctx);
			
			// initialize
			mInstance.setCategory("shape");
		}
		return mInstance;
	}
	
	public boolean hasLogo() {
		SharedPreferences prefs = context.getSharedPreferences(Const.DEBUG_TAG, 0);
		// Defaults to true until setLogoOnOff has stored a value.
		return prefs.getBoolean("has_logo", true);
	}
	
	public void setLogoOnOff(boolean b) {
		SharedPreferences prefs = context.getSharedPreferences(Const.DEBUG_TAG, 0);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("has_logo", b);
		// commit writes synchronously, so a later hasLogo call reads the new value.
		e.commit();
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		// Kept in memory only; it is lost when the process ends.
		this.photo = photo;
	}

	public boolean isShowInstexusAd() {
		return showInstexusAd;
	}

	public void setShowInstexusAd(boolean showInstexusAd) {
		this.showInstexusAd = showInstexusAd;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
}
