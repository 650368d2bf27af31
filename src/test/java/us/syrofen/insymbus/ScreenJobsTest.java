/*
 * EditActivity is driven here with made-up touch events sent from the window root, so gesture
 * detectors and listeners see the same stream a screen would send. The tests cover photo moves,
 * turns, pinches and resets read from the image matrix, and template thumbnails with their
 * highlight backgrounds. They also cover the colour dialog and its repaint limit, the side menu,
 * and the share panel. The touch helper keeps event times rising across calls and turns view
 * coordinates into window coordinates.
 */
package us.syrofen.insymbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.larswerkman.holocolorpicker.ColorPicker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import us.syrofen.insymbus.model.Model;
import us.syrofen.insymbus.ui.OverlayView;
import us.syrofen.insymbus.ui.RightMenu;
import us.syrofen.insymbus.ui.TemplateButton;
import us.syrofen.insymbus.ui.TemplateView;

public class ScreenJobsTest extends PhoneTest {
	private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;
	/**
	 * The pointer index 1 sits in the action's index bits, so DOWN2 and UP2 mean the second finger
	 * goes down or lifts.
	 */
	private static final int DOWN2 = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int UP2 = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	@Test
	public void dragMovesThePhotoAndATwoFingerTurnRotatesItClockwise() throws Exception {
		EditActivity activity = start();
		pick(activity, solid(Color.BLUE, 300, 200));
		ImageView photo = (ImageView) activity.findViewById(R.id.photoView);
		// The centre of the 300x200 bitmap, mapped into view coordinates through the current image
		// matrix.
		float[] centre = mapped(photo, 150, 100);

		touch(photo, DOWN, 100, 100);
		touch(photo, MOVE, 130, 120);
		touch(photo, MOVE, 160, 140);
		touch(photo, UP, 160, 140);
		float[] moved = mapped(photo, 150, 100);
		// Two moves of 30,20 add up to 60,40, and the photo follows the fingers exactly.
		assertEquals(centre[0] + 60, moved[0], 0.01f);
		assertEquals(centre[1] + 40, moved[1], 0.01f);

		// Two fingers 200 px apart, centred on (176, 176).
		touch(photo, DOWN, 76, 176);
		touch(photo, DOWN2, 76, 176, 276, 176);
		for (int degrees = 10; degrees <= 30; degrees += 10) {
			// The pair turns about (176, 176) while staying 200 px apart, so only the angle
			// changes; at 30 degrees dx is 86.6 and dy is 50.
			float dx = 100 * (float) Math.cos(Math.toRadians(degrees)), dy = 100 * (float) Math.sin(Math.toRadians(degrees));
			touch(photo, MOVE, 176 - dx, 176 - dy, 176 + dx, 176 + dy);
		}
		// These are the 30-degree positions: (89.4, 126) and (262.6, 226).
		touch(photo, UP2, 176 - 86.6f, 126, 176 + 86.6f, 226);
		touch(photo, UP, 176 - 86.6f, 126);
		float[] v = values(photo);
		// On the screen (y downwards) a positive angle turns clockwise.
		assertEquals(30, Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])), 0.5);
		float[] turned = mapped(photo, 150, 100);
		// The photo's centre stays where the drag left it, so the turn pivots on that point.
		assertEquals(moved[0], turned[0], 0.01f);
		assertEquals(moved[1], turned[1], 0.01f);
	}

	@Test
	public void pinchScalesThePhotoAndADoubleTapResetsIt() throws Exception {
		EditActivity activity = start();
		pick(activity, solid(Color.BLUE, 300, 200));
		ImageView photo = (ImageView) activity.findViewById(R.id.photoView);
		// The matrix right after the pick is the state a double tap must bring back.
		float[] reset = values(photo);

		touch(photo, DOWN, 76, 176);
		touch(photo, DOWN2, 76, 176, 276, 176);
		for (int half = 110; half <= 150; half += 10) {
			touch(photo, MOVE, 176 - half, 176, 176 + half, 176);
		}
		touch(photo, UP2, 26, 176, 326, 176);
		touch(photo, UP, 26, 176);
		// The fingers spread from 200 to 300 px; the platform takes the pinch after its slop.
		float grown = values(photo)[Matrix.MSCALE_X] / reset[Matrix.MSCALE_X];
		// The ratio is checked against a range rather than 1.5, because of the slop noted above.
		assertTrue("scaled by " + grown, grown > 1.2f && grown <= 1.5f);

		touch(photo, DOWN, 176, 176);
		// Each event is 50 ms after the last, so the two taps fall well inside the double-tap
		// window.
		touch(photo, UP, 176, 176);
		touch(photo, DOWN, 176, 176);
		touch(photo, UP, 176, 176);
		float[] after = values(photo);
		for (int i = 0; i < 9; i++) {
			// All nine matrix values must return to the state after the pick.
			assertEquals(reset[i], after[i], 0.001f);
		}
	}

	@Test
	public void aTapOnAThumbnailLaysItAndMovesTheHighlight_theShownOneKeepsTheChosenColour() throws Exception {
		EditActivity activity = start();
		TemplateView strip = (TemplateView) activity.findViewById(R.id.templateLayout);
		OverlayView overlay = (OverlayView) activity.findViewById(R.id.overlayView);
		TemplateButton first = (TemplateButton) strip.getChildAt(1), other = (TemplateButton) strip.getChildAt(2);

		other.performClick();
		// idle(0) runs the work the click posted without moving the clock.
		idle(0);
		assertEquals(other.getPath(), overlay.getPath());
		assertEquals(other.getColor(), overlay.getColor());
		assertColor(other.getColor(), shown(overlay).getPixel(100, 100));
		// The highlight is read as the resource each background was created from.
		assertEquals(R.drawable.dropshadow_w_selected, background(other));
		assertEquals(R.drawable.dropshadow_w, background(first));

		Dialog dialog = openColours(activity);
		slide(dialog.findViewById(R.id.opacitybar), 0.5f);
		int chosen = overlay.getColor();
		// Half opacity changes the colour, so it now differs from the thumbnail's own.
		assertNotEquals(other.getColor(), chosen);
		// A touch on the dialog's overlay closes it before the thumbnail is tapped again.
		touch(dialog.findViewById(R.id.overlayLayout), DOWN, 10, 10);
		other.performClick();
		idle(0);
		// Tapping the template already shown keeps the colour chosen in the dialog, not the
		// button's colour.
		assertEquals(chosen, overlay.getColor());
		// The bitmap is opaque; the alpha is carried elsewhere, as the colour-dialog test shows
		// through the view's alpha.
		assertColor(chosen | 0xFF000000, shown(overlay).getPixel(100, 100));
	}

	@Test
	public void aTemplateShownWhileTheNextOneLoadsKeepsItsOwnTint() throws Exception {
		EditActivity activity = start();
		TemplateView strip = (TemplateView) activity.findViewById(R.id.templateLayout);
		OverlayView overlay = (OverlayView) activity.findViewById(R.id.overlayView);
		TemplateButton first = (TemplateButton) strip.getChildAt(1), other = (TemplateButton) strip.getChildAt(2);
		first.setColor(Color.BLUE);
		other.setColor(Color.RED);
		// Loads run on a worker thread, as on the phone, while their display waits for the UI thread.
		Thread[] worker = new Thread[1];
		// The thread factory keeps the worker, so tinting can look at its stack.
		ExecutorService loader = Executors.newSingleThreadExecutor(task -> worker[0] = new Thread(task));
		ShadowPausedAsyncTask.overrideExecutor(loader);

		other.performClick();
		// The queue runs one task at a time, so waiting on an empty task means the red load's
		// background work is done.
		loader.submit(() -> {}).get();
		first.performClick();
		// This marker queues behind the blue load and is done only after that load's background
		// work ends.
		Future<?> loaded = loader.submit(() -> {});
		// The red template's display is handled while the blue one is being tinted.
		while (!loaded.isDone() && !tinting(worker[0])) {
			Thread.yield();
		}
		// Runs the red display the UI thread was holding while blue is still being tinted.
		idle(0);
		Bitmap red = shown(overlay);
		loaded.get();
		loader.shutdown();
		// The red bitmap must still be usable after the blue load finishes.
		assertFalse(red.isRecycled());
		assertColor(Color.RED, red.getPixel(100, 100));
		idle(0);
		assertColor(Color.BLUE, shown(overlay).getPixel(100, 100));
	}

	private static boolean tinting(Thread worker) {
		for (StackTraceElement frame : worker.getStackTrace()) {
			// A method name ending in "Pixel" in the worker's stack at that moment is taken as
			// tinting in progress.
			if (frame.getMethodName().endsWith("Pixel")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theColourDialogRecoloursTheOverlayAndSetsItsOpacity_aTouchOnItsOverlayClosesIt() throws Exception {
		EditActivity activity = start();
		OverlayView overlay = (OverlayView) activity.findViewById(R.id.overlayView);
		Dialog dialog = openColours(activity);
		ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
		assertTrue(picker.hasSVBar() && picker.hasOpacityBar());

		slide(dialog.findViewById(R.id.opacitybar), 0.5f);
		int chosen = picker.getColor();
		// Half the bar gives 0.5 * 255 = 127.5, checked as 128 within 2.
		assertEquals(128, Color.alpha(chosen), 2);
		assertEquals(chosen, overlay.getColor());
		// The overlay's alpha is the colour's alpha over 255, so about 0.5 here.
		assertEquals(Color.alpha(chosen) / 255f, overlay.getAlpha(), 0.001f);
		// The tinted bitmap takes only the RGB, with full alpha, so opacity is not applied twice.
		assertColor(chosen | 0xFF000000, shown(overlay).getPixel(100, 100));

		touch(dialog.findViewById(R.id.overlayLayout), DOWN, 10, 10);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void menuRowThreeSwitchesTheStripToLogoTemplates() throws Exception {
		EditActivity activity = start();
		TemplateView strip = (TemplateView) activity.findViewById(R.id.templateLayout);
		row(activity, 3);
		// The strip is rebuilt with the promotion button plus one thumbnail per asset under
		// "logo".
		assertEquals(1 + activity.getAssets().list("logo").length, strip.getChildCount());
		for (int i = 1; i < strip.getChildCount(); i++) {
			assertTrue(((TemplateButton) strip.getChildAt(i)).getPath().startsWith("logo/"));
		}
	}

	@Test
	public void moreSlidesTheScreenLeftAndShowsTheShadow_aTouchOnTheScreenClosesIt() throws Exception {
		EditActivity activity = start();
		View root = activity.findViewById(R.id.rootLayout), shadow = activity.findViewById(R.id.leftShadow);
		activity.findViewById(R.id.moreButton).performClick();
		idle(1000);
		// The root moves left by 80% of its width; a 1000-px root ends at -800.
		assertEquals(-0.8f * root.getWidth(), root.getTranslationX(), 0.5f);
		assertEquals(View.VISIBLE, shadow.getVisibility());

		// The part of the screen still in view, between the photo and the strip.
		int y = (activity.mOverlayLayout.getBottom() + activity.templateScrollView.getTop()) / 2;
		// Only the right fifth of the root stays in view, so x = width - 20 lands on it.
		touch(root, DOWN, root.getWidth() - 20, y);
		touch(root, UP, root.getWidth() - 20, y);
		idle(1000);
		assertEquals(0, root.getTranslationX(), 0f);
		assertEquals(View.GONE, shadow.getVisibility());
	}

	@Test
	public void shareFadesTheStripOutAndGrowsThePanel_againBringsTheStripBack() throws Exception {
		EditActivity activity = start();
		View strip = activity.findViewById(R.id.templateScrollView), panel = activity.findViewById(R.id.bottomView);
		View share = activity.findViewById(R.id.shareButton);
		// 96 dp in pixels; at density 2 that is 192.
		int dp96 = Math.round(96 * activity.getResources().getDisplayMetrics().density);

		share.performClick();
		idle(1000);
		assertEquals(View.GONE, strip.getVisibility());
		assertEquals(dp96, panel.getHeight());

		share.performClick();
		idle(1000);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(1f, strip.getAlpha(), 0.001f);
		// Tapping share again brings the strip back fully opaque and the panel back to zero
		// height.
		assertEquals(0, panel.getHeight());
	}

	@Test
	public void headerRowsAreDisabledAndAClickOnOneChangesNothing() throws Exception {
		EditActivity activity = start();
		TemplateView strip = (TemplateView) activity.findViewById(R.id.templateLayout);
		activity.findViewById(R.id.moreButton).performClick();
		idle(1000);
		RightMenu menu = (RightMenu) activity.findViewById(R.id.menuLayout);
		ListAdapter rows = menu.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows 0 and 6 are headers and report disabled; every other row is enabled.
			assertEquals("row " + i, i != 0 && i != 6, rows.isEnabled(i));
		}
		View shown = strip.getChildAt(1);
		for (int header : new int[] {0, 6}) {
			// performItemClick goes around the enabled check, so the test expects the click
			// handler itself to ignore headers.
			menu.performItemClick(menu.getChildAt(header), header, header);
			idle(1000);
			assertEquals("shape", Model.getInstance(context).getCategory());
			// The same view instance at position 1 shows the strip was not rebuilt.
			assertEquals(shown, strip.getChildAt(1));
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}

	@Test
	public void theStripHighlightsTheSameTemplateAfterACategoryRoundTrip() throws Exception {
		EditActivity activity = start();
		TemplateView strip = (TemplateView) activity.findViewById(R.id.templateLayout);
		String path = ((TemplateButton) strip.getChildAt(2)).getPath();
		strip.getChildAt(2).performClick();
		// Switching to the row 2 category and back through row 1 rebuilds the strip, and the
		// highlight must follow the path.
		row(activity, 2);
		row(activity, 1);
		assertHighlighted(strip, path);
		// The highlight is the strip's own again: a tap on another thumbnail takes it away.
		TemplateButton other = (TemplateButton) strip.getChildAt(1);
		other.performClick();
		assertHighlighted(strip, other.getPath());
	}

	private static void assertHighlighted(TemplateView strip, String path) {
		for (int i = 1; i < strip.getChildCount(); i++) {
			TemplateButton button = (TemplateButton) strip.getChildAt(i);
			// Exactly the button with the matching path has the selected background; the message
			// names the button's path.
			assertEquals(button.getPath(), button.getPath().equals(path) ? R.drawable.dropshadow_w_selected : R.drawable.dropshadow_w, background(button));
		}
	}

	@Test
	public void theOverlayTintKeepsEachPixelsAlpha() throws Exception {
		EditActivity activity = start();
		OverlayView overlay = (OverlayView) activity.findViewById(R.id.overlayView);
		// The raw asset is decoded so each tinted pixel's alpha can be compared with its source.
		Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open(overlay.getPath()));
		Bitmap tinted = shown(overlay);
		int colour = overlay.getColor() | 0xFF000000;
		// The corner pixel is fully transparent.
		assertEquals(0, Color.alpha(tinted.getPixel(0, 0)));
		assertColor(colour, tinted.getPixel(100, 100));
		for (int y = 0; y < asset.getHeight(); y++) {
			for (int x = 0; x < asset.getWidth(); x++) {
				assertEquals(Color.alpha(asset.getPixel(x, y)), Color.alpha(tinted.getPixel(x, y)));
			}
		}
	}

	@Test
	public void theOverlayRepaintsAtMostOnceASecond() throws Exception {
		EditActivity activity = start();
		OverlayView overlay = (OverlayView) activity.findViewById(R.id.overlayView);
		Dialog dialog = openColours(activity);
		ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
		View bar = dialog.findViewById(R.id.svbar);

		// The first slide is applied at once.
		slide(bar, 0.25f);
		int first = picker.getColor();
		assertEquals(first, overlay.getColor());
		idle(300);
		slide(bar, 0.75f);
		int latest = picker.getColor();
		assertNotEquals(first, latest);
		// The second slide, 300 ms later, is held back, so the overlay keeps the first colour.
		assertEquals(first, overlay.getColor());
		assertColor(first, shown(overlay).getPixel(100, 100));

		// The phone's clock passes the second; the retry runs on a real timer thread a second later.
		idle(800);
		// A wall-clock limit of three seconds, polling every 20 ms and running the main looper so
		// the retry's posted work is applied.
		long deadline = System.nanoTime() + 3_000_000_000L;
		while (overlay.getColor() != latest && System.nanoTime() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Runs any repaint the retry posted last.
		idle(0);
		assertEquals(latest, overlay.getColor());
		assertColor(latest, shown(overlay).getPixel(100, 100));
	}

	/**
	 * Instance fields, so each test starts again from zero; JUnit makes a new instance per test.
	 */
	private long time, downTime;

	/** One touch event on the window holding view, at points in view's own coordinates. */
	private void touch(View view, int action, float... xy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Each event comes at least 50 ms after the last and never before the looper's clock.
		time = Math.max(time + 50, SystemClock.uptimeMillis());
		if (action == DOWN) {
			// Events after a DOWN share its time as the gesture start.
			downTime = time;
		}
		// Coordinates come in x,y pairs, one pair per finger, and finger i gets pointer id i.
		int fingers = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			points[i] = new MotionEvent.PointerCoords();
			// The view's window position is added, because the event is sent from the root.
			points[i].x = xy[2 * i] + at[0];
			points[i].y = xy[2 * i + 1] + at[1];
			points[i].pressure = 1;
			points[i].size = 1;
		}
		// Meta and button states 0, precision 1, device 0, no edge flags, touchscreen source, no
		// flags.
		MotionEvent event = MotionEvent.obtain(downTime, time, action, fingers, ids, points, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Puts a finger on a bar of the colour dialog at a fraction of its length and moves it there. */
	private void slide(View bar, float fraction) {
		// The track runs from half the bar's height to its width minus that; on a 400x40 bar, 0.5
		// gives x = 20 + 0.5 * 360 = 200 and y = 20.
		float x = bar.getHeight() / 2f + fraction * (bar.getWidth() - bar.getHeight()), y = bar.getHeight() / 2f;
		touch(bar, DOWN, x, y);
		touch(bar, MOVE, x, y);
		touch(bar, UP, x, y);
		// Lets the colour change the slide posted run before the caller reads the result.
		idle(0);
	}

	private static Dialog openColours(EditActivity activity) {
		activity.findViewById(R.id.colorButton).performClick();
		idle(0);
		// The dialog the colour button just opened is the most recent one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Opens the side menu and taps a row. */
	private void row(EditActivity activity, int position) {
		activity.findViewById(R.id.moreButton).performClick();
		idle(1000);
		RightMenu menu = (RightMenu) activity.findViewById(R.id.menuLayout);
		// Child views are indexed from the first visible row, so the row must be on screen.
		View row = menu.getChildAt(position - menu.getFirstVisiblePosition());
		// A real tap goes through the list's own touch handling rather than performItemClick.
		touch(row, DOWN, row.getWidth() / 2f, row.getHeight() / 2f);
		touch(row, UP, row.getWidth() / 2f, row.getHeight() / 2f);
		idle(1000);
	}

	private static float[] mapped(ImageView photo, float x, float y) {
		float[] point = {x, y};
		photo.getImageMatrix().mapPoints(point);
		return point;
	}

	private static float[] values(ImageView photo) {
		float[] values = new float[9];
		photo.getImageMatrix().getValues(values);
		return values;
	}

	private static int background(View button) {
		// The drawable resource id the background was created from, as recorded by Robolectric.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}
}
