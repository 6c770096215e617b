/*
 * Copies a fixed list of three www assets into a base_files folder under the app's files
 * directory, keeping only each file's name. The activity given to the constructor supplies both
 * the assets and the target folder. Each file is copied on its own: a failure is logged and the
 * loop goes on to the next.
 */
package jp.co.zenlazo.cordova_plugin;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetReaderPrepMethod {
	public Activity parent_activity;
	public AssetReaderPrepMethod(Activity parent) {
	    parent_activity = parent;
	}
	
	//  通常フォルダにファイルを展開するためのフォルダ名を取得します
	private String getBaseFilePath() {
	    return parent_activity.getFilesDir().getPath() + "/base_files/";
	}
	
	//  assetフォルダからいくつかのファイルをコピーします
	public void prepareBaseFile() {
		//  コピー対象フォルダの準備
		File base_file_dir = new File(getBaseFilePath());
		if (base_file_dir.exists() == false) {
			base_file_dir.mkdir();
		}
		
		String[] base_files = {"www/cordova.js",
							"www/PG_AssetReader.js",
							"www/js/system/ky_define.js" };
		for (String a_file : base_files) {
		
			// "www/js/system/ky_define.js" becomes "ky_define.js".
			String filename = a_file.replaceFirst(".*\\/(.+)$", "$1");
			String dest_filepath = base_file_dir.getPath() + "/" + filename;
			Log.i("kuukiyomi3", "copy file : " + a_file + " to " + dest_filepath);
			try {
				// assetsから読み込みます
				InputStream fileInputStream 
						= parent_activity.getAssets().open(a_file);
				byte[] readBytes = new byte[fileInputStream.available()];
				fileInputStream.read(readBytes);
				fileInputStream.close();
	
				// 保存先を開きます
				FileOutputStream outFile = new FileOutputStream(dest_filepath);
				// ファイルを保存します
				outFile.write(readBytes);
				outFile.close();
			} catch (Exception e) {
				Log.e("kuukiyomi3", "file not found:" + a_file);
			}
		}
	}
}
