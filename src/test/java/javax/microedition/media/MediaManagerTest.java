package javax.microedition.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.media.MediaPlayer;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.GameTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import static org.robolectric.Shadows.shadowOf;

/** Music runs on Robolectric's MediaPlayer, which plays nothing but keeps the player's state. */
@RunWith(GameTestRunner.class)
public class MediaManagerTest {
	private MediaPlayer last;

	private State state() {
		return shadowOf(last).getState();
	}

	/**
	 * Open, a track starts at once and pause/resume stop and restart it. Closed, a track is made
	 * ready but waits, and resume keeps it waiting until the switch is open again. A track stopped
	 * for good, or one that cannot be found, stays silent on resume.
	 */
	@Test
	public void openSwitchDecidesWhetherMusicPlaysAndResumes() {
		GameHarness.activity();
		// Every source reports 1000 ms length and no preparation delay, so players reach PREPARED
		// at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Keeps the newest MediaPlayer the code under test creates, so state() always looks at the
		// current track.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> last = player);
		MediaManager m = MediaManager.getInstance();
		m.setOpenBgState(true);

		m.playMedia(1);
		assertEquals(State.STARTED, state());
		m.pauseAllMedia();
		assertEquals(State.PAUSED, state());
		m.resumeMedia();
		assertEquals(State.STARTED, state());

		MediaPlayer first = last;
		m.setOpenBgState(false);
		m.pauseAllMedia();
		m.playMedia(4);
		// Playing a new track releases the player of the previous one.
		assertEquals(State.END, shadowOf(first).getState());
		assertEquals(State.PREPARED, state());
		m.resumeMedia();
		assertEquals(State.PREPARED, state());
		m.setOpenBgState(true);
		m.resumeMedia();
		assertEquals(State.STARTED, state());

		m.pauseAllMediaNoResume();
		m.resumeMedia();
		// After pauseAllMediaNoResume the player is released, so resume has nothing to restart.
		assertEquals(State.END, state());

		m.playMedia(7);
		MediaPlayer before = last;
		m.playMedia(99);
		// An unknown track creates no player.
		assertSame(before, last);
		// It still releases the track that was playing before it.
		assertEquals(State.END, state());
		m.resumeMedia();
		assertEquals(State.END, state());
	}
}
