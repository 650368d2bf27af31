/*
 * Unit tests for the helper classes: ColorView's swatches, SwipeAnimation's margins, HttpUtils
 * against a local HTTP server, FileUtils.getFileName and FontUtils caching. Before each test,
 * serve clears the static HTTP cache through reflection. It also starts a server that answers
 * every path with the current status and body and counts the hits. This runs after
 * PhoneTest.setUpPhone, because JUnit runs the base class @Before first.
 */
package us.syrofen.insymbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import us.syrofen.insymbus.anim.SwipeAnimation;
import us.syrofen.insymbus.common.Const;
import us.syrofen.insymbus.common.FileUtils;
import us.syrofen.insymbus.common.FontUtils;
import us.syrofen.insymbus.common.HttpUtils;
import us.syrofen.insymbus.ui.ColorButton;
import us.syrofen.insymbus.ui.ColorView;

public class PartsTest extends PhoneTest {
	private HttpServer server;
	/**
	 * Volatile because the server's handler thread reads these while the test thread writes them.
	 */
	private volatile byte[] body;
	private volatile int status;
	private volatile int requests;

	@Before
	public void serve() throws Exception {
		// Clearing the private cache and its size makes each test start with nothing cached;
		// renaming those fields in HttpUtils breaks setStatic.
		setStatic(HttpUtils.class, "cache", new HashMap<String, Object>());
		setStatic(HttpUtils.class, "mCacheSize", 0);
		// Port 0 lets the system pick a free port; url reads back the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Runs on the server's thread for every request, whatever the path.
			requests++;
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		answer(200, new byte[0]);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Sets the response for all following requests until it is called again.
	 */
	private void answer(int code, byte[] bytes) {
		status = code;
		body = bytes;
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so decoded pixels equal the source; the quality argument does not
		// matter for PNG.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void colorViewReportsTheTappedSwatchWhileShown() {
		ColorView view = new ColorView(context);
		view.initialize();
		final List<Integer> reported = new ArrayList<Integer>();
		view.setListener(color -> reported.add(color));

		// initialize adds one ColorButton per entry of Const.COLORS, in the same order.
		assertEquals(Const.COLORS.length, view.getChildCount());
		for (int i = 0; i < Const.COLORS.length; i++) {
			ColorButton swatch = (ColorButton) view.getChildAt(i);
			assertEquals(Const.COLORS[i], ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor());
			swatch.performClick();
			// Each click appends one color, so index i of reported matches swatch i.
			assertEquals(Const.COLORS[i], (int) reported.get(i));
		}

		// While hidden, a click must report nothing, so the list keeps its size.
		view.setVisibility(View.GONE);
		view.getChildAt(3).performClick();
		assertEquals(Const.COLORS.length, reported.size());
	}

	@Test
	public void swipeAnimationMovesTheMargins() {
		View view = new View(context);
		// The view needs RelativeLayout params, because the margins are read back from that type.
		new RelativeLayout(context).addView(view, new RelativeLayout.LayoutParams(10, 10));
		SwipeAnimation swipe = new SwipeAnimation(view, 10, 20, 110, 420);
		swipe.setDuration(1000);
		// With start time 0 and duration 1000, times 0, 500 and 1000 give fractions 0, 0.5 and 1.
		swipe.setStartTime(0);
		// The default accelerate-decelerate curve still gives 0.5 at half time, so the middle row
		// is 10 + 0.5 * 100 = 60 and 20 + 0.5 * 400 = 220.
		int[][] expected = {{10, 20}, {60, 220}, {110, 420}};
		for (int i = 0; i < 3; i++) {
			swipe.getTransformation(i * 500, new Transformation());
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			assertArrayEquals(expected[i], new int[] {params.leftMargin, params.topMargin});
		}
	}

	@Test
	public void textComesFromTheServerOrTheCacheWhenAskedFor() throws Exception {
		answer(200, "first".getBytes());
		assertEquals("first", HttpUtils.get(url("/text")));
		answer(200, "second".getBytes());
		// With true, the cached "first" comes back even though the server now says "second".
		assertEquals("first", HttpUtils.get(url("/text"), true));
		assertEquals("second", HttpUtils.get(url("/text"), false));
		// Two hits: the first get and the uncached one; the cached read did not reach the server.
		assertEquals(2, requests);
	}

	@Test
	public void imagesUpTo200KAreCached() throws Exception {
		answer(200, png(solid(Color.GREEN, 20, 20)));
		Bitmap small = HttpUtils.getImage(url("/small.png"));
		assertEquals(Color.GREEN, small.getPixel(5, 5));
		answer(500, new byte[0]);
		// The server now fails, so only the cache can give back the same instance.
		assertSame(small, HttpUtils.getImage(url("/small.png")));

		int[] noise = new int[300 * 300];
		// A fixed seed makes the noise, and so the PNG size, the same on every run.
		Random random = new Random(1);
		for (int i = 0; i < noise.length; i++) {
			// Setting the alpha bits makes every pixel opaque, so getPixel returns the value
			// exactly, with no premultiply rounding.
			noise[i] = random.nextInt() | 0xFF000000;
		}
		answer(200, png(Bitmap.createBitmap(noise, 300, 300, Bitmap.Config.ARGB_8888)));
		// Random noise hardly compresses: 90,000 pixels give a PNG over 204800 bytes, that is 200
		// KB.
		assertTrue(body.length > 204800);
		requests = 0;
		Bitmap big = HttpUtils.getImage(url("/big.png"));
		assertEquals(noise[0], big.getPixel(0, 0));
		// Above the limit each call fetches and decodes again, so the instances differ and the
		// count reaches two.
		assertNotSame(big, HttpUtils.getImage(url("/big.png")));
		assertEquals(2, requests);
	}

	@Test
	public void inputStreamHoldsTheServedBytes() throws Exception {
		byte[] bytes = new byte[3000];
		new Random(2).nextBytes(bytes);
		answer(200, bytes);
		InputStream in = HttpUtils.getInputStream(url("/data"));
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		in.transferTo(read);
		assertArrayEquals(bytes, read.toByteArray());
	}

	@Test
	public void isOnlineFollowsTheConnectivity() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected network counts as online; a disconnected one or no active network does not.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(HttpUtils.isOnline(context));
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(HttpUtils.isOnline(context));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(HttpUtils.isOnline(context));
	}

	@Test
	public void fileNameDropsTheFolderAndTheExtension() {
		assertEquals("name", FileUtils.getFileName("a/b/name.png"));
		// A dot in a folder name is not taken as an extension.
		assertEquals("name", FileUtils.getFileName("a/b.c/name.png"));
		assertEquals("name", FileUtils.getFileName("name"));
		assertEquals("name", FileUtils.getFileName("dir.x/name"));
		// Null in gives null out.
		assertNull(FileUtils.getFileName(null));
	}

	@Test
	public void fontsComeFromTheAssetsOnce() {
		Typeface bold = FontUtils.boldFont(context);
		Typeface normal = FontUtils.normalFont(context);
		assertNotNull(bold);
		assertNotNull(normal);
		assertTrue(bold.isBold());
		assertFalse(normal.isBold());
		// The same instances come back, so each font is loaded from the assets only once.
		assertSame(bold, FontUtils.boldFont(context));
		assertSame(normal, FontUtils.normalFont(context));
	}
}
