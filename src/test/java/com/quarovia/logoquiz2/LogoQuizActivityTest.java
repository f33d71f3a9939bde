/*
 * Robolectric tests of LogoQuizActivity. Each test starts the game with the shipped seal served
 * and AsyncTask work run at once. It then reaches the page's bridges through the WebView shadow
 * and checks what each bridge does to the views, the page, the phone number and the events
 * endpoint. Posted events are read back from the server's log with StandIn.awaitPost. seal is
 * public so that CertificateTest can find the badge the same way.
 */
package com.quarovia.logoquiz2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.obnemex.sdk.SharedHelper;
import com.obnemex.sdk.Seal;
import com.quarovia.helpers.Helper;
import com.quarovia.keyboard.KeyBoard;
import com.quarovia.logoquiz2.plugin.Events;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LogoQuizActivityTest {

	private LogoQuizActivity activity;
	private ShadowWebView game;

	@Before
	public void startGame() throws Exception {
		StandIn.start();
		StandIn.serveSeal(StandIn.shippedSeal());
		SharedHelper.Close();
		SharedHelper.getCertificateSummary().CertificateFiles.clear();
		// Running AsyncTask bodies inline makes the seal check finish during setup, unlike
		// CertificateTest, which queues them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(LogoQuizActivity.class).setup().get();
		// View id 256 is where the tests find the game's WebView.
		game = shadowOf((WebView) activity.findViewById(256));
	}

	private View keyboard() {
		// The keyboard's root is the grandparent of the Q button, so this depends on the layout
		// nesting Q two levels deep.
		return (View) activity.findViewById(R.id.buttonq).getParent().getParent();
	}

	/** The seal that the activity puts over the game. */
	public static Seal seal(LogoQuizActivity activity) {
		// The seal is a sibling of the WebView, so it is searched for among the WebView's parent's
		// children; null means none was added.
		ViewGroup layout = (ViewGroup) activity.findViewById(256).getParent();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof Seal) {
				return (Seal) layout.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void startLoadsTheGameWithItsBridgesSealAndHiddenKeyboard() {
		assertEquals("file:///android_asset/www/index.html", game.getLastLoadedUrl());
		assertTrue(game.getJavascriptInterface("KeyBoard") instanceof KeyBoard);
		assertTrue(game.getJavascriptInterface("Helper") instanceof Helper);
		assertTrue(game.getJavascriptInterface("Events") instanceof Events);
		assertEquals(View.VISIBLE, seal(activity).getVisibility());
		assertEquals(View.GONE, keyboard().getVisibility());
	}

	@Test
	public void keyboardShowsHidesAndHandsKeysToThePage() {
		KeyBoard bridge = (KeyBoard) game.getJavascriptInterface("KeyBoard");
		bridge.showKeyBoard();
		assertEquals(View.VISIBLE, keyboard().getVisibility());
		Button q = activity.findViewById(R.id.buttonq);
		assertEquals("Q", q.getText().toString());
		q.performClick();
		assertTrue(game.getLastLoadedUrl(), game.getLastLoadedUrl().startsWith("javascript:"));
		assertTrue(game.getLastLoadedUrl().contains("'Q'"));
		activity.findViewById(R.id.button7).performClick();
		assertTrue(game.getLastLoadedUrl().contains("'7'"));
		bridge.hideKeyBoard();
		assertEquals(View.GONE, keyboard().getVisibility());
	}

	@Test
	public void helperGivesThePhoneNumberAndItsLastTenDigitsOrNothing() {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Cases traced: 911234567890 keeps its last ten digits as 1234567890; a one-digit number
		// gives an empty string; a null number gives null.
		shadowOf(phone).setLine1Number("911234567890");
		Helper helper = (Helper) game.getJavascriptInterface("Helper");
		assertEquals("911234567890", helper.getMyPhoneNumber());
		assertEquals("1234567890", helper.getMy10DigitPhoneNumber());
		shadowOf(phone).setLine1Number("9");
		assertEquals("", helper.getMy10DigitPhoneNumber());
		shadowOf(phone).setLine1Number(null);
		assertNull(helper.getMy10DigitPhoneNumber());
	}

	@Test
	public void helperHidesTheSeal() {
		((Helper) game.getJavascriptInterface("Helper")).HideSeal();
		// HideSeal posts through runOnUiThread; in Robolectric's test thread that runs at once, so
		// the change is visible here.
		assertEquals(View.GONE, seal(activity).getVisibility());
	}

	@Test
	public void eventsReachTheEndpointBothWays() throws Exception {
		// The DeviceID in the posted body is expected to be this ANDROID_ID.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		Events events = (Events) game.getJavascriptInterface("Events");
		events.logEvent(42, "LevelDone", "Level", "3", "Score", "900", "Hints", "1", false);
		String sent = StandIn.awaitPost("LevelDone");
		// Pairs map by position: Level and 3 become Arg1 and Value1, and Hints and 1 become Arg3
		// and Value3; the int 42 is sent as the string "42".
		for (String field : new String[] {"\"CustomerID\":\"42\"", "\"Arg1\":\"Level\"", "\"Value1\":\"3\"",
				"\"Arg3\":\"Hints\"", "\"Value3\":\"1\"", "\"DeviceID\":\"device-42\"", "\"AppVersion\":\"1.0\""}) {
			assertTrue(sent, sent.contains(field));
		}
		// Null names and values fill the unused pairs, while the first pair must still arrive.
		events.logEvent(7, "GameStarted", "Mode", "quick", null, null, null, null);
		assertTrue(StandIn.awaitPost("GameStarted").contains("\"Value1\":\"quick\""));
	}

	@Test
	public void eventsWithNothingListeningReturnQuietly() throws Exception {
		// Points events.url at a closed port; the test passes if logEvent returns without
		// throwing, and finally restores the previous address.
		String url = System.getProperty("events.url");
		System.setProperty("events.url", "http://127.0.0.1:" + StandIn.closedPort() + "/");
		try {
			((Events) game.getJavascriptInterface("Events")).logEvent(1, "Lost", null, null, null, null, null, null, false);
		} finally {
			System.setProperty("events.url", url);
		}
	}
}
