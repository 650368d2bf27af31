/*
 * Before each test, setUpPhone points external storage at a folder under the build directory. It
 * runs AsyncTasks inline and clears the Model and TemplateView statics, so no state carries over
 * from one test to the next. start launches whatever activity the manifest marks as the launcher,
 * gives it focus and lets it settle. pick and MediaProvider play the gallery and the media store
 * for the photo tests.
 */
package us.syrofen.insymbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import us.syrofen.insymbus.model.Model;
import us.syrofen.insymbus.ui.TemplateView;

/**
 * Plays the phone for the tests: storage mounted on one fixed folder, background tasks run in
 * line, the app's singletons fresh for each test, and the launcher activity started and focused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class PhoneTest {
	/**
	 * Resolved against the working directory; files written here are not deleted between tests.
	 */
	protected static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

	protected Context context;
	/** The phone's clock right before start() gave the window focus. */
	protected long focused;

	@Before
	public void setUpPhone() throws Exception {
		// The folder must exist before it is mounted, or writes to it fail.
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		// Background tasks run at once on the calling thread, so their results are in place before
		// the next idle; a test may replace this executor.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// The Model singleton is cleared, so getInstance builds a new one with this test's
		// application.
		setStatic(Model.class, "mInstance", null);
		setStatic(TemplateView.class, "selected", null);
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * The field must be static and not final; setAccessible lets private fields be written.
	 */
	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The manifest's launcher activity, started and focused, its strip loaded and first template laid. */
	protected EditActivity start() throws Exception {
		// The launcher comes from the manifest, and the cast in the return fails if it is not an
		// EditActivity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives the activity through create, start, resume and becoming visible.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
		// Read before focus, so timing tests measure their delays from the focus itself.
		focused = SystemClock.uptimeMillis();
		Activity activity = controller.windowFocusChanged(true).get();
		// One second of phone time lets the work started by focus, such as loading the strip,
		// finish.
		idle(1000);
		return (EditActivity) activity;
	}

	/** Picks a photo in the gallery, as the user and the phone would. */
	protected static void pick(EditActivity activity, Bitmap photo) throws Exception {
		activity.findViewById(R.id.galleryButton).performClick();
		// The click must have started an ACTION_PICK for a result; the assert fails on any other
		// action.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = write(photo, new File(SDCARD, "picked.png"));
		// The picked file's URI is the result data, as a gallery would return it; receiveResult
		// calls onActivityResult with the matching request code.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idle(100);
	}

	protected static void idle(long millis) {
		// The paused main looper's clock moves forward by millis, and every task due by then runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static Bitmap solid(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	protected static File write(Bitmap bitmap, File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	protected static Bitmap shown(ImageView view) {
		// Fails with a ClassCastException when the view shows something other than a
		// BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Colours equal but for rounding in the pixel store. */
	protected static void assertColor(int expected, int actual) {
		// Shifts 0, 8, 16 and 24 pick blue, green, red and alpha; each may differ by 2, so
		// 0xFF0000FF and 0xFE0000FD still match.
		for (int shift = 0; shift < 32; shift += 8) {
			assertEquals(String.format("#%08X against #%08X", expected, actual), (expected >>> shift) & 0xFF, (actual >>> shift) & 0xFF, 2);
		}
	}

	/** Puts the phone's media store in place: needed where the app hands a file to the camera or the editor. */
	protected static void mediaStore() {
		// Registered under the platform's MediaStore authority, so content URIs the app builds
		// resolve to MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** The phone's media store as far as the app reaches it: each image a file, new or scanned. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * The position in this list is the id in each URI handed out.
		 */
		private static final List<File> files = new ArrayList<File>();

		private static Uri add(File file) {
			files.add(file);
			// The id is the new file's index; the first file added gets id 0.
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The name uses the count before adding, so media-N.jpg gets id N.
			return add(new File(SDCARD, "media-" + files.size() + ".jpg"));
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			File file = files.get((int) ContentUris.parseId(uri));
			// MODE_CREATE is added, so writing to a file that does not exist yet works.
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The method name is ignored; the file at path arg is registered and its new URI is
			// returned.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			// Reports one row changed but changes nothing.
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 1;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}
}
