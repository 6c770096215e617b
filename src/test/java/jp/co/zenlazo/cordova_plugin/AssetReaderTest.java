/*
 * Drives the AssetReader plugin through AppHost against a freshly started activity, and checks
 * each action's answer against the asset bytes read straight from the app's assets. Each test gets
 * its own activity, so files that one action writes under the files folder are read back within
 * the same test. The tests cover reads as text, base64, data URI and array buffer, copying into a
 * work folder and emptying it, and the cache-clearing action.
 */
package jp.co.zenlazo.cordova_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

import jp.co.zenlazo.kysp3.AppHost;
import jp.co.zenlazo.kysp3.Kuukiyomi3;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AssetReaderTest {
	/**
	 * Created anew before each test; every action runs through this activity's own plugin manager.
	 */
	private Kuukiyomi3 activity;

	@Before
	public void start() {
		activity = AppHost.start(new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void readsAssetAsTextBase64DataUriAndBytes() throws Exception {
		byte[] png = AppHost.asset(activity, "www/img/tweet.png");
		// DEFAULT inserts line breaks, so the plugin's strings must use the same flags to compare
		// equal.
		String base64 = Base64.encodeToString(png, Base64.DEFAULT);
		// The asset is decoded as UTF-8 here, so getUTF8Text must answer the same characters as a
		// direct read.
		assertEquals(new String(AppHost.asset(activity, "www/index.html"), "UTF-8"),
				AppHost.exec(activity, "AssetReader", "getUTF8Text", "www/index.html").message());
		// getUriString answers the bare base64 with no data URI prefix, unlike getImage below.
		assertEquals(base64, AppHost.exec(activity, "AssetReader", "getUriString", "www/img/tweet.png").message());
		assertEquals("data:image/png;base64," + base64,
				AppHost.exec(activity, "AssetReader", "getImage", "www/img/tweet.png").message());

		AppHost.Callback raw = AppHost.exec(activity, "AssetReader", "getRawData", "www/img/tweet.png");
		// An array-buffer result still carries its payload as base64 inside PluginResult, which is
		// why the bytes are decoded before comparing.
		assertEquals(PluginResult.MESSAGE_TYPE_ARRAYBUFFER, raw.result.getMessageType());
		assertArrayEquals(png, Base64.decode(raw.result.getMessage(), Base64.DEFAULT));

		// A missing asset still answers the data URI prefix, with no data; its raw data, an error.
		assertEquals("data:image/png;base64,",
				AppHost.exec(activity, "AssetReader", "getImage", "www/img/missing.png").message());
		assertFalse(AppHost.exec(activity, "AssetReader", "getRawData", "www/img/missing.png").ok());
	}

	@Test
	public void copiesAssetsToWorkFolderAndRemovesThem() throws Exception {
		File tempDir = new File(activity.getFilesDir(), "tempImg");
		// One image and one script, so copying is checked for binary and text assets coming from
		// different asset folders.
		for (String path : new String[] {"www/img/tweet.png", "www/js/system/ky_define.js"}) {
			AppHost.Callback copied = AppHost.exec(activity, "AssetReader", "assetFileToWorkFolder", path);
			File copy = new File(tempDir, new File(path).getName());
			assertTrue(copied.ok());
			// The answer is the copy's path: the work folder plus only the asset's file name, so
			// www/img/tweet.png lands at tempImg/tweet.png.
			assertEquals(tempDir.getPath() + "/" + copy.getName(), copied.message());
			assertArrayEquals(AppHost.asset(activity, path), Files.readAllBytes(copy.toPath()));
		}

		AppHost.Callback missing = AppHost.exec(activity, "AssetReader", "assetFileToWorkFolder", "www/none.png");
		assertFalse(missing.ok());
		// A failed copy must leave no empty or partial file behind.
		assertFalse(new File(tempDir, "none.png").exists());

		assertTrue(AppHost.exec(activity, "AssetReader", "removeTempFile").ok());
		// removeTempFile empties the folder but keeps the folder itself.
		assertTrue(tempDir.isDirectory());
		assertEquals(0, tempDir.list().length);
	}

	@Test
	public void gcClearsWebViewCacheAndAnswersSuccess() throws Exception {
		assertTrue(AppHost.exec(activity, "AssetReader", "gc").ok());
		// Robolectric's WebView shadow records clearCache calls, which is how the test sees the
		// plugin's side effect.
		assertTrue(Shadows.shadowOf(AppHost.webView(activity)).wasClearCacheCalled());
	}
}
