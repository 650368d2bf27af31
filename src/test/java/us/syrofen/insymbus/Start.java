package us.syrofen.insymbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import us.syrofen.insymbus.model.Model;
import us.syrofen.insymbus.ui.OverlayView;
import us.syrofen.insymbus.ui.TemplateView;

/**
 * Starts the app as the phone would: storage mounted, the manifest's launcher activity started and
 * focused, the main looper run past the template strip's load. It prints what the screen holds and
 * writes a picture of it to target/start.png. Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().windowFocusChanged(true).get();

		OverlayView overlay = (OverlayView) activity.findViewById(R.id.overlayView);
		for (int i = 0; i < 50 && overlay.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}

		TemplateView strip = (TemplateView) activity.findViewById(R.id.templateLayout);
		System.out.println("screen:     " + activity.getClass().getSimpleName());
		System.out.println("category:   " + Model.getInstance(context).getCategory());
		System.out.println("templates:  " + (strip.getChildCount() - 1) + " (after the promotion button)");
		System.out.println("overlay:    " + overlay.getPath() + String.format(", colour #%08X", overlay.getColor())
				+ (overlay.getDrawable() != null ? ", shown" : ", not shown"));

		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture:    target/start.png");
	}
}
