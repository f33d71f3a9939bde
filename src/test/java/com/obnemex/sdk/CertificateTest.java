/*
 * Robolectric tests of the certificate flow. Each test starts LogoQuizActivity against a seal JSON
 * served by the StandIn server. It then checks validity, the files extracted into the cache, the
 * one notification with its lock icon and texts, the badge colours and the certificate screen.
 * AsyncTask work is queued in pending instead of run, so start only launches a check and
 * finishChecks completes it. This lets a test decide whether the check ends while the game is
 * started or stopped. SharedHelper is static and outlives each test, so reset and start clear its
 * started-screen stack, open state and file list first.
 */
package com.obnemex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarovia.logoquiz2.LogoQuizActivity;
import com.quarovia.logoquiz2.LogoQuizActivityTest;
import com.quarovia.logoquiz2.R;
import com.quarovia.logoquiz2.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

	private static final String SCREEN = certificateactivity.class.getName();
	private JSONObject seal;
	private certificate cert;
	private final List<Runnable> pending = new ArrayList<>();

	@Before
	public void reset() throws Exception {
		StandIn.start();
		seal = new JSONObject(StandIn.shippedSeal());
		// Each onStop lowers the count of started screens, so leftovers from earlier tests are
		// unwound and every test begins with none started.
		while (SharedHelper.getStackDepth() > 0) {
			SharedHelper.onStop();
		}
		// The listener stores the certificate that each finished check hands over, so tests can
		// query it after finishChecks.
		SharedHelper.registerCertificateLoadedListener(loaded -> cert = loaded);
		// AsyncTask bodies are added to pending instead of run, which keeps each check waiting
		// until finishChecks.
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
	}

	/** Starts the game, whose check against the seal that the stand-in serves waits in pending. */
	private ActivityController<LogoQuizActivity> start(JSONObject served) throws Exception {
		// Closing and emptying the file list forces the next start to run a fresh check rather
		// than reuse the previous test's result.
		SharedHelper.Close();
		SharedHelper.getCertificateSummary().CertificateFiles.clear();
		StandIn.serveSeal(served.toString());
		return Robolectric.buildActivity(LogoQuizActivity.class).setup();
	}

	private void finishChecks() {
		pending.forEach(Runnable::run);
		pending.clear();
	}

	/** Starts the game and lets its check finish, as a check over the network ends after the start. */
	private ActivityController<LogoQuizActivity> check(JSONObject served) throws Exception {
		ActivityController<LogoQuizActivity> game = start(served);
		finishChecks();
		return game;
	}

	private static List<Notification> notifications(Context context) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The one notification posted: its icon, ticker, and the title and message its view shows. */
	private static void assertNotified(Context context, int icon, String ticker, String title, String message) {
		List<Notification> shown = notifications(context);
		assertEquals(1, shown.size());
		assertEquals(icon, shown.get(0).icon);
		assertEquals(ticker, shown.get(0).tickerText);
		// Inflates the notification's RemoteViews against the context so the title and message
		// views can be read back.
		View view = shown.get(0).contentView.apply(context, null);
		assertEquals(title, text(view, R.id.ObneMexTitle));
		assertEquals(message, text(view, R.id.ObneMexMessage));
	}

	private static int drawnCorner(ImageButton badge) {
		// Drawing into a 200 by 150 bitmap makes the badge render its drawable; the colour tests
		// then read that drawable's top-left pixel.
		badge.draw(new Canvas(Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888)));
		return ((BitmapDrawable) badge.getDrawable()).getBitmap().getPixel(0, 0);
	}

	private static String started(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void validCertificateIsExtractedAndNotifiedInGreen() throws Exception {
		LogoQuizActivity game = check(seal).get();
		assertTrue(cert.certificateValid());
		assertTrue(new File(game.getCacheDir(), "certificate/index.html").exists());
		assertNotified(game, R.drawable.greenlock, seal.getString("NotificationTicker"),
				seal.getString("NotificationTitle"), seal.getString("NotificationMessage"));
	}

	@Test
	public void mismatchedOrInvalidSealsAreNotifiedInRed() throws Exception {
		// Gives the first listed file a SHA1 that the test expects not to match the extracted
		// file, while listedInvalid keeps the shipped files but sets Valid to false; both must
		// give the red notification.
		seal.getJSONArray("files").getJSONObject(0).put("SHA1", "0000000000000000000000000000000000000000");
		JSONObject listedInvalid = new JSONObject(StandIn.shippedSeal()).put("Valid", false);
		for (JSONObject served : new JSONObject[] {seal, listedInvalid}) {
			LogoQuizActivity game = check(served).get();
			assertFalse(cert.certificateValid());
			assertNotified(game, R.drawable.redlock, served.getString("InvalidNotificationTicker"),
					served.getString("InvalidNotificationTitle"), served.getString("InvalidNotificationMessage"));
		}
	}

	@Test
	public void sealWithoutTextsGivesTheDefaultTexts() throws Exception {
		for (String key : new String[] {"NotificationTitle", "NotificationTicker", "NotificationMessage"}) {
			seal.remove(key);
		}
		// With the three texts removed, the notification falls back to the app-name texts asserted
		// here.
		assertNotified(check(seal).get(), R.drawable.greenlock, "LogoQuiz2 is secure", "LogoQuiz2", "This app is secure.");
	}

	@Test
	public void notificationShowsOnlyWhileAnyScreenIsStarted() throws Exception {
		ActivityController<LogoQuizActivity> game = start(seal);
		// The check finishes while the game is stopped, so nothing is posted until the restart.
		game.pause().stop();
		finishChecks();
		assertTrue(notifications(game.get()).isEmpty());
		game.restart().resume();
		assertEquals(1, notifications(game.get()).size());

		// Each stop removes the notification and each restart posts it again, still only one.
		game.pause().stop();
		assertTrue(notifications(game.get()).isEmpty());
		game.restart().resume();
		assertEquals(1, notifications(game.get()).size());

		// A started certificate screen keeps the count of started screens above zero, so stopping
		// the game leaves the notification in place.
		Robolectric.buildActivity(certificateactivity.class).setup();
		game.pause().stop();
		assertEquals(1, notifications(game.get()).size());
	}

	@Test
	public void sealTurnsRedAfterAnInvalidCheckAndOpensTheCertificate() throws Exception {
		LogoQuizActivity game = check(seal.put("Valid", false)).get();
		Seal badge = LogoQuizActivityTest.seal(game);
		assertEquals(0xFFC62828, drawnCorner(badge));
		badge.performClick();
		assertEquals(SCREEN, started(game));
	}

	@Test
	public void closedGamesSealNoLongerHearsChecks() throws Exception {
		ActivityController<LogoQuizActivity> closed = check(seal);
		Seal badge = LogoQuizActivityTest.seal(closed.get());
		// After destroy, a later invalid check must not recolour the old badge, which keeps the
		// colour of its earlier valid check.
		closed.pause().stop().destroy();
		check(new JSONObject(StandIn.shippedSeal()).put("Valid", false));
		assertEquals(0xFF2E7D32, drawnCorner(badge));
	}

	/** A Coppa placed in the game while its check is still pending. */
	private Coppa coppaAfterCheck(boolean compliant) throws Exception {
		// seal.put changes the shared field. The Coppa is made before finishChecks, so it must
		// pick up the result when the check ends.
		LogoQuizActivity game = start(seal.put("COPPA", compliant)).get();
		Coppa coppa = new Coppa(game);
		finishChecks();
		return coppa;
	}

	@Test
	public void coppaBadgeFollowsTheSealAndOpensTheCertificate() throws Exception {
		Coppa notCompliant = coppaAfterCheck(false);
		// Drawn only so the badge has rendered before its visibility is read.
		drawnCorner(notCompliant);
		assertEquals(View.GONE, notCompliant.getVisibility());

		Coppa compliant = coppaAfterCheck(true);
		assertEquals(0xFF1565C0, drawnCorner(compliant));
		assertEquals(View.VISIBLE, compliant.getVisibility());
		compliant.performClick();
		assertEquals(SCREEN, started((android.app.Activity) compliant.getContext()));
	}

	@Test
	public void certificateScreenShowsTheExtractedPage() throws Exception {
		LogoQuizActivity game = check(seal).get();
		certificateactivity screen = Robolectric.buildActivity(certificateactivity.class).setup().get();
		// View id 256 is the one the tests look up as the WebView.
		assertEquals(SharedHelper.GetCertificateURI(), shadowOf((WebView) screen.findViewById(256)).getLastLoadedUrl());
		cert.show();
		assertEquals(SCREEN, started(game));
		Notification notification = notifications(game).get(0);
		assertEquals(SCREEN, shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void extractedCertificateFilesCanBeRead() throws Exception {
		check(seal);
		String page = SharedHelper.GetCertificateContent();
		assertTrue(page, page.contains("LogoQuiz2 is certified"));
		File file = SharedHelper.GetCertificateFile("index.html");
		assertEquals(page, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertArrayEquals(Files.readAllBytes(file.toPath()), SharedHelper.GetCertificateFileAsByteArray("index.html"));
		// Names that were not extracted give null from both lookups instead of an exception.
		assertNull(SharedHelper.GetCertificateFile("missing.html"));
		assertNull(SharedHelper.GetCertificateFileAsByteArray("missing.html"));
	}
}
