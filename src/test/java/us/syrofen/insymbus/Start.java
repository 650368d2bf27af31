package us.syrofen.insymbus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;

import us.syrofen.insymbus.model.Model;
import us.syrofen.insymbus.ui.OverlayView;
import us.syrofen.insymbus.ui.TemplateView;

/**
 * Starts the app as the phone would (see PhoneTest): the manifest's launcher activity started and
 * focused, the main looper run past the template strip's load. It prints what the screen holds and
 * writes a picture of it to target/start.png. Run it with: mvn -B -q test -Dtest=Start
 */
public class Start extends PhoneTest {

	@Test
	public void startTheApp() throws Exception {
		EditActivity activity = start();

		TemplateView strip = (TemplateView) activity.findViewById(R.id.templateLayout);
		OverlayView overlay = (OverlayView) activity.findViewById(R.id.overlayView);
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
