/*
 * Checks the app's packaged certificate archive against a summary fetched through SharedHelper and
 * shows the outcome as an ongoing status-bar notification. The worker started by the constructor
 * initialises SharedHelper and unpacks the archive into the cache. It then fetches the summary,
 * compares hashes, copies the notification texts and tells the listeners. Screens report onStart
 * and onStop, which move SharedHelper's shared screen count. The notification is posted while at
 * least one screen is started and cancelled when the count drops below one. The notification ID,
 * texts and validity are static, so every instance shares them.
 */
package com.obnemex.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Creating an instance starts a background worker at once. The worker extracts certificate.zip,
 * checks it against the fetched summary, posts the status notification if a screen is started and
 * then notifies listeners. Only after that do certificateValid and coppaCompliant have values.
 */
public class certificate {
	private static final String CERTIFICATEFILENAME = "certificate.zip";
	/**
	 * The activity is looked up by this class name within the host app's package.
	 */
	private static final String CERTIFICATE_ACTIVITY_NAME = "com.obnemex.sdk.certificateactivity";
	final String TAG = "certificate";
	/**
	 * Per instance; set after the worker's first pass.
	 */
	private Boolean initComplete = false;
	CertifcateWorker worker = null;

	public certificate(Application app, Activity activity, String CertificateID) {
		worker = new CertifcateWorker(this, app, activity, CertificateID);
		worker.execute();
	}

	/**
	 * Starts the certificate screen from the activity stored in SharedHelper, so init or
	 * setActivity must have run first.
	 */
	public void show() {
		Util.LogDebug(TAG, "show", "show v10_F");
		Intent i = new Intent();
		i.setClassName(SharedHelper.getActivity(), CERTIFICATE_ACTIVITY_NAME);
		SharedHelper.getActivity().startActivity(i);
	}

	/**
	 * Values below 1 mean no notification is showing: 0 before the first post, -1 after a cancel.
	 */
	private static int NOTIFICATION_ID = 0;

	/**
	 * Custom texts copied from the summary by ValidateCertificate; while a valid-case text is
	 * null, the getters build defaults from the app name.
	 */
	private static String NotificationTitle = null;
	private static String NotificationTicker = null;
	private static String NotificationMessage = null;

	private static String InvalidNotificationTitle = null;
	private static String InvalidNotificationTicker = null;
	private static String InvalidNotificationMessage = null;

	private void CancelNotification() {
		Util.LogDebug(TAG, "CancelNotification", "CancelNotification Starting");
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) SharedHelper.getContext().getSystemService(ns);
		nMgr.cancel(NOTIFICATION_ID);
		// Marks the notification as gone so the next onStart reposts it under a newly drawn ID.
		NOTIFICATION_ID = -1;
		Util.LogDebug(TAG, "CancelNotification", "CancelNotification Complete");

	}

	/**
	 * Counts down the shared screen count; the notification is removed only when the last started
	 * screen stops, so with two started screens the first stop leaves it showing.
	 */
	public void onStop() {
		Util.LogDebug(TAG, "CancelNotification", "Start onStop");
		SharedHelper.onStop();
		if (SharedHelper.getStackDepth() < 1) {
			CancelNotification();
		}
		Util.LogDebug(TAG, "CancelNotification", "Done onStop");
	}

	/**
	 * valid picks only the lock icon; the title and texts are chosen by the stored validity.
	 */
	private void ShowNotification(Boolean valid) {

		Context ctx = SharedHelper.getContext();
		Util.LogDebug(TAG, "ShowNotification", "Notification Show Starting");
		String PackageName = ctx.getPackageName();

		int IconID = SharedHelper.getGreenLockIcon();
		if (valid == false) {
			IconID = SharedHelper.getRedLockIcon();
		}

		// Debugging Info
		if (IconID < 1) {
			Util.LogDebug(TAG, "ShowNotification", "PackageName:" + PackageName);
		}

		String Title = getTitle();

		String Message = getContentText();
		Intent notificationIntent = new Intent().setClassName(ctx, CERTIFICATE_ACTIVITY_NAME);

		// LAYOUT
		int LayoutID = SharedHelper.getLayout();

		// Debugging Info
		if (LayoutID == 0) {
			Util.LogDebug(TAG, "ShowNotification", "PackageName:" + PackageName);
			Util.LogDebug(TAG, "ShowNotification", "PackageName:" + LayoutID);
		}

		notificationIntent = new Intent();
		notificationIntent.setClassName(ctx, CERTIFICATE_ACTIVITY_NAME);
		notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		// The PendingIntent to launch our activity if the user selects this
		// notification
		PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);

		NotificationRemoteView vw = new NotificationRemoteView(PackageName, LayoutID);
		// The custom view carries the lock icon, title and message and is shown through
		// contentView instead of the standard layout.
		vw.Prep(IconID, Title, Message);

		Notification notification;
		// Build notification, setup fields, and use the contentView
		// varieties
		notification = new Notification();
		notification.icon = IconID;
		notification.tickerText = getTickerText();
		notification.contentIntent = resultPendingIntent;
		// These flags keep the notification in place when the user clears notifications;
		// CancelNotification removes it.
		notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

		notification.contentView = vw;

		// A new ID is drawn only when none is in use, so reposting replaces the current
		// notification. Example: Math.random of 0.12345 gives ceil(1234.5) = 1235.
		if (NOTIFICATION_ID < 1) {
			NOTIFICATION_ID = (int) Math.ceil(Math.random() * 10000);
		}

		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, notification);
		Util.LogDebug(TAG, "ShowNotification", "Notification Shown");
	}

	private String getTitle() {
		String Result;
		// Without a custom title, the app name is used for both outcomes; with one, the valid or
		// invalid title is chosen by the stored validity.
		if (NotificationTitle == null) {
			// Not Set Use default
			Result = SharedHelper.getAppName();
		} else {
			// Return value based on certificate validity.
			if (certificateValid()) {
				Result = NotificationTitle;
			} else {
				Result = InvalidNotificationTitle;
			}
		}

		return Result;
	}

	private String getContentText() {
		String Result;
		// The check is on the valid-case message alone, so the invalid message from the summary is
		// used only when a valid one was also set.
		if (NotificationMessage == null) {
			// Default
			if (certificateValid()) {
				Result = "This app is secure.";
			} else {
				Result = "This app is not secure.";
			}
		} else {
			if (certificateValid()) {
				Result = NotificationMessage;
			} else {
				Result = InvalidNotificationMessage;
			}
		}

		return Result;
	}

	private String getTickerText() {
		String Result;
		// Example: an app labelled Notes with no custom ticker gets "Notes is secure" or "Notes is
		// not secure".
		if (NotificationTicker == null) {
			// Default
			if (certificateValid()) {
				Result = SharedHelper.getAppName() + " is secure";
			} else {
				Result = SharedHelper.getAppName() + " is not secure";
			}
		} else {
			if (certificateValid()) {
				Result = NotificationTicker;
			} else {
				Result = InvalidNotificationTicker;
			}
		}

		return Result;
	}

	/**
	 * Reposts only after the worker has finished and no notification is showing, for example after
	 * onStop cancelled it or the worker finished while no screen was started.
	 */
	public void onStart() {
		SharedHelper.onStart();
		if (worker != null) {
			if (worker.ready) {
				// Show the notification
				if (NOTIFICATION_ID < 1) {
					ShowNotification(certificateValidity);
				}
			}
		}
	}

	private void RetrieveCertificate() {
		SharedHelper.RetrieveCertificate();
	}

	/**
	 * Static, so each worker's run overwrites the result seen by all instances.
	 */
	private static Boolean certificateValidity;

	private static Boolean coppaCompliant;

	/**
	 * Holds the summary's MD5 for the archive, set during validation.
	 */
	private static String SealMD5 = "";

	/**
	 * Starts from valid and lets the summary and the hash comparison clear it. If the summary is
	 * valid but lists no certificate.zip entry, validity stays true; if several entries share that
	 * name, each is checked and any mismatch clears it.
	 */
	private void ValidateCertificate() {
		Util.LogDebug(TAG, "ValidateCertificate", "ValidateCertificate");
		CertificateSummary summary = SharedHelper.getCertificateSummary();
		certificateValidity = true;
		coppaCompliant = true;
		if (summary.IsValid()) {
			Util.LogDebug(TAG, "ValidateCertificate", "Certificate Listed as Valid");
			for (CertificateFile file : summary.CertificateFiles) {
				if (file.FileName.equals(CERTIFICATEFILENAME)) {
					Util.LogDebug(TAG, "ValidateCertificate", "Found Certificate File");
					try {
						// Compare the asset's SHA1 with the server report
						SealMD5 = file.MD5;
						String SealSHA1 = file.SHA1;
						Context ctx = SharedHelper.getContext();
						Util.LogDebug(TAG, "ValidateCertificate", "Reading Zip File");

						// The hash is taken over the packaged asset itself, not over the extracted
						// copy in the cache.
						InputStream strm = ctx.getResources().getAssets().open(CERTIFICATEFILENAME);
						byte[] certByte = Util.convertStreamToBytArray(strm);
						strm.close();
						Util.LogDebug(TAG, "ValidateCertificate", "Done Readeing Zip File");
						String SHA1 = "";
						Util.LogDebug(TAG, "ValidateCertificate", "Computing SHA1");
						try {
							SHA1 = Util.generateSHA1Hash(certByte);
						} catch (Exception e) {
							certificateValidity = false;
							Util.LogException(TAG, e);
						}
						Util.LogDebug(TAG, "ValidateCertificate", "Done Computing SHA1");
						// Any difference between the server's SHA1 and the file's marks the
						// certificate invalid and logs both hashes and sizes.
						if (!SHA1.equals(SealSHA1)) {

							certificateValidity = false;

							Log.e(TAG, "Seal SHA1:" + SealSHA1 + " - File SHA1 " + SHA1);
							Log.e(TAG, "Seal Size:" + file.size + " - File Size " + certByte.length);
							Log.e(TAG, "Certificate Is NOT Valid");
						} else {
							Util.LogDebug(TAG, "ValidateCertificate", "Certificate File is Valid.");
						}
					} catch (IOException e) {
						certificateValidity = false;
						Util.LogException(TAG, e);
					}
				}
			}
		} else {
			Util.LogDebug(TAG, "ValidateCertificate", "Certificate Listed as Invalid");
			coppaCompliant = false;
			certificateValidity = false;
		}
		coppaCompliant = summary.getcoppaCompliant();
		// Texts are copied whatever the outcome, so a null from the summary brings back the
		// defaults in the getters.
		NotificationMessage = summary.getNotificationMessage();
		NotificationTicker = summary.getNotificationTicker();
		NotificationTitle = summary.getNotificationTitle();

		InvalidNotificationMessage = summary.getInvalidNotificationMessage();
		InvalidNotificationTicker = summary.getInvalidNotificationTicker();
		InvalidNotificationTitle = summary.getInvalidNotificationTitle();

	}

	public boolean certificateValid() {
		return certificateValidity;
	}

	public boolean coppaCompliant() {
		return coppaCompliant;
	}

	LinearLayout linear;
	WebView webView;

	/**
	 * Builds a vertical layout holding an empty text view above a new web view; the web view is
	 * also stored in webView.
	 */
	private LinearLayout SetupView() {
		Util.LogDebug(TAG, "SetupView", "SetupView v06");
		Context ctx = SharedHelper.getContext();
		// Create Views to go within the parent layout.
		LinearLayout linear = new LinearLayout(ctx);
		linear.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(ctx);
		linear.addView(tv);

		webView = new WebView(ctx);
		linear.addView(webView);

		return linear;

	}

	/**
	 * One worker per certificate; AsyncTask runs doInBackground once per execute, off the UI
	 * thread.
	 */
	private class CertifcateWorker extends AsyncTask<Void, Void, Void> {
		Application App = null;
		certificate Cert = null;
		Activity Activity = null;
		String CertificateID = null;
		public Boolean ready = false;

		public CertifcateWorker(certificate cert, Application app, Activity activity, String certificateID) {
			Cert = cert;
			App = app;
			Activity = activity;
			CertificateID = certificateID;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// init is ignored if SharedHelper was already initialised, so the first worker's
			// activity and ID are kept until Close.
			SharedHelper.init(App, Activity, CertificateID);
			// Extraction finishes before listeners are told, so a listener can read the page from
			// the cache.
			ExtractCertificate();
			if (!initComplete) {
				RetrieveCertificate();
				ValidateCertificate();
			}
			// Show notification based on certificate validity, only while a screen is started.
			// Otherwise onStart shows it when one starts.
			if (SharedHelper.getStackDepth() > 0) {
				if (certificateValid()) {
					ShowNotification(true);
				} else {
					ShowNotification(false);
				}
			}
			// Marks the first pass done before the listeners are told.
			initComplete = true;
			SharedHelper.CertificateLoaded(Cert);
			// Set last so onStart does not post before validity exists, or beside the worker's
			// notification.
			ready = true;
			return null;
		}

		/**
		 * Extraction runs only when the certificate folder is absent, so files already in the
		 * folder are reused as they are until the folder is removed.
		 */
		private void ExtractCertificate() {
			// Unzip the certificate to the cache folder
			try {
				Util.LogDebug(TAG, "ExtractCertificate", "Extract Start");
				Context ctx = SharedHelper.getContext();
				File CacheFolder = new File(ctx.getCacheDir(), "certificate");
				Util.LogDebug(TAG, "ExtractCertificate", "Got Cache Folder");
				Util.LogDebug(TAG, "ExtractCertificate", "Cache Folder: " + CacheFolder.getAbsolutePath());
				if (!CacheFolder.exists()) {
					Util.createDirIfNotExists(CacheFolder);
					Util.LogDebug(TAG, "ExtractCertificate", "Cache Folder Created");
					Util.LogDebug(TAG, "ExtractCertificate", "Getting Stream");
					InputStream strm = ctx.getResources().getAssets().open(CERTIFICATEFILENAME);
					Util.LogDebug(TAG, "ExtractCertificate", "Got Stream");
					BufferedInputStream bis = new BufferedInputStream(strm);
					Util.LogDebug(TAG, "ExtractCertificate", "Getting Zip");
					ZipInputStream zis = new ZipInputStream(bis);
					Util.LogDebug(TAG, "ExtractCertificate", "Got Zip");

					ZipEntry entry;
					while ((entry = zis.getNextEntry()) != null) {

						int size;
						// Each file is copied in 2048-byte chunks; read returns -1 at the end of
						// the current entry, not of the whole archive.
						byte[] buffer = new byte[2048];

						File TargetFile = new File(CacheFolder.getAbsolutePath(), entry.getName());
						Util.LogDebug(TAG, "ExtractCertificate", "Extracting:" + TargetFile.getAbsolutePath());
						if (!entry.isDirectory()) {
							// Need to check if subfolders exists
							Util.createDirIfNotExists(TargetFile.getParentFile());
							String targetPath = TargetFile.getAbsolutePath();
							FileOutputStream fos = new FileOutputStream(targetPath);
							BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);

							while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
								bos.write(buffer, 0, size);
							}
							bos.flush();
							bos.close();
						} else {
							// If this is a directory make sure it exists then we will copy files into it.
							Util.createDirIfNotExists(TargetFile);
						}
						Util.LogDebug(TAG, "ExtractCertificate", "Extracted:" + TargetFile.getAbsolutePath());
					}
					zis.close();
					strm.close();
				}
			} catch (Exception e) {
				// A failure is logged and the worker goes on to fetching and validation with
				// whatever was extracted.
				Util.LogException(TAG, e);
			}
		}
	}
}
