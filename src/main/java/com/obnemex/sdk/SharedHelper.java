/*
 * Holds process-wide SDK state in static fields: the context, the host activity, the certificate
 * ID, a count of started screens, the fetched certificate summary and the certificate-loaded
 * listeners. init or setContext must run before any helper that reads ctx, because resource
 * lookups, package queries and cache paths all go through it. Resource IDs are looked up by name
 * at runtime in the app's own package. Certificate files are read from a certificate folder under
 * the cache directory. CertificateLoaded passes a loaded certificate on to every registered
 * listener.
 */
package com.obnemex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Apart from initComplete and ReadResource, which are reached through the single instance returned
 * by shared(), all state is static.
 */
public class SharedHelper {
	private static final String TAG = "SharedHelper";
	private static final String CERTIFICATENAME = "certificate/index.html";
	private static final SharedHelper sharedHelper = new SharedHelper();
	private static String CertificateID = "";
	private static CertificateSummary certificateSummary = new CertificateSummary();
	private static Context ctx;
	/**
	 * Number of screens between onStart and onStop; certificate reads it to decide whether to post
	 * or cancel its notification.
	 */
	private static int stackDepth = 0;
	private static Activity parentActivity;
	private static ArrayList<CertificateLoadedListener> certificateLoadedListeners = new ArrayList<CertificateLoadedListener>();
	/**
	 * Kept on the shared instance; init sets it and Close clears it, so init takes effect once per
	 * Close.
	 */
	private boolean initComplete = false;

	public static void onStart() {
		stackDepth++;
	}

	public static void onStop() {
		stackDepth--;
	}

	public static int getStackDepth() {
		return stackDepth;
	}

	public interface CertificateLoadedListener {
		public void CertificateLoaded(certificate cert);
	}

	public static void registerCertificateLoadedListener(CertificateLoadedListener certificateListener) {
		Util.LogDebug(TAG, "registerCertificateLoadedListener", "registerCertificateLoadedListener");
		if (certificateLoadedListeners != null) {
			// Duplicates, judged by equals, are dropped, so a listener registered twice is still
			// called once per load.
			if (!certificateLoadedListeners.contains(certificateListener)) {
				certificateLoadedListeners.add(certificateListener);
			}
		}

	}

	/**
	 * The badges call this when they leave their window, so a closed screen's views are let go.
	 */
	public static void unregisterCertificateLoadedListener(CertificateLoadedListener certificateListener) {
		certificateLoadedListeners.remove(certificateListener);
	}

	/**
	 * Calls listeners in registration order on the calling thread; the certificate worker calls
	 * this from doInBackground, so listeners then run off the UI thread.
	 */
	public static void CertificateLoaded(certificate cert) {
		Util.LogDebug(TAG, "CertificateLoaded", "CertificateLoaded");
		if (certificateLoadedListeners != null && certificateLoadedListeners.size() > 0) {
			for (CertificateLoadedListener listen : certificateLoadedListeners) {
				if (listen != null) {
					// An exception from one listener is logged and the loop moves on, so later
					// listeners still receive the certificate.
					try {
						Util.LogDebug(TAG, "CertificateLoaded", "CertificateLoaded:Calling");
						listen.CertificateLoaded(cert);
						Util.LogDebug(TAG, "CertificateLoaded", "CertificateLoaded:Called");
					} catch (Exception e) {
						Util.LogException(TAG, e);
					}
				}
			}
		}
	}

	public static void RetrieveCertificate() {
		// Hands the shared context to the summary, so ctx must already be set.
		certificateSummary.get(ctx);
	}

	public static int getGreenLockIcon() {
		// getIdentifier returns 0 when no resource of this name and type exists in the app's
		// package; ShowNotification logs when the icon or layout lookup gives that.
		return ctx.getResources().getIdentifier("greenlock", "drawable", packageName());
	}

	public static int getRedLockIcon() {
		return ctx.getResources().getIdentifier("redlock", "drawable", packageName());
	}

	public static int getLayout() {
		return ctx.getResources().getIdentifier("safeappcertificate", "layout", packageName());
	}

	public static int getLayoutIconID() {
		return ctx.getResources().getIdentifier("ObneMexLockIcon", "id", packageName());
	}

	public static int getLayoutTitleID() {
		return ctx.getResources().getIdentifier("ObneMexTitle", "id", packageName());
	}

	public static int getLayoutMessageViewID() {
		return ctx.getResources().getIdentifier("ObneMexMessage", "id", packageName());
	}

	public static SharedHelper shared() {
		return sharedHelper;
	}

	public static CertificateSummary getCertificateSummary() {
		return certificateSummary;
	}

	public static void setContext(Context context) {
		ctx = context;
	}

	public static Context getContext() {
		return ctx;
	}

	public static void setActivity(Activity activity) {
		parentActivity = activity;
	}

	public static Activity getActivity() {
		return parentActivity;
	}

	/**
	 * Only the first call at startup or after Close stores anything; later calls are ignored, even
	 * with a different activity or ID. The application context is kept rather than the activity,
	 * so ctx outlives the screen.
	 */
	public static void init(Application parentApp, Activity activity, String certificateID) {
		if (sharedHelper.initComplete == false) {
			parentActivity = activity;
			ctx = parentApp.getApplicationContext();
			sharedHelper.initComplete = true;
			CertificateID = certificateID;
		}
	}

	public static void Close() {
		// Clears only the flag; ctx, the activity and the ID stay set until the next init replaces
		// them.
		sharedHelper.initComplete = false;
	}

	public static String packageName() {
		return ctx.getPackageName();
	}

	public static PackageManager pm() {
		return ctx.getPackageManager();
	}

	public static PackageInfo packageInfo() {
		PackageInfo result = null;

		// Returns null, after logging, when the package manager does not know the app's own
		// package name.
		try {
			result = pm().getPackageInfo(packageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Util.LogException(TAG, e);
		}
		return result;
	}

	public static ApplicationInfo getApplicationInfo() {
		ApplicationInfo result = null;
		try {
			result = pm().getApplicationInfo(packageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Util.LogException(TAG, e);
		}
		return result;
	}

	public static String getAppName() {
		String result = null;
		// Null when the application info cannot be looked up; otherwise the app's label as text.
		if (getApplicationInfo() != null) {
			result = pm().getApplicationLabel(getApplicationInfo()).toString();
		}
		return result;
	}

	public static String getCertificateID() {
		return CertificateID;
	}

	private static void validatePermission() {
		PackageManager packageManager = pm();
		String PackageName = packageName();
		// checkPermission returns a negative value (PERMISSION_DENIED) when a permission is not
		// granted; the result is only logged.
		if (packageManager.checkPermission("android.permission.INTERNET", PackageName) < 0
				|| packageManager.checkPermission("android.permission.ACCESS_NETWORK_STATE", PackageName) < 0) {

			Util.LogDebug(TAG, "validatePermission", "Check permissions");
		}
	}

	public static void CheckMD5() {
	}

	/**
	 * Instance method, reached through shared(); reads a raw resource into an array sized by
	 * available() and returns null after logging on any exception.
	 */
	public byte[] ReadResource(int ID) {
		byte[] result = null;
		try {
			Resources res = ctx.getResources();
			InputStream in_s = res.openRawResource(ID);

			byte[] b = new byte[in_s.available()];
			in_s.read(b);
			in_s.close();
			result = b;
		} catch (Exception e) {
			Util.LogException(TAG, e);
		}
		return result;
	}

	public static String GetCertificatePath() {
		File f = new File(ctx.getCacheDir(), CERTIFICATENAME);
		return "file://" + f.getAbsolutePath();
	}

	public static String GetCertificateURI() {
		File f = new File(ctx.getCacheDir(), CERTIFICATENAME);
		// File.toURI gives the single-slash form, for example file:/c/certificate/index.html for a
		// cache directory of /c.
		return f.toURI().toString();
	}

	public static String GetCertificateParentURI() {
		File f = new File(ctx.getCacheDir(), CERTIFICATENAME);
		// When the folder exists, toURI ends it with a slash, e.g. file:/c/certificate/ for a
		// cache directory of /c; otherwise there is no trailing slash.
		return f.getParentFile().toURI().toString();
	}

	public static String GetCertificateBasePath() {
		File f = new File(ctx.getCacheDir(), CERTIFICATENAME);
		return "file://" + f.getParent();
	}

	public static String GetCertificateContent() {
		File f = new File(ctx.getCacheDir(), CERTIFICATENAME);
		String fileName = f.getAbsolutePath();
		String s;
		// Null means the page has not been extracted yet. Otherwise each line is rejoined with a
		// newline, so CRLF endings become LF and the text ends in a newline unless the file is
		// empty, which gives an empty string.
		if (!f.exists()) {
			Util.LogDebug(TAG, "GetCertificateContent", "Cant find file '" + fileName + "'");
			s = null;
		} else {
			StringBuilder text = new StringBuilder();
			try {
				BufferedReader br = new BufferedReader(new FileReader(f));
				String line;
				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append('\n');
				}
				br.close();
			} catch (IOException e) {
				// A read error is logged and the lines read before it are still returned.
				Util.LogException(TAG, e);
			}
			s = text.toString();
		}
		return s;
	}

	/**
	 * Reads a packaged asset, not a cache file; any failure, such as a missing asset, prints the
	 * stack trace and returns null.
	 */
	public static byte[] GetAssetAsByteArray(String AssetName) {
		byte[] Result = null;
		try {
			InputStream in = getContext().getResources().getAssets().open(AssetName);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			Result = buffer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	/**
	 * Looks for AssetName inside the extracted certificate folder; returns null if the folder is
	 * missing, the file cannot be read or reading fails.
	 */
	public static byte[] GetCertificateFileAsByteArray(String AssetName) {
		byte[] Result = null;
		try {
			Util.LogDebug(TAG, "GetCertificateFileAsByteArray", "Extract Start");
			Context ctx = getContext();
			File CacheFolder = new File(ctx.getCacheDir(), "certificate");
			Util.LogDebug(TAG, "GetCertificateFileAsByteArray", "Got Cache Folder");
			Util.LogDebug(TAG, "GetCertificateFileAsByteArray", "Cache Folder: " + CacheFolder.getAbsolutePath());
			if (CacheFolder.exists()) {
				Util.LogDebug(TAG, "GetCertificateFileAsByteArray", "Cache Folder: Found");
				File TargetFile = new File(CacheFolder.getAbsolutePath(), AssetName);
				if (TargetFile.canRead()) {
					// Read the Stream
					FileInputStream fis = new FileInputStream(TargetFile);
					Result = Util.convertStreamToBytArray(fis);
					fis.close();
				} else {
					Util.LogDebug(TAG, "GetCertificateFileAsByteArray", "Cache Folder: File Can Not Be Read");
				}
			} else {
				Util.LogDebug(TAG, "GetCertificateFileAsByteArray", "Cache Folder: Not Found");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	/**
	 * Returns the file only when ctx is set, the folder exists and the file can be read; a missing
	 * file is logged, then fails canRead and gives null.
	 */
	public static File GetCertificateFile(String AssetName) {
		File Result = null;
		try {
			Util.LogDebug(TAG, "GetCertificateFile", "GetCertificateFile Start");
			Context ctx = getContext();
			if (ctx != null) {
				File CacheFolder = new File(ctx.getCacheDir(), "certificate");
				Util.LogDebug(TAG, "GetCertificateFile", "GetCertificateFile:Got Cache Folder");
				Util.LogDebug(TAG, "GetCertificateFile", "GetCertificateFile:Cache Folder: " + CacheFolder.getAbsolutePath());
				if (CacheFolder.exists()) {
					Util.LogDebug(TAG, "GetCertificateFile", "GetCertificateFile:Folder Found");
					File TargetFile = new File(CacheFolder.getAbsolutePath(), AssetName);
					Util.LogDebug(TAG, "GetCertificateFile", "GetCertificateFile:Target File: " + TargetFile.getAbsolutePath());

					if (!TargetFile.exists()) {
						Util.LogDebug(TAG, "GetCertificateFile", "GetCertificateFile:Target File: File Not Found");
					}

					if (TargetFile.canRead()) {
						Result = TargetFile;
					} else {
						Result = null;
					}
				} else {
					Util.LogDebug(TAG, "GetCertificateFile", "GetCertificateFile:Cache Folder Not Found");
				}
			} else {
				Util.LogDebug(TAG, "GetCertificateFile", "GetCertificateFile:ctx is NULL");
			}
		} catch (Exception e) {
			Util.LogException(TAG, e);
		}
		return Result;
	}
}
