/*
 * Holds a fixed set of players for one sound and hands out plays round-robin, so overlapping plays
 * use separate players. Stop, pause, resume and unload act on every player.
 */
package jp.co.zenlazo.cordova_soundplugin;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;

public class SoundPluginAsset {

	private ArrayList<MyMediaPlayer> voices;
	private int playIndex = 0;

	public SoundPluginAsset(AssetFileDescriptor afd, int numVoices) throws IOException {
		this.voices = new ArrayList<MyMediaPlayer>();
		for (int i = 0; i < numVoices; i++) {
			// Each voice prepares its own player from the same descriptor.
			MyMediaPlayer voice = new MyMediaPlayer(afd);
			voices.add(voice);
		}
	}

	public void play(int loop) throws IOException {
		MyMediaPlayer voice = voices.get(playIndex);
		voice.play(loop);
		// With three voices, successive plays use index 0, 1, 2, 0; with none, get(0) throws
		// before the modulo runs.
		playIndex++;
		playIndex %= voices.size();
	}

	public void stop() throws IOException {
		int length = voices.size();
		for (int i = 0; i < length; i++) {
			MyMediaPlayer voice = voices.get(i);
			voice.stop();
		}
	}

	public void pause() throws IOException {
		int length = voices.size();
		for (int i = 0; i < length; i++) {
			MyMediaPlayer voice = voices.get(i);
			voice.pause();
		}
	}

	public void resume() throws IOException {
		int length = voices.size();
		for (int i = 0; i < length; i++) {
			MyMediaPlayer voice = voices.get(i);
			voice.resume();
		}
	}

	public void unload() throws IOException {
		int length = voices.size();
		for (int i = 0; i < length; i++) {
			MyMediaPlayer voice = voices.get(i);
			voice.unload();
		}

		// Empties the list, so a later play throws.
		voices.removeAll(voices);
	}

}
