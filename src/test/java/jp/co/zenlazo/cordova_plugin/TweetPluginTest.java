/*
 * Checks the TweetPlugin tweet action against the package manager and media store as Robolectric
 * simulates them. With no activity registered for a PNG ACTION_SEND, the action fails at once and
 * starts nothing. With two registered, it copies the asset into the files folder, registers the
 * copy with the media store, and starts the first match for a result. The callback stays empty
 * until that result comes back, and then answers the result code as text.
 */
package jp.co.zenlazo.cordova_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenlazo.kysp3.AppHost;
import jp.co.zenlazo.kysp3.Kuukiyomi3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TweetPluginTest {
	/** Host stand-in for the media store of an Android before 10: keeps each inserted row. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static, so the test can read the rows that the plugin inserted through the content
		 * resolver.
		 */
		static final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The id is the row count after the insert, so the first row gets id 1, and the test
			// maps an id back to its row with id - 1.
			return ContentUris.withAppendedId(uri, rows.size());
		}
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void tweetWithoutTwitterAppAnswersApplicationNotFound() throws Exception {
		Kuukiyomi3 activity = AppHost.start(new Intent(Intent.ACTION_MAIN));
		AppHost.Callback callback = AppHost.exec(activity, "TweetPlugin", "tweet", "hello", "www/img/tweet.png");
		assertFalse(callback.ok());
		assertEquals("application not found", callback.message());
		// No activity was started for a result, so the plugin gave up before launching anything.
		assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void tweetStartsTwitterAppAndHandsBackItsResult() throws Exception {
		Kuukiyomi3 activity = AppHost.start(new Intent(Intent.ACTION_MAIN));
		// Must run before the action, because the plugin inserts into the media store during
		// tweet.
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		// The app shares through two activities; only the first is started.
		for (String name : new String[] {"PostActivity", "DMActivity"}) {
			ResolveInfo twitter = new ResolveInfo();
			twitter.activityInfo = new ActivityInfo();
			twitter.activityInfo.packageName = "com.twitter.android";
			twitter.activityInfo.name = "com.twitter.android." + name;
			// Each entry matches an ACTION_SEND intent of type image/png and names an explicit
			// package and class.
			Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_SEND).setType("image/png"), twitter);
		}

		AppHost.Callback callback = AppHost.exec(activity, "TweetPlugin", "tweet", "hello", "www/img/tweet.png");
		ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.twitter.android", started.intent.getComponent().getPackageName());
		assertEquals("com.twitter.android.PostActivity", started.intent.getComponent().getClassName());
		// Only one activity was launched, even though two matched.
		assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("hello", started.intent.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = started.intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream is a media store content URI rather than a file URI, so the receiving app
		// reads the image through the resolver.
		assertEquals(MediaStore.Images.Media.INTERNAL_CONTENT_URI.getAuthority(), image.getAuthority());
		File copy = new File(activity.getFilesDir(), "tw_temp.png");
		assertEquals(copy.getAbsolutePath(),
				MediaProvider.rows.get((int) ContentUris.parseId(image) - 1).getAsString(MediaStore.Images.Media.DATA));
		// The copy keeps the asset's bytes exactly.
		assertArrayEquals(AppHost.asset(activity, "www/img/tweet.png"), Files.readAllBytes(copy.toPath()));
		// No result yet: the callback is answered only when the started activity returns.
		assertEquals(null, callback.result);

		// Delivers RESULT_OK for the started intent back to the activity, which passes it on to
		// the plugin that launched it.
		Shadows.shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(callback.ok());
		// The code arrives as its decimal string, so RESULT_OK, which is -1, reads "-1".
		assertEquals(Integer.toString(Activity.RESULT_OK), callback.message());
	}
}
