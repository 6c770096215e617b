/*
 * Starts the Cordova web app and, whenever the activity receives an intent carrying a URI, matches
 * the URI's last path segment against a fixed token list. A match at index i sets key "i" to 1 in
 * a JSON object kept in a file in the app's files directory; when no file exists, the object
 * starts as the ten keys "0" to "9", all 0. In onCreate the intent is handled before the start
 * page loads.
 */
package jp.co.zenlazo.kysp3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.zenlazo.cordova_plugin.AssetReaderPrepMethod;

import org.apache.cordova.Config;
import org.apache.cordova.DroidGap;
import org.json.JSONObject;

public class Kuukiyomi3 extends DroidGap {
    private final String SERVERDATA_FILENAME = "ky3_serverdata.txt";
	/**
	 * Default record used when the file is missing: one flag per token index, all 0.
	 */
	private final String INIT_DATA = "{\"0\":0,\"1\":0,\"2\":0,\"3\":0,\"4\":0,\"5\":0,\"6\":0,\"7\":0,\"8\":0,\"9\":0}";
	private final String[] INTENT_PARAMS = {
		"0V2gHAt9sVCy17O8",
		"QAAqBliQXgRXgSB_",
		"ruvTEEOW7Sn0CSf9",
		"FuXnZiVkjtlavybS",
		"FqYtjgRKAYLskUUo",
		"6AfThDvnq1lkGRwH",
		"NBk1Wx0drEsqSN1p",
		"ZtC4aHvRB0JwabKv",
		"Ws6WEx6Eyak4FacH",
		"OBbkWT24txtKVXYR",
	};

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		this.handleIntentAction(intent);
		AssetReaderPrepMethod mPrepMethod = new  AssetReaderPrepMethod(this);
		mPrepMethod.prepareBaseFile();
		super.loadUrl(Config.getStartUrl());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.handleIntentAction(intent);
	}

	/**
	 * IntentからURI Schemeを取得しパラメータを取得.
	 * パラメータを取得した場合、画像コレクションを有効に.
	 * @param intent 受け取ったIntent
	 */
	protected void handleIntentAction(Intent intent) {
		Uri uri = intent.getData();
		if (uri != null) {
			this.enableIllustCollection(uri.toString());
		}
    }
	
	/**
	 * 画像コレクションリストのcollectionフラグを有効に.
	 * @param uri_scheme 呼び出し元のurl
	 */
	protected void enableIllustCollection(String uri_scheme) {
		String param = uri_scheme.replaceAll("^.+\\/", "");
		for (int i=0; i<this.INTENT_PARAMS.length; i++) {
			if (this.INTENT_PARAMS[i].equals(param)) {
				String current_server_data = this.readServerData();
				// A null read, from an I/O error, skips the write so the stored flags stay as they
				// were.
				if (current_server_data != null) {
					try {
						JSONObject json = new JSONObject(current_server_data);
						// The index of the matched token becomes the key, e.g. a match at index 3
						// sets "3" to 1; other keys keep their values.
						json.put(Integer.toString(i), 1);
						this.writeServerData(json.toString());
					} catch (Exception e) {
						Log.w("kuukiyomi-error", e.toString());
					}
				}
				break;
			}
		}
	}

	/**
	 * サーバーデータ読み込み.
	 * ファイルが無い場合は初期データを返す.
	 * @return 読み込んだデータ (読み込みエラー時はnull)
	 */
	protected String readServerData() {
		String strReadText = null;
		// ファイル・パス作成
		
		try {
			File readfile = new File(this.getContext().getFilesDir().getPath() + "/" + this.SERVERDATA_FILENAME);
			if(!readfile.exists()) {
				strReadText = this.INIT_DATA;
			} else {
				FileInputStream fi = new FileInputStream(readfile);
				// Reads the whole file in one call with a buffer sized by available(), then
				// decodes it with the platform default charset.
				byte[] readBytes = new byte[fi.available()];
				fi.read(readBytes);
				strReadText = new String(readBytes);
				fi.close();
			}
		} catch (FileNotFoundException e) {
			Log.w("kuukiyomi-error", e.toString());
			// Treated like a missing file, so the caller starts from the initial record.
			strReadText = this.INIT_DATA;
		} catch (IOException e) {
			Log.w("kuukiyomi-error", e.toString());
			strReadText = null;
		}
		return strReadText;
	}

	public void writeServerData(String strWriteText) {
		// ファイル・パス作成
		try {
			File writefile = new File(this.getContext().getFilesDir().getPath() + "/" + this.SERVERDATA_FILENAME);
			if (! writefile.exists()) {
				if (! writefile.createNewFile()) {
					throw new IOException("Cannot create file.");
				}
			}
			// Opening the stream truncates the file, so it holds only the new text.
			FileOutputStream fo = new FileOutputStream(writefile);
			fo.write(strWriteText.getBytes());
			fo.close();
		} catch(FileNotFoundException e) {
			// Failures are only logged; callers get no signal that the write did not happen.
			Log.w("kuukiyomi-error", e.toString());
		} catch(IOException e) {
			Log.w("kuukiyomi-error", e.toString());
		}
	}
}
