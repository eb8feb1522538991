package javax.microedition.media;

import java.util.HashMap;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.galvoria.loong.LoongActivity;

/**
 * The game's sound: one background music track at a time (MediaPlayer) and short sound effects
 * (SoundPool), both by id, from the assets 240x320/music/<id>.wav and 240x320/sound/<id>.wav.
 * The open/closed switch (setOpenBgState, the sound button of the options) silences both; a track
 * asked for while it is closed waits for resumeMedia. A file that cannot be played leaves the
 * game silent.
 */
public class MediaManager {
	private static MediaManager instance;

	private MediaPlayer player;
	/** The current track is meant to play: it was asked for and has neither ended nor been stopped. */
	private boolean playing;
	private boolean open = true;

	private final SoundPool pool = new SoundPool.Builder().setMaxStreams(4).build();
	/** Sound id to pool sample. */
	private final HashMap<Integer, Integer> samples = new HashMap<Integer, Integer>();
	/** Samples still loading, with the loop count to play them with once loaded. */
	private final HashMap<Integer, Integer> waiting = new HashMap<Integer, Integer>();

	private MediaManager() {
		pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool p, int sample, int status) {
				synchronized (MediaManager.this) {
					Integer loop = waiting.remove(sample);
					if (status == 0 && loop != null && open) {
						p.play(sample, 1, 1, 1, loop, 1);
					}
				}
			}
		});
	}

	public static synchronized MediaManager getInstance() {
		if (instance == null) {
			instance = new MediaManager();
		}
		return instance;
	}

	private static AssetFileDescriptor asset(String path) throws Exception {
		return LoongActivity.instance.getAssets().openFd("240x320/" + path + ".wav");
	}

	/** Plays music id over and over in place of the current track. */
	public void playMedia(int id) {
		playMedia(id, true);
	}

	/** Plays music id in place of the current track, looping or once. */
	public synchronized void playMedia(int id, boolean loop) {
		stopMedia();
		try {
			AssetFileDescriptor fd = asset("music/" + id);
			player = new MediaPlayer();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			player.setLooping(loop);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					synchronized (MediaManager.this) {
						playing = false;
					}
				}
			});
			player.prepare();
		} catch (Exception e) {
			Log.w("MediaManager", "music " + id, e);
			stopMedia();
			return;
		}
		playing = true;
		if (open) {
			player.start();
		}
	}

	private void stopMedia() {
		if (player != null) {
			player.release();
			player = null;
		}
		playing = false;
	}

	/** Plays sound effect id, repeated loop more times (SoundPool's loop count). */
	public synchronized void playSound(int id, int loop) {
		if (!open) {
			return;
		}
		Integer sample = samples.get(id);
		if (sample == null) {
			try {
				AssetFileDescriptor fd = asset("sound/" + id);
				sample = pool.load(fd, 1);
				fd.close();
			} catch (Exception e) {
				Log.w("MediaManager", "sound " + id, e);
				return;
			}
			samples.put(id, sample);
			waiting.put(sample, loop);
		} else if (!waiting.containsKey(sample)) {
			pool.play(sample, 1, 1, 1, loop, 1);
		}
	}

	/** Pauses the music and the sounds; resumeMedia goes on with them. */
	public synchronized void pauseAllMedia() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
		pool.autoPause();
	}

	/** Stops the music for good (a new track follows): resumeMedia will not bring it back. */
	public synchronized void pauseAllMediaNoResume() {
		stopMedia();
		pool.autoPause();
	}

	/** Goes on with the music and sounds paused by pauseAllMedia, while the switch is open. */
	public synchronized void resumeMedia() {
		if (!open) {
			return;
		}
		if (playing && !player.isPlaying()) {
			player.start();
		}
		pool.autoResume();
	}

	/** The sound switch: closed, no music starts and no sound plays. */
	public synchronized void setOpenBgState(boolean open) {
		this.open = open;
	}
}
