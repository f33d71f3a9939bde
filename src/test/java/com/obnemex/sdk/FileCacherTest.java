/*
 * Robolectric tests of FileCacher.CacheFile and CertificateFile.IsValid against a file served from
 * the StandIn folder. serve rewrites that file, so a test can change what the same URL returns
 * between calls.
 */
package com.obnemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quarovia.logoquiz2.StandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCacherTest {

	private Context context;
	private String url;

	@Before
	public void serveAFile() throws Exception {
		StandIn.start();
		context = RuntimeEnvironment.getApplication();
		// The server maps the request path onto StandIn.folder, so this URL serves the file that
		// serve writes.
		url = StandIn.address + "files/badge.txt";
		serve("cached badge");
	}

	private void serve(String text) throws Exception {
		File file = new File(StandIn.folder, "files/badge.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void cacheFetchesKeepsOrRefetchesAndStaysInItsFolderOrFails() throws Exception {
		// The first call downloads into the app cache directory under the given name and returns
		// its absolute path.
		String path = FileCacher.CacheFile(context, url, "badge.txt", true);
		assertEquals(new File(context.getCacheDir(), "badge.txt").getAbsolutePath(), path);
		assertEquals("cached badge", read(path));

		// With new served text, passing true keeps the cached copy, while false fetches again and
		// overwrites the same path.
		serve("new badge");
		assertEquals(path, FileCacher.CacheFile(context, url, "badge.txt", true));
		assertEquals("cached badge", read(path));
		assertEquals(path, FileCacher.CacheFile(context, url, "badge.txt", false));
		assertEquals("new badge", read(path));

		// A 404 gives null and leaves no file; a name with .. that would land outside the cache
		// directory also gives null and writes nothing there.
		assertNull(FileCacher.CacheFile(context, StandIn.address + "files/missing.txt", "missing.txt", true));
		assertFalse(new File(context.getCacheDir(), "missing.txt").exists());
		assertNull(FileCacher.CacheFile(context, url, "../outside.txt", true));
		assertFalse(new File(context.getCacheDir().getParentFile(), "outside.txt").exists());
	}

	@Test
	public void fileCheckComparesTheLocalFilesMD5() {
		CertificateFile file = new CertificateFile();
		file.FileName = "badge.txt";
		file.setLocalFileName(FileCacher.CacheFile(context, url, "badge.txt", true));
		// The test expects this MD5 to match the cached text. A different digest fails the check,
		// and an empty MD5 is accepted.
		file.MD5 = "c84bc14f96001b64870224b9b9d35591";
		assertTrue(file.IsValid());
		file.MD5 = "00000000000000000000000000000000";
		assertFalse(file.IsValid());
		file.MD5 = "";
		assertTrue(file.IsValid());
	}
}
