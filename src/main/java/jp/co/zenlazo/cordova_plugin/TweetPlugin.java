/*
 * Shares an asset image plus text through an ACTION_SEND intent sent to one installed app chosen
 * by package name, and reports the outcome to JavaScript. Tweet stores the callback under a new
 * integer key, registers this plugin for activity results, then posts a runnable to the UI thread.
 * The runnable copies the asset into app storage, registers it with MediaStore to get a content
 * URI, and starts the matching activity with the key as request code. onActivityResult finds the
 * callback by that code and returns the result code. A missing app or any exception sends an error
 * through the same map entry.
 */
package jp.co.zenlazo.cordova_plugin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class TweetPlugin extends CordovaPlugin {

	//  コールバック関数の紐づけに使うインデックスと、連想配列
	private int cb_index = 0;
	private HashMap <Integer, CallbackContext> cb_map 
						= new HashMap<Integer, CallbackContext>();

	/**
	 * args holds the text at index 0 and the asset path at index 1. Returning true only means the
	 * share was started; the result arrives later through the stored callback.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		Log.i("kuukiyomi3", "TweetPlugin execute: " + action);

		if (action.equals("tweet") == true) {
			//  ツイート本文と、添付するファイル名を取得します。
			String tweet_txt = args.getString(0);
			String filename = args.getString(1);
			
			Tweet(tweet_txt, filename, callbackContext);
			
		} else {
			return false;
		}

		return true;
	}
	
	public void Tweet(String tweet_txt, String asset_file_path, CallbackContext callbackContext) {
		//  コールバック変数の保存。連想配列に格納します
		if (callbackContext == null) {
			Log.i("kuukiyomi3", "TweetPlugin cb info is null");
		}

		cb_index++;
		cb_map.put(cb_index, callbackContext);
		
		//  onActivityResultを受け取るため、このプラグインを登録しておきます
		cordova.setActivityResultCallback(this);

		// The key is captured by value, so each runnable reports to its own callback even if
		// cb_index has moved on.
		class TweetThread implements Runnable {
			private String tweet_txt;
			private String asset_file_path;
			private int callbackIndex;
			public TweetThread(String p_tweet_txt, String p_asset_file_path, int p_callbackIndex) {
				this.tweet_txt = p_tweet_txt;
				this.asset_file_path = p_asset_file_path;
				this.callbackIndex = p_callbackIndex;
			}

			@Override
			public void run() {
				Log.i("kuukiyomi3", "TweetPlugin start tweet");
				try {
					//  まずツイートを送信するためのインテントを生成します
					Intent intent = new Intent(Intent.ACTION_SEND);
					//  ツイート本文を追加します
					intent.putExtra(Intent.EXTRA_TEXT, tweet_txt);
		            // The MIME type is fixed to PNG whatever the asset is.
		            intent.setType("image/png");
		            
		            //  ツイートするファイルをURI形式にします
		            Uri uri = copyImgFromAssetToTemp(asset_file_path);
		            //  ツイートに添付したいファイルをURIで渡します
		            intent.putExtra(Intent.EXTRA_STREAM, uri);
		            

		            boolean bIntentFound = false;
		            
		            //  パッケージ名を取得します
		            List<ResolveInfo> info = cordova.getActivity().getPackageManager().queryIntentActivities(intent, 0);

		            if (info != null && info.size() > 0) {
		                for (ResolveInfo a_info : info) {
		                    // matches requires the whole package name to fit the pattern, and the
		                    // unescaped dots in it match any character.
		                    if ((a_info.activityInfo != null) && a_info.activityInfo.packageName.matches("com.twitter.android")) {
		                        //  設定したアプリを使う
	                        	intent.setClassName(a_info.activityInfo.packageName, a_info.activityInfo.name);
			                    Log.i("kuukiyomi3", "TweetPlugin send intent : req=" + Integer.toString(callbackIndex));
	                        	bIntentFound = true;
	                        	
	                            //  startActivityしてアプリを起動します。第2引数が後に戻ってきたときの判定用ID
	                            cordova.getActivity().startActivityForResult(intent, callbackIndex);
	                            break;
	                            
		                    }
		                }
		            }
		            if (bIntentFound == false) {
	                    Log.e("kuukiyomi3", "TweetPlugin application not found : ");
	                	CallbackContext cb_ctx = cb_map.get(callbackIndex);
	                	//  エラーをコールバック関数に返します
        	    		if (cb_ctx != null) {
        	                cb_ctx.error("application not found");
        	    		}
	                    
		            }
				} catch(Exception e) {
					Log.e("kuukiyomi3", "TweetPlugin exception on Tweet : " + e.toString());
                	CallbackContext cb_ctx = cb_map.get(callbackIndex);
                	//  エラーをコールバック関数に返します
    	    		if (cb_ctx != null) {
    	                cb_ctx.error("exception: " + e.toString());
    	    		}
				}
			}
	
		};
		
		//  UIスレッドでアプリを起動するようにします
		cordova.getActivity().runOnUiThread(new TweetThread(tweet_txt, asset_file_path, cb_index));
	}
	
    //  外部アプリからのコールバック関数です
	@Override
	public void onActivityResult(int request, int response, Intent intent) {
		super.onActivityResult(request, response, intent);
        Log.i("kuukiyomi3", "TweetPlugin onActivityResult : req=" + Integer.toString(request) 
        										+ ",response=" + Integer.toString(response));

		//  コールバック関数
    	CallbackContext cb_ctx = cb_map.get(request);
		if (cb_ctx != null) {
	        Log.i("kuukiyomi3", "TweetPlugin onActivityResult callback to JavaScript.");
			cb_ctx.success(response);
		}
	}	
	/**
	 * Writes the asset to one fixed file name, tw_temp.png, so each call overwrites the last copy.
	 * Then it inserts a row into the internal images table whose DATA column points at that file,
	 * and returns the new row's URI, or null on any failure.
	 */
	private Uri copyImgFromAssetToTemp(String asset_filename) {
		
		Uri uri;
		Log.i("kuukiyomi3", "TweetPlugin copying image:" + asset_filename);

		try {
			InputStream fileInputStream = this.cordova.getActivity().getAssets().open(asset_filename);
			byte[] readBytes = new byte[fileInputStream.available()];

			fileInputStream.read(readBytes);
			fileInputStream.close();

			FileOutputStream outFile = this.cordova.getActivity().openFileOutput("tw_temp.png",
					Context.MODE_WORLD_READABLE);
			outFile.write(readBytes);
			outFile.close();

			ContentResolver cr = this.cordova.getActivity().getContentResolver();
			// The capacity matches the five values put below.
			ContentValues values = new ContentValues(5);	//	Mediaに渡す情報のインスタンス化

			//	Mediaに外部ファイルの情報を設定する
			values.put(MediaStore.Files.FileColumns.TITLE, "ext_file_path"); // データーのタイトル
			values.put(MediaStore.Files.FileColumns.DISPLAY_NAME,
					"ext_file_path"); // 表示名
			values.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/png");
			// Stored as formatted text rather than a millisecond count.
			values.put(MediaStore.Images.Media.DATE_TAKEN, DateFormat.format("yyyy-MM-dd_kk.mm.ss",
					System.currentTimeMillis()).toString());
			Log.i("kuukiyomi3", "TweetPlugin dir:" + this.cordova.getActivity().getFilesDir().getAbsolutePath() + "/tw_temp.png");
			values.put(MediaStore.Images.Media.DATA, this.cordova.getActivity().getFilesDir().getAbsolutePath()
					+ "/" + "tw_temp.png");

			//	Mediaに外部ファイルの情報を登録
			uri = cr.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
			Log.i("kuukiyomi3", "TweetPlugin query new_uri:" + uri.toString());
			
		} catch (Exception e) {
			Log.e("kuukiyomi3", "TweetPlugin exception:" + e.toString());
			uri = null;
		}
		
		return uri;
	}
}
