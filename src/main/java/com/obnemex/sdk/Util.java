/*
 * Static helpers for the SDK: logging wrappers, MD5 and SHA-1 digests rendered as lowercase hex,
 * reading a stream fully into memory, an HTTP GET that returns a body only on status 200, and
 * directory creation. md5 and downloadFile both read through convertStreamToBytArray. downloadFile
 * reports failures through the two logging wrappers, and the only shared state is TAG.
 */
package com.obnemex.sdk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Util
{
	private static final String TAG = "Util";

	public static void LogDebug(String tag, String method, String message)
	{
		Log.d(tag, method + ": " + message);
	}

	public static void LogException(String tag, Exception e)
	{
		Log.e(tag, e.toString(), e);
	}

	/**
	 * Reads the whole stream into memory before digesting, so memory grows with the stream's
	 * length; the stream is not closed here, so closing it is left to the caller.
	 */
	public static String md5(InputStream in) throws IOException, NoSuchAlgorithmException
	{
		return toHex(MessageDigest.getInstance("MD5").digest(convertStreamToBytArray(in)));
	}

	public static String generateSHA1Hash(byte[] data) throws NoSuchAlgorithmException
	{
		return toHex(MessageDigest.getInstance("SHA-1").digest(data));
	}

	/**
	 * Writes each byte as two lowercase hex digits, so a 16-byte MD5 gives 32 characters and a
	 * 20-byte SHA-1 gives 40; %02x on a byte such as -1 prints ff, not a sign-extended int.
	 */
	private static String toHex(byte[] digest)
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
		{
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public static byte[] convertStreamToBytArray(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int size;
		// read returns -1 only at end of stream; only the size bytes read on each pass are copied,
		// because the last chunk usually fills less than the 4096-byte buffer.
		while ((size = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, size);
		}
		return out.toByteArray();
	}

	/**
	 * Returns the body of a successful GET, else null.
	 */
	public static byte[] downloadFile(String url)
	{
		try
		{
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			// The body is read before the status is checked, so it is consumed even when a non-200
			// answer then discards it.
			byte[] body = convertStreamToBytArray(response.getEntity().getContent());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				return body;
			}
			LogDebug(TAG, "downloadFile", "Status " + response.getStatusLine() + " for " + url);
		}
		catch (IOException e)
		{
			LogException(TAG, e);
		}
		return null;
	}

	public static void createDirIfNotExists(File dir)
	{
		if (!dir.exists())
		{
			// mkdirs also creates any missing parent directories; its boolean result is not
			// checked.
			dir.mkdirs();
		}
	}
}
