/*
 * Stand-in for Aviary's FeatherActivity photo editor, a host program that is
 * not rebuilt: it has no editing tools and only writes the photo it is given,
 * unchanged, to the requested output file.
 */
package com.aviary.android.feather;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

/**
 * Copies the image at the intent's data Uri as a JPEG to the file of the
 * "output" extra, at the "output-quality" extra, then finishes.
 */
public class FeatherActivity extends Activity {

	/**
	 * Writes the photo and finishes with RESULT_OK, or with RESULT_CANCELED
	 * when the photo can't be read or the file can't be written.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int quality = getIntent().getIntExtra("output-quality", 90);
		Uri output = getIntent().getParcelableExtra("output");
		int result = RESULT_CANCELED;
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				OutputStream out = new FileOutputStream(new File(output.getPath()));
				boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				out.close();
				if (written) {
					result = RESULT_OK;
				}
			}
		} catch (IOException e) {
			// leave the result as cancelled
		}
		setResult(result);
		finish();
	}
}
