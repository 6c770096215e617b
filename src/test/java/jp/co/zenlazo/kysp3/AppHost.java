package jp.co.zenlazo.kysp3;

import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: starts the main activity from the manifest as Android does, and runs a plugin
 * action as the page's cordova.exec would, through the activity's own plugin manager.
 */
public class AppHost {
	public static Kuukiyomi3 start(Intent intent) {
		// setup runs the whole start-up lifecycle, so the web view and its plugin manager exist.
		return Robolectric.buildActivity(Kuukiyomi3.class, intent).setup().get();
	}

	public static CordovaWebView webView(Kuukiyomi3 activity) {
		// The activity must register its web view under this id, or every helper below fails.
		return activity.findViewById(100);
	}

	public static CordovaPlugin plugin(Kuukiyomi3 activity, String service) {
		return webView(activity).pluginManager.getPlugin(service);
	}

	/** The bytes of one of the app's assets. */
	public static byte[] asset(Kuukiyomi3 activity, String path) throws IOException {
		try (InputStream in = activity.getAssets().open(path)) {
			return in.readAllBytes();
		}
	}

	/** Runs one action and hands back the callback with what the plugin sent. */
	public static Callback exec(Kuukiyomi3 activity, String service, String action, Object... args) throws Exception {
		Callback callback = new Callback(webView(activity));
		// The varargs array becomes the JSON arguments as they are, so numbers stay numbers.
		plugin(activity, service).execute(action, new JSONArray(args), callback);
		// Runs work posted to the main thread, so answers sent there arrive before this returns.
		ShadowLooper.idleMainLooper();
		return callback;
	}

	/** A CallbackContext that keeps the last result that the plugin sent. */
	public static class Callback extends CallbackContext {
		public PluginResult result;

		public Callback(CordovaWebView webView) {
			super("test", webView);
		}

		@Override
		public void sendPluginResult(PluginResult pluginResult) {
			// Only the last result is kept; earlier ones are overwritten.
			result = pluginResult;
		}

		/**
		 * Call only after the plugin has answered; before that result is null.
		 */
		public boolean ok() {
			return result.getStatus() == PluginResult.Status.OK.ordinal();
		}

		/** The message as the page receives it (a string without its JSON quotes). */
		public String message() {
			// getStrMessage is null for non-string messages, so those fall back to their JSON
			// text.
			return result.getStrMessage() != null ? result.getStrMessage() : result.getMessage();
		}
	}
}
