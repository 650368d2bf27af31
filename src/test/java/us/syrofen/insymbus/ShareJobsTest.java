package us.syrofen.insymbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import com.aviary.android.feather.FeatherActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import us.syrofen.insymbus.common.FileUtils;
import us.syrofen.insymbus.ui.OverlayView;

public class ShareJobsTest extends PhoneTest {
	private static final int AMBER = 0xFFFFC107;

	@Test
	public void shareAsksForHashtagsThenSendsThePhotoWithOverlayToAChooser() throws Exception {
		EditActivity activity = start();
		pick(activity, solid(Color.BLUE, 300, 300));
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		shadowOf(activity).clearNextStartedActivities();

		tap(activity, R.id.shareWithOther);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(1000);
		assertFalse(ask.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(clipboard.hasPrimaryClip());

		tap(activity, R.id.shareWithOther);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1000);
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("#insymbus"));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(FileUtils.getTempFile()), send.getParcelableExtra(Intent.EXTRA_STREAM));

		Bitmap out = BitmapFactory.decodeFile(FileUtils.getTempFile().getPath());
		int side = activity.findViewById(R.id.photoView).getWidth();
		assertEquals(side, out.getWidth());
		assertColor(Color.BLUE, out.getPixel(1, side - 2));
		OverlayView overlay = (OverlayView) activity.findViewById(R.id.overlayView);
		assertColor(overlay.getColor(), out.getPixel(side / 2, side / 2));
		assertWatermark(activity, out, true, Color.BLUE);
	}

	@Test
	public void saveCopiesThePhotoIntoTheGalleryFolderOrToastsTheError() throws Exception {
		EditActivity activity = start();
		tap(activity, R.id.saveToGallery);
		assertEquals("Unable to save photo due to error occurred.", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf((Application) context).getBroadcastIntents().isEmpty());

		pick(activity, solid(Color.BLUE, 300, 300));
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
		String before = time.format(new Date());
		tap(activity, R.id.saveToGallery);
		String after = time.format(new Date());

		File saved = savedFile();
		assertEquals(new File(SDCARD, "insymbus"), saved.getParentFile());
		String stamp = saved.getName().replaceAll("^insymbus_(\\d{14})\\.jpg$", "$1");
		assertTrue(saved.getName(), stamp.compareTo(before) >= 0 && stamp.compareTo(after) <= 0);
		assertArrayEquals(Files.readAllBytes(FileUtils.getTempFile().toPath()), Files.readAllBytes(saved.toPath()));
		assertColor(Color.BLUE, BitmapFactory.decodeFile(saved.getPath()).getPixel(1, 1));
		assertEquals("Photo saved.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailSendsTheCopyWithSubjectAndTextToAChooser() throws Exception {
		EditActivity activity = start();
		pick(activity, solid(Color.BLUE, 300, 300));
		tap(activity, R.id.emailToFriend);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Hey, take a look at my photo", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Insymbus"));
		File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(SDCARD, "insymbus"), copy.getParentFile());
		assertTrue(copy.getName().matches("insymbus_\\d{14}\\.jpg"));
		assertArrayEquals(Files.readAllBytes(FileUtils.getTempFile().toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void settingsSwitchTurnsTheWatermarkOfSavedPhotosOffAndOn() throws Exception {
		EditActivity activity = start();
		pick(activity, solid(Color.BLUE, 300, 300));
		activity.findViewById(R.id.moreButton).performClick();
		idle(1000);
		ListView menu = (ListView) activity.findViewById(R.id.menuLayout);
		menu.performItemClick(menu.getAdapter().getView(13, null, menu), 13, 13);
		idle(600);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
		Switch logo = (Switch) settings.findViewById(R.id.logoSwitch);
		assertTrue(logo.isChecked());

		logo.performClick();
		tap(activity, R.id.saveToGallery);
		assertWatermark(activity, BitmapFactory.decodeFile(savedFile().getPath()), false, Color.BLUE);

		logo.performClick();
		tap(activity, R.id.saveToGallery);
		assertWatermark(activity, BitmapFactory.decodeFile(savedFile().getPath()), true, Color.BLUE);
	}

	@Test
	public void editHandsThePhotoToTheEditorAndShowsItsResultUnlessCancelled() throws Exception {
		mediaStore();
		EditActivity activity = start();
		pick(activity, solid(Color.BLUE, 300, 300));
		ImageView photo = (ImageView) activity.findViewById(R.id.photoView);
		Bitmap before = shown(photo);
		ShadowActivity phone = shadowOf(activity);

		activity.findViewById(R.id.editButton).performClick();
		Intent edit = phone.getNextStartedActivityForResult().intent;
		phone.receiveResult(edit, Activity.RESULT_CANCELED, null);
		idle(100);
		assertSame(before, shown(photo));

		activity.findViewById(R.id.editButton).performClick();
		edit = phone.getNextStartedActivityForResult().intent;
		assertEquals(FeatherActivity.class.getName(), edit.getComponent().getClassName());
		FeatherActivity editor = Robolectric.buildActivity(FeatherActivity.class, edit).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		File output = new File(((Uri) edit.getParcelableExtra("output")).getPath());
		Bitmap edited = BitmapFactory.decodeFile(output.getPath());
		phone.receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		idle(100);

		assertNotSame(before, shown(photo));
		assertTrue(edited.sameAs(shown(photo)));
	}

	@Test
	public void promotionShowsOnceAfterTheFirstSaveAndOpensTheStorePage() throws Exception {
		EditActivity activity = start();
		pick(activity, solid(Color.BLUE, 300, 300));
		tap(activity, R.id.saveToGallery);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		ad.findViewById(R.id.downloadButton).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=us.syrofen.instextus2"), market.getData());

		tap(activity, R.id.saveToGallery);
		assertEquals(1, promotions());
	}

	@Test
	public void saveScalesThePhotoToTheSquareAreaWithTheWatermarkTopRight() throws Exception {
		EditActivity activity = start();
		pick(activity, solid(Color.GREEN, 200, 200));
		tap(activity, R.id.saveToGallery);

		Bitmap out = BitmapFactory.decodeFile(savedFile().getPath());
		int side = activity.findViewById(R.id.photoView).getWidth();
		assertEquals(side, out.getWidth());
		assertEquals(side, out.getHeight());
		for (int[] corner : new int[][] {{1, 1}, {1, side - 2}, {side - 2, side - 2}}) {
			assertColor(Color.GREEN, out.getPixel(corner[0], corner[1]));
		}
		assertWatermark(activity, out, true, Color.GREEN);
	}

	/** Opens the share panel and taps one of its buttons, as the user does. */
	private static void tap(EditActivity activity, int button) {
		activity.findViewById(R.id.shareButton).performClick();
		idle(1000);
		activity.findViewById(button).performClick();
		idle(1000);
	}

	/** The file of the last media scanner broadcast. */
	private File savedFile() {
		List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		return new File(scan.getData().getPath());
	}

	private static int promotions() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.downloadButton) != null) {
				count++;
			}
		}
		return count;
	}

	/** Amber 44 dp high at 4 dp from the top-right corner, the photo's colour in the margins around it; or no amber at all. */
	private static void assertWatermark(Activity activity, Bitmap out, boolean present, int photo) {
		float dp = activity.getResources().getDisplayMetrics().density;
		int right = out.getWidth() - 1;
		assertColor(present ? AMBER : photo, out.getPixel(right - (int) (26 * dp), (int) (26 * dp)));
		assertColor(photo, out.getPixel(right - (int) (26 * dp), (int) (2 * dp)));
		assertColor(photo, out.getPixel(right - (int) (2 * dp), (int) (26 * dp)));
		assertColor(photo, out.getPixel(right - (int) (26 * dp), (int) (50 * dp)));
	}
}
