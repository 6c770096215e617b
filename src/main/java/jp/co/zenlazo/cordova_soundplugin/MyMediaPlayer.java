package jp.co.zenlazo.cordova_soundplugin;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**  
 * 複数音声を可能にするためにMediaPlayerをラップするクラス
 */
public class MyMediaPlayer implements MediaPlayer.OnCompletionListener {	
	/**
	 * Only PLAY, STOP and PAUSE are assigned after construction; resume() acts only from PAUSE.
	 */
	private final static int PREPARED	=	0;
	private final static int PLAY		=	1;
	private final static int STOP		=	2;
	private final static int PAUSE		=	3;
	
	private MediaPlayer mp;
	private int	state = PREPARED;			// 状態
	/**
	 * play(n) gives n passes in total: onCompletion decrements and restarts while the count stays
	 * above zero.
	 */
	private int loop = 0;					// ループ回数 負の場合 無限ループ
	
	/**
	 * コンストラクタ
	 */
	public MyMediaPlayer(AssetFileDescriptor afd) throws IllegalArgumentException, IllegalStateException, IOException {
		mp = new MediaPlayer();
		// The offset and length restrict playback to this asset's slice of the shared file
		// descriptor.
		mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setOnCompletionListener(this);	
		mp.prepare();
	}

	/**
	 * 指定回数ループ再生
	 * @param loop 再生回数 (負の場合 無限ループ)
	 * @throws IOException 
	 * @throws SecurityException 
	 * @throws IllegalStateException 
	 */
	public void play(int loop) throws IllegalStateException, SecurityException, IOException {
		Log.d("##", "play" + mp);
		this.loop = loop;
		state = PLAY;
		mp.setOnCompletionListener(this);
		// Restarting a voice that is still sounding rewinds it to the start instead of ignoring
		// the request.
		if (mp.isPlaying()) { // synchronized(MyMediaPlayer.this)を使うともっと良い感じに
			mp.pause();
            mp.seekTo(0);
		}
		mp.start();
	}
	
	/**
	 * 停止
	 * @throws IOException 
	 */
	public void stop() throws IOException {
		if (mp.isPlaying() || state == PAUSE) {
			state = STOP;		
			mp.pause();
			mp.seekTo(0);
			loop = 0;
		}
	}

	/**
	 * 一時停止
	 */
	public void pause() throws IOException {		
		if (mp.isPlaying()) {	
			state = PAUSE;
			mp.pause();
			// Detached while paused so no completion can restart or stop the voice; resume() and
			// play() reattach it.
			mp.setOnCompletionListener(null);
		}
	}

	/**
	 * 一時停止から再開
	 */
	public void resume() throws IOException {		
		if (state == PAUSE) {
			state = PLAY;
			mp.setOnCompletionListener(this);
			mp.start();
		}
	}

	/**
	 * 解放処理
	 * @throws IOException 
	 * @throws SecurityException 
	 * @throws IllegalStateException 
	 */
	public void unload() throws IllegalStateException, SecurityException, IOException { 
		// Stopping before release keeps state and loop consistent for a voice that was still
		// playing.
		stop();
		mp.release();
	}
	
	@Override
	public void onCompletion(MediaPlayer player) {
		Log.d("##", "onCompletion" + mp);
		// With loop = 2, the first completion leaves 1 and restarts; the second leaves 0 and
		// stops.
		if (loop < 0) {
			player.seekTo(0);
			player.start();
		} else {
			loop--;
			if(loop > 0) {
				player.seekTo(0);
				player.start();
			} else {
				try {
					stop();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
		}
	}

}
