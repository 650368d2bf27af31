/*
 * Screens built on this class share one flow. onCreate reads the display size, the shared Model
 * and the root layout, and creates the interstitial ad object. The gallery and the camera are both
 * started for a result, and both end with the photo in FileUtils.getTempFile(). onActivityResult
 * then passes that one file to processPhotoUpdate whichever source it came from. The banner is
 * created only on the first displayAdmob call, and mAdView serves as the guard.
 */
package us.syrofen.insymbus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.startapp.android.publish.StartAppAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import us.syrofen.insymbus.common.Const;
import us.syrofen.insymbus.common.FileUtils;
import us.syrofen.insymbus.model.Model;

/**
 * The screen's common part: sizes, the model, the ads, and picking or shooting a photo. The
 * subclass sets its layout before calling onCreate, and gets each new photo in
 * processPhotoUpdate.
 */
public abstract class BaseActivity extends Activity {
	
	/**
	 * Request codes for the gallery and the camera, matched in onActivityResult.
	 */
	public static final int ACTION_REQUEST_GALLERY = 3294512;
	public static final int ACTION_REQUEST_CAMERA = 3294513;
	
	/**
	 * Null when the layout set by the subclass has no rootLayout view; the cast fails if that view
	 * is not a RelativeLayout.
	 */
	protected RelativeLayout mRootLayout;
	protected DisplayMetrics mMetrics;
	/**
	 * Pixel sizes taken from the display metrics, read once in onCreate.
	 */
	protected int mScreenWidth, mScreenHeight;
	protected int mBaseWidth, mBaseHeight;
	protected Model model;
	protected boolean isSetupView;
	/**
	 * A new instance is made on every onCreate; subclasses read and replace this field.
	 */
	protected StartAppAd startAppAd;
	
	/**
	 * Stays null until displayAdmob first runs, so a null value means no banner has been added
	 * yet.
	 */
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		model = Model.getInstance(getApplicationContext());
		mMetrics = getResources().getDisplayMetrics();
		mScreenWidth = mMetrics.widthPixels;
		mScreenHeight = mMetrics.heightPixels;
		
		mRootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		
		startAppAd = new StartAppAd(this);
	}
	
	protected void openPhotoAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, ACTION_REQUEST_GALLERY);
	}
	
	/**
	 * The camera writes its shot straight to the temp file.
	 */
	protected void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the file and the result Intent may be null,
		// which is why the camera branch never reads data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.getTempFile()));
		startActivityForResult(intent, ACTION_REQUEST_CAMERA);
	}
	
	/**
	 * A picked image is first copied into the temp file, so both sources end in the same file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled or failed pick or shot returns here, so the temp file and the shown photo
		// stay as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		File tempFile = FileUtils.getTempFile();
		switch (requestCode) {
		case ACTION_REQUEST_GALLERY:
			try {
				// Copies in 1 KB chunks until read returns -1; a 2500-byte image goes 1024, 1024,
				// 452 and then ends.
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(tempFile);
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				Log.e(Const.DEBUG_TAG, "I/O error", e);
				return;
			}
			processPhotoUpdate(tempFile);
			break;
		// The camera has already written the temp file, so there is nothing to copy.
		case ACTION_REQUEST_CAMERA:
			processPhotoUpdate(tempFile);
			break;
		}
	}
	
	/**
	 * Shows the photo now held in the temp file.
	 */
	protected abstract void processPhotoUpdate(File tempFile);
	
	/**
	 * Puts one banner in the ad layout, however often it is called.
	 */
	protected void displayAdmob() {
		// Each repeated call, such as one on every window focus, finds the view already made and
		// adds no second banner.
		if (mAdView == null) {
			mAdView = new AdView(this, Const.MY_AD_UNIT_ID);
			ViewGroup adLayout = (ViewGroup) findViewById(R.id.adLayout);
			adLayout.addView(mAdView);
			mAdView.loadAd();
		}
	}
}
