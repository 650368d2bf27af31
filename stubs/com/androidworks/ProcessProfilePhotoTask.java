/*
 * Replacement for androidworks' ProcessProfilePhotoTask, which no package
 * registry serves: decodes a photo file in the background, scaled down so
 * that its larger side is at most 1024 px.
 */
package com.androidworks;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Loads a photo file into a bitmap no larger than 1024 px on either side.
 * Callers override onPostExecute to receive the bitmap (null when the file
 * could not be decoded).
 */
public class ProcessProfilePhotoTask extends AsyncTask<File, Void, Bitmap> {
	private static final int MAX_SIZE = 1024;

	/**
	 * Decodes the first file, sampled down by the smallest power of two that
	 * brings its larger side to at most 1024 px.
	 */
	@Override
	protected Bitmap doInBackground(File... files) {
		String path = files[0].getAbsolutePath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int larger = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (larger / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
