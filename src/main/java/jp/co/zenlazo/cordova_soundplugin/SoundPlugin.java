/*
 * Routes each Cordova action to a sound asset looked up by the id in the first argument. "load"
 * builds a SoundPluginAsset from a file under the app's www assets and registers it; "play",
 * "stop", "pause" and "resume" forward to the registered asset; "unload" releases it and drops the
 * id. Every known action either calls success("OK") and returns true, or calls error and returns
 * false.
 */
package jp.co.zenlazo.cordova_soundplugin;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SoundPlugin extends CordovaPlugin {
	public static final String ERROR_AUDIOID_EXISTS = "A reference already exists for the specified audio id.";
	public static final String ERROR_NO_AUDIOID = "A reference does not exist for the specified audio id.";

	/**
	 * Static, so registrations outlive any single plugin instance; it is created lazily on the
	 * first call to execute.
	 */
	private static HashMap<String, SoundPluginAsset> audioMap;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean result = true;

		if (audioMap == null) {
			audioMap = new HashMap<String, SoundPluginAsset>();
		}
		// Read outside the try, so a missing or non-string first argument escapes as a
		// JSONException instead of reaching the error callback.
		String audioId = args.getString(0);
		try {
			if (action.equals("load")) {
				if (!audioMap.containsKey(audioId)) {
					// The given path is relative to www, e.g. "se/hit.mp3" opens asset
					// "www/se/hit.mp3".
					String path = "www/".concat(args.getString(1));
					int voices = args.getInt(2);
					AssetManager am = this.cordova.getActivity().getResources().getAssets();
					AssetFileDescriptor afd = am.openFd(path);
					SoundPluginAsset asset = new SoundPluginAsset(afd, voices);
					// The descriptor is closed only after every voice's player has been built and
					// prepared from it.
					afd.close();
					audioMap.put(audioId, asset);
					callbackContext.success("OK");
				} else {
					callbackContext.error(ERROR_AUDIOID_EXISTS);
					result = false;
				}
			} else if (action.equals("play")) {
				// A negative loop repeats without end; 0 or 1 plays once; 3 plays three times,
				// since each completion counts 3 down to 2, 1, 0 and stops at 0.
				int loop = args.getInt(1);
				if (audioMap.containsKey(audioId)) {
					SoundPluginAsset asset = audioMap.get(audioId);
					asset.play(loop);
					callbackContext.success("OK");
				} else {
					callbackContext.error(ERROR_NO_AUDIOID);
					result = false;
				}

			} else if (action.equals("stop")) {
				if (audioMap.containsKey(audioId)) {
					SoundPluginAsset asset = audioMap.get(audioId);
					asset.stop();
					callbackContext.success("OK");
				} else {
					callbackContext.error(ERROR_NO_AUDIOID);
					result = false;
				}

			} else if (action.equals("pause")) {
				if (audioMap.containsKey(audioId)) {
					SoundPluginAsset asset = audioMap.get(audioId);
					asset.pause();
					callbackContext.success("OK");
				} else {
					callbackContext.error(ERROR_NO_AUDIOID);
					result = false;
				}

			} else if (action.equals("resume")) {
				if (audioMap.containsKey(audioId)) {
					SoundPluginAsset asset = audioMap.get(audioId);
					asset.resume();
					callbackContext.success("OK");
				} else {
					callbackContext.error(ERROR_NO_AUDIOID);
					result = false;
				}

			} else if (action.equals("unload")) {
				if (audioMap.containsKey(audioId)) {
					SoundPluginAsset asset = audioMap.get(audioId);
					asset.unload();
					audioMap.remove(audioId);
					callbackContext.success("OK");
				} else {
					callbackContext.error(ERROR_NO_AUDIOID);
					result = false;
				}

			} else {
				// Unknown actions return false without calling the callback.
				result = false;
			}

		} catch (Exception ex) {
			// Any failure reports the exception text to the caller, including play on an asset
			// loaded with zero voices, where the list lookup throws.
			callbackContext.error(ex.toString());
			result = false;

		}

		return result;

	}
}
