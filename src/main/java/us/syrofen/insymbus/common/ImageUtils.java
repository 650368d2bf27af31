/*
 * Static helpers decode a Bitmap from a file or from an app asset, and both report a missing or
 * unreadable source by returning null instead of throwing.
 */
package us.syrofen.insymbus.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	
	/**
	 * Decode an image file
	 * @return the bitmap, or null when there is no file or it holds no image
	 */
	public static Bitmap getBitmap(File file) {
		if (file == null) {
			return null;
		}
		// BitmapFactory returns null when the path does not exist or does not decode.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
	
	/**
	 * Decode an image from the assets, such as "shape/circle.png"
	 * @return the bitmap, or null when there is no such asset
	 */
	public static Bitmap getBitmap(Context ctx, String assetPath) {
		if (assetPath == null) {
			return null;
		}
		try {
			InputStream in = ctx.getAssets().open(assetPath);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			// A missing asset ends up here as an IOException thrown by open.
			Log.e(Const.DEBUG_TAG, "I/O error", e);
			return null;
		}
	}
}
