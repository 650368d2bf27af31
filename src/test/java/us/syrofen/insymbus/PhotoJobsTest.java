/*
 * These tests check the photo and template flow as the screen shows it. After start, the strip is
 * filled and the first shape template is on the overlay. A picked image and a camera shot both
 * show up in photoView. Photos are made as solid-colour bitmaps, so a single pixel check proves
 * the right image arrived.
 */
package us.syrofen.insymbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import us.syrofen.insymbus.common.FileUtils;
import us.syrofen.insymbus.ui.OverlayView;
import us.syrofen.insymbus.ui.TemplateButton;
import us.syrofen.insymbus.ui.TemplateView;

public class PhotoJobsTest extends PhoneTest {

	@Test
	public void startShowsTheStripAndLaysTheFirstShapeTemplate() throws Exception {
		EditActivity activity = start();
		TemplateView strip = (TemplateView) activity.findViewById(R.id.templateLayout);
		// Child 0 is the promotion button; each asset under "shape" adds one thumbnail after it.
		assertEquals(1 + FileUtils.getAssetFiles(activity, "shape").length, strip.getChildCount());
		TemplateButton first = (TemplateButton) strip.getChildAt(1);
		OverlayView overlay = (OverlayView) activity.findViewById(R.id.overlayView);
		assertEquals(first.getPath(), overlay.getPath());
		assertTrue(first.getPath().startsWith("shape/"));
		// Pixel (100, 100) is taken to lie inside the shape, where the tint is fully opaque.
		assertColor(first.getColor(), shown(overlay).getPixel(100, 100));
	}

	@Test
	public void aPickedImageShowsInThePhotoArea() throws Exception {
		EditActivity activity = start();
		pick(activity, solid(Color.BLUE, 300, 200));

		ImageView photo = (ImageView) activity.findViewById(R.id.photoView);
		// A 300-pixel-wide photo is shown at its own width.
		assertEquals(300, shown(photo).getWidth());
		assertEquals(Color.BLUE, shown(photo).getPixel(10, 10));
	}

	@Test
	public void aCameraShotShowsInThePhotoArea() throws Exception {
		mediaStore();
		EditActivity activity = start();
		activity.findViewById(R.id.cameraButton).performClick();
		ShadowActivity phone = shadowOf(activity);
		Intent shoot = phone.getNextStartedActivityForResult().intent;
		Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(output);

		// The test writes the shot itself to the EXTRA_OUTPUT URI, as a camera app would.
		OutputStream camera = activity.getContentResolver().openOutputStream(output);
		solid(Color.RED, 2048, 1024).compress(Bitmap.CompressFormat.PNG, 100, camera);
		camera.close();
		// Null data, as a camera returns when it was given EXTRA_OUTPUT.
		phone.receiveResult(shoot, Activity.RESULT_OK, null);
		idle(100);

		ImageView photo = (ImageView) activity.findViewById(R.id.photoView);
		// The 2048x1024 shot is shown 1024 wide: half its width.
		assertEquals(1024, shown(photo).getWidth());
		assertEquals(Color.RED, shown(photo).getPixel(10, 10));
	}
}
