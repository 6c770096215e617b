/*
 * Starts the Kuukiyomi3 activity under Robolectric and checks what its startup does: copying some
 * assets into a base_files folder, loading the start page from the assets, and registering the
 * three plugins. A second test feeds kysp3 view URIs at start and through onNewIntent, then reads
 * back the JSON object the activity keeps in ky3_serverdata.txt to see which entry each URI turns
 * on.
 */
package jp.co.zenlazo.kysp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import jp.co.zenlazo.cordova_plugin.AssetReader;
import jp.co.zenlazo.cordova_plugin.TweetPlugin;
import jp.co.zenlazo.cordova_soundplugin.SoundPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class Kuukiyomi3Test {
	private static Intent view(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	/**
	 * Reads the file fresh on each call, so each check sees what the activity last wrote.
	 */
	private static JSONObject serverData(Kuukiyomi3 activity) throws Exception {
		File file = new File(activity.getFilesDir(), "ky3_serverdata.txt");
		return new JSONObject(new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void startCopiesBaseFilesLoadsStartPageAndMakesPlugins() throws Exception {
		Kuukiyomi3 activity = AppHost.start(new Intent(Intent.ACTION_MAIN));
		String[] assets = {"www/cordova.js", "www/PG_AssetReader.js", "www/js/system/ky_define.js"};
		for (String asset : assets) {
			// Copies are flattened: only the file name is kept under base_files, whatever asset
			// folder the file came from.
			File copy = new File(activity.getFilesDir(), "base_files/" + new File(asset).getName());
			assertArrayEquals(asset, AppHost.asset(activity, asset), Files.readAllBytes(copy.toPath()));
		}
		// The start page is loaded straight from the assets, not from the copies.
		assertEquals("file:///android_asset/www/index.html",
				Shadows.shadowOf(AppHost.webView(activity)).getLastLoadedUrl());
		assertTrue(AppHost.plugin(activity, "AssetReader") instanceof AssetReader);
		assertTrue(AppHost.plugin(activity, "TweetPlugin") instanceof TweetPlugin);
		assertTrue(AppHost.plugin(activity, "SoundPlugin") instanceof SoundPlugin);
	}

	@Test
	public void uriParameterUnlocksItsEntryAtStartAndOnNewIntent() throws Exception {
		Kuukiyomi3 activity = AppHost.start(view("kysp3://collection/ruvTEEOW7Sn0CSf9"));
		JSONObject data = serverData(activity);
		// The first URI turns entry 2 on; entry 9 stays 0, and the object holds ten keys.
		assertEquals(1, data.getInt("2"));
		assertEquals(0, data.getInt("9"));
		assertEquals(10, data.length());

		activity.onNewIntent(view("kysp3://collection/OBbkWT24txtKVXYR"));
		data = serverData(activity);
		assertEquals(1, data.getInt("2"));
		// A second URI turns entry 9 on without turning entry 2 back off.
		assertEquals(1, data.getInt("9"));

		activity.onNewIntent(view("kysp3://collection/unknown"));
		// An unrecognized code leaves the file unchanged.
		assertEquals(data.toString(), serverData(activity).toString());
	}
}
