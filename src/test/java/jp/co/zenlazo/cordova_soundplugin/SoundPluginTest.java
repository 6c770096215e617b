/*
 * Exercises SoundPlugin's load, play, pause, resume, stop and unload actions against Robolectric's
 * simulated MediaPlayer. Each player the plugin creates is captured in creation order, so
 * players.get(i) is voice i of the loaded sound. Each action's answer string is checked along with
 * the players' states. Playback is advanced by idling the main looper in 100 ms steps, the length
 * given to every source, so completion and looping happen at exact points.
 */
package jp.co.zenlazo.cordova_soundplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.zenlazo.kysp3.AppHost;
import jp.co.zenlazo.kysp3.Kuukiyomi3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class SoundPluginTest {
	/**
	 * An asset path; a path that does not exist makes load fail, with the exception text in the
	 * answer.
	 */
	private static final String WAV = "sound/silence.wav";
	/**
	 * Filled in creation order by the create listener installed in start.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private Kuukiyomi3 activity;

	@Before
	public void start() {
		// The sound device: every data source plays for 100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Installed before any action runs, so every player the plugin creates lands in players.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		activity = AppHost.start(new Intent(Intent.ACTION_MAIN));
	}

	private String sound(String action, Object... args) throws Exception {
		// Only the message is kept and the status is not checked, so error answers are told apart
		// by their text.
		return AppHost.exec(activity, "SoundPlugin", action, args).message();
	}

	private void assertStates(State... states) {
		for (int i = 0; i < states.length; i++) {
			// The message names the voice index, so a failure shows which player differs.
			assertEquals("voice " + i, states[i], players.get(i).getState());
		}
	}

	@Test
	public void playsVoicesInTurnPausesResumesStopsAndUnloads() throws Exception {
		// A voice count of 2 makes two players for the one file.
		assertEquals("OK", sound("load", "se", WAV, 2));
		assertEquals(2, players.size());
		assertEquals("OK", sound("play", "se", 1));
		// One play starts only the first idle voice; the second stays prepared until the next
		// play.
		assertStates(State.STARTED, State.PREPARED);
		assertEquals("OK", sound("play", "se", 1));
		assertStates(State.STARTED, State.STARTED);
		assertEquals("OK", sound("pause", "se"));
		assertStates(State.PAUSED, State.PAUSED);
		assertEquals("OK", sound("resume", "se"));
		assertStates(State.STARTED, State.STARTED);
		assertEquals("OK", sound("stop", "se"));
		// stop leaves the players paused rather than stopped, with the position rewound to 0, as
		// the next line checks.
		assertStates(State.PAUSED, State.PAUSED);
		assertEquals(0, players.get(0).getCurrentPositionRaw());
		assertEquals("OK", sound("unload", "se"));
		assertStates(State.END, State.END);
		// After unload the id is forgotten, so play answers the no-id error.
		assertEquals(SoundPlugin.ERROR_NO_AUDIOID, sound("play", "se", 1));
	}

	@Test
	public void answersErrorsForDuplicateUnknownAndMissingSounds() throws Exception {
		assertEquals("OK", sound("load", "twice", WAV, 1));
		// Loading an id that is already in use is refused, even with the same file.
		assertEquals(SoundPlugin.ERROR_AUDIOID_EXISTS, sound("load", "twice", WAV, 1));
		for (String action : new String[] {"stop", "pause", "resume", "unload"}) {
			assertEquals(action, SoundPlugin.ERROR_NO_AUDIOID, sound(action, "unknown"));
		}
		assertTrue(sound("load", "missing", "sound/none.wav", 1).contains("FileNotFoundException"));
		// A failed load leaves no id behind.
		assertEquals(SoundPlugin.ERROR_NO_AUDIOID, sound("play", "missing", 1));
	}

	@Test
	public void loopCountRestartsOnCompletionUntilSpent() throws Exception {
		assertEquals("OK", sound("load", "loop", WAV, 1));
		// A count of 2 plays twice: after the first 100 ms the voice is restarted, and after the
		// second it is left completed.
		assertEquals("OK", sound("play", "loop", 2));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertStates(State.STARTED);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertStates(State.PLAYBACK_COMPLETED);

		// A negative count keeps restarting.
		assertEquals("OK", sound("play", "loop", -1));
		for (int i = 0; i < 3; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			assertStates(State.STARTED);
		}

		// A paused voice played again keeps its loops; stopped while paused, it stays stopped.
		assertEquals("OK", sound("pause", "loop"));
		assertEquals("OK", sound("play", "loop", 2));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertStates(State.STARTED);
		assertEquals("OK", sound("pause", "loop"));
		assertEquals("OK", sound("stop", "loop"));
		assertEquals("OK", sound("resume", "loop"));
		// resume after stop does nothing, so the voice stays paused.
		assertStates(State.PAUSED);
	}
}
