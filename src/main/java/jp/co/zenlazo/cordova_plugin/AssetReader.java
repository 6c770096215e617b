/*
 * Cordova plugin that hands files packaged in the app's assets to JavaScript. execute picks a
 * helper by action name, and the helper reads the named asset into memory in one pass. The result
 * goes back as a base64 data URI, raw bytes, a UTF-8 string, or the path of a copy under the app's
 * files directory. On failure the helpers log and return an empty string or null, and each action
 * maps that to a success or an error callback in its own way. assetFileToWorkFolder copies into
 * the same tempImg folder that removeTempFile empties.
 */
package jp.co.zenlazo.cordova_plugin;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class AssetReader extends CordovaPlugin {

	/**
	 * Returns true for each recognised action after answering the callback on this thread, and
	 * false for anything else. The five file actions read the asset path from args index 0, so a
	 * missing argument throws JSONException.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		if (action.equals("getImage") == true) {
			String filename = args.getString(0);
			// This action never reports an error: a missing asset still yields a data URI whose
			// base64 part is empty.
			String data_uri = getImageDataUri(filename);
			callbackContext.success(data_uri);
			return true;
		} else if (action.equals("getUriString") == true) {
			String filename = args.getString(0);
			// A failed read reaches JavaScript as a success carrying an empty string.
			String data_uri = getUriString(filename);
			callbackContext.success(data_uri);
			return true;

		} else if (action.equals("getRawData") == true) {
			String filename = args.getString(0);
			byte data[] = getRawData(filename);
			// Only getRawData signals failure with null, so here it becomes an error callback. The
			// false flag sends the bytes as an ArrayBuffer rather than a binary string.
			if (data != null) {
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.OK, data, false));
			} else {
				callbackContext.error("");
			}
			return true;

		} else if (action.equals("getUTF8Text") == true) {
			String filename = args.getString(0);
			// getUTF8Text returns null on failure, and that null is passed to success unchecked.
			String txt = getUTF8Text(filename);
			callbackContext.success(txt);
			return true;
		} else if (action.equals("assetFileToWorkFolder") == true) {
			String filename = args.getString(0);
			String txt = assetFileToWorkFolder(filename);
			
			// An empty path is how assetFileToWorkFolder marks a failed copy.
			if (txt.isEmpty() == false) {
				callbackContext.success(txt);
			} else {
				callbackContext.error("");
			}
			return true;
			
	    } else if (action.equals("removeTempFile") == true) {
			removeTempFile();
			callbackContext.success("");
			return true;
			
		} else if (action.equals("gc") == true) {
			//   メモリ解放のために、WebViewのキャッシュを削除して、GCを呼び出します
			this.cordova.getActivity().runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			        webView.clearCache(true);
			    }
			});
			System.gc();
			callbackContext.success("");
			return true;
		}
		return false;
	}

	public String getImageDataUri(String filename) {
		String img_format = "";
		
		// lastIndexOf takes the final extension, so "img/a.b.png" gives "png" and the result is
		// "data:image/png;base64,...". A name without a period gives "data:image/;base64,...".
		int period_idx = filename.lastIndexOf(".");
		if (period_idx != -1) {
			img_format = filename.substring(period_idx + 1);
		}
		String encode_str = getUriString(filename);
		
		return "data:image/" + img_format + ";base64," + encode_str;
	}

	public String getUriString(String filename) {
		try {
			InputStream fileInputStream = this.cordova.getActivity().getAssets().open(filename);
			// The buffer is sized from available() and filled with a single read.
			byte[] readBytes = new byte[fileInputStream.available()];
			fileInputStream.read(readBytes);

			String encode_str = Base64.encodeToString(readBytes, Base64.DEFAULT);
			fileInputStream.close();
			return encode_str;
		} catch (FileNotFoundException e) {
			Log.v("getUriString error", e.toString());
		} catch (IOException e) {
			Log.v("getUriString error", e.toString());
		}
		// An empty string stands for any open or read failure.
		return "";
	}

	public byte[] getRawData(String filename) {
		try {
			InputStream fileInputStream = this.cordova.getActivity().getAssets().open(filename);
			byte[] readBytes = new byte[fileInputStream.available()];
			fileInputStream.read(readBytes);
			fileInputStream.close();

			return readBytes;
		} catch (FileNotFoundException e) {
			Log.v("getRawData error", e.toString());
		} catch (IOException e) {
			Log.v("getRawData error", e.toString());
		}
		// null marks failure, while an empty asset gives a zero-length array.
		return null;
	}

	public String getUTF8Text(String filename) {
		try {
			InputStream fileInputStream = this.cordova.getActivity().getAssets().open(filename);
			byte[] readBytes = new byte[fileInputStream.available()];
			fileInputStream.read(readBytes);
			fileInputStream.close();

			return new String(readBytes, "UTF-8");
		} catch (FileNotFoundException e) {
			Log.v("getUTF8Text error", e.toString());
		} catch (IOException e) {
			Log.v("getUTF8Text error", e.toString());
		}
		return null;
	}
	
	private String getTempDirName() {
		// Shared by assetFileToWorkFolder and removeTempFile, so both act on the same folder.
		return this.cordova.getActivity().getFilesDir().getPath() + "/tempImg/";
	}

	// assetフォルダにあるファイルを、ワークフォルダ(filesDir/tempImg)にコピーします
	public String assetFileToWorkFolder(String src_filepath) {
		//  コピー先フォルダ名を取得します
		String tempFilePath = getTempDirName();
		//  コピー先フォルダが無ければ新規に作成します
		File temp_dir = new File(tempFilePath);
		if (temp_dir.exists() == false) {
			temp_dir.mkdir();
		}
		// Keeps only the text after the last slash: "www/img/a.png" becomes "a.png", and a path
		// with no slash stays unchanged.
		String filename = src_filepath.replaceFirst(".*\\/(.+)$", "$1");
		// Assets with the same base name in different folders overwrite each other here.
		String dest_filepath = tempFilePath + filename;
		
		try {
			// assetsから読み込みます
			InputStream fileInputStream 
					= this.cordova.getActivity().getAssets().open(src_filepath);
			byte[] readBytes = new byte[fileInputStream.available()];
			fileInputStream.read(readBytes);
			fileInputStream.close();

			// 保存先を開きます
			FileOutputStream outFile = new FileOutputStream(dest_filepath);
			// ファイルを保存します
			outFile.write(readBytes);
			outFile.close();
		} catch (Exception e) {
			Log.e("kuukiyomi3", "file not found:" + src_filepath);
			dest_filepath = "";	// 失敗
		}

		return dest_filepath;
	}

	//  一時ファイルを全削除します
	public void removeTempFile() {
		try {
			//  削除対象のフォルダを開きます
			File delete_dir = new File(getTempDirName());
			
			//  一時ファイル用のフォルダがあるか確認します
			if (delete_dir.exists() == true) {
				//  フォルダ下のファイルを全削除します
				File[] del_files = delete_dir.listFiles();
				// Only direct entries are deleted. A null listing or any other exception is caught
				// by the surrounding handler.
				for (File a_file : del_files) {
					a_file.delete();
				}
			}
		} catch (Exception e) {
			Log.i("kuukiyomi3", "removeTempFile error : " + e.toString());
		}
	}

}
