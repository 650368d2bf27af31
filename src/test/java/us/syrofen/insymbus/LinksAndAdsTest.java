/*
 * These Robolectric tests cover what EditActivity sends out of the app: the menu link rows, the
 * promotion button in the template strip, the timed interstitial and the one banner. Each test
 * starts a fresh focused activity through PhoneTest.start. It reads started Intents from the
 * shadow activity's queue, where each getNextStartedActivity call takes the oldest Intent not yet
 * read.
 */
package us.syrofen.insymbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.ads.AdView;
import com.startapp.android.publish.StartAppAd;

import java.util.Arrays;

import org.junit.Test;

public class LinksAndAdsTest extends PhoneTest {

	/** Opens the side menu, taps a row and returns what the row sent once it acted. */
	private static Intent row(EditActivity activity, int position) {
		// The menu is opened first; idle(400) lets its slide run before the row is clicked.
		activity.findViewById(R.id.moreButton).performClick();
		idle(400);
		ListView menu = (ListView) activity.findViewById(R.id.menuLayout);
		// performItemClick needs a row view, so a fresh one is built from the adapter; this goes
		// around touch handling.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		idle(500);
		// Removes the Intent from the queue, so the next row call reads only what that row sent.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("row " + position + " sent nothing", sent);
		return sent;
	}

	private static void assertView(String address, Intent sent) {
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals(address, sent.getDataString());
	}

	@Test
	public void menuLinkRowsSendTheirIntents() throws Exception {
		EditActivity activity = start();
		// Rows are found by fixed list position; inserting or reordering menu rows moves these
		// indices.
		assertView("http://web.stagram.com/tag/insymbus", row(activity, 7));
		assertView("http://instagr.am/insymbus", row(activity, 8));

		Intent sms = row(activity, 9);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms", sms.getData().getScheme());
		// The SMS body is checked only for the app name.
		assertTrue(sms.getStringExtra("sms_body").contains("Insymbus"));

		assertView("market://details?id=us.syrofen.insymbus", row(activity, 10));
		// Only the store prefix is checked, because the developer id is not fixed here.
		assertTrue(row(activity, 11).getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

		Intent chooser = row(activity, 12);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail row wraps its SEND Intent in a chooser; the inner Intent sits in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"contact@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	/** As the strip sets it up, the promotion button opens one of the three apps; its tag picks which. */
	@Test
	public void promotionButtonOpensTheStorePageOfTheAppItsTagNames() throws Exception {
		EditActivity activity = start();
		View promote = ((ViewGroup) activity.findViewById(R.id.templateLayout)).getChildAt(0);
		String[] apps = {"us.syrofen.instextus2", "us.syrofen.insweathus", "us.syrofen.insplaceus"};

		// The first click uses whatever tag the strip gave, so only membership in the three ids is
		// checked.
		promote.performClick();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		String id = sent.getData().getQueryParameter("id");
		assertTrue(id, sent.getDataString().startsWith("market://details?id=") && Arrays.asList(apps).contains(id));

		// Setting the tag to 0, 1 and 2 in turn checks each tag against its package in apps.
		for (int tag = 0; tag < apps.length; tag++) {
			promote.setTag(tag);
			promote.performClick();
			assertView("market://details?id=" + apps[tag], shadowOf(activity).getNextStartedActivity());
		}
	}

	/** Counts the interstitial's showings in place of the stand-in. */
	private static class CountingAd extends StartAppAd {
		int shown;

		CountingAd(EditActivity activity) {
			super(activity);
		}

		/**
		 * Counts each call and shows nothing.
		 */
		@Override
		public void show() {
			shown++;
		}
	}

	@Test
	public void interstitialShowsOnceBetween15And30SecondsAfterFocus() throws Exception {
		EditActivity activity = start();
		CountingAd ad = new CountingAd(activity);
		// Set after start, so the timer started at focus finds this object when it fires.
		activity.startAppAd = ad;

		// Measured from the focus: start() itself has already idled for some time past it.
		idle(focused + 14900 - SystemClock.uptimeMillis());
		// At 14.9 s after focus nothing has been shown yet, and the field still holds the counting
		// ad.
		assertEquals(0, ad.shown);
		assertSame(ad, activity.startAppAd);

		idle(focused + 30000 - SystemClock.uptimeMillis());
		assertEquals(1, ad.shown);
		// Once shown, the field is cleared, and the rest of the test expects no second showing.
		assertNull(activity.startAppAd);

		// A new focus plus a further minute still leaves the count at one.
		activity.onWindowFocusChanged(true);
		idle(60000);
		assertEquals(1, ad.shown);
	}

	@Test
	public void oneBannerHoweverOftenTheWindowGetsFocus() throws Exception {
		EditActivity activity = start();
		// Focus is lost and gained twice; the single AdView child comes from the null guard in
		// displayAdmob.
		activity.onWindowFocusChanged(false);
		activity.onWindowFocusChanged(true);
		activity.onWindowFocusChanged(true);
		idle(1000);

		ViewGroup adLayout = (ViewGroup) activity.findViewById(R.id.adLayout);
		assertEquals(1, adLayout.getChildCount());
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
	}
}
