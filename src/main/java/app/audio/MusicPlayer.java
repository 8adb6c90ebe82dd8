/*
 * Plays MIDI tracks through one static MMAPI Player shared by every instance. The constructor
 * stores the tables and loads track 0 without starting it. play stops the current player, loads a
 * track from /mid/ and starts it; prepare plays a fixed logo tune once. Failures are printed or
 * ignored.
 */
package app.audio;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {

	static Player player;
	static String[] trackNames;

	static int[] loopCounts;

	public MusicPlayer(String[] trackNames_, int[] loopCounts_) {
		trackNames = trackNames_;

		// Loop counts are copied, while track names keep the caller's array, so later edits to the
		// caller's counts array have no effect.
		loopCounts = new int[loopCounts_.length];
		for (int i = 0; i < loopCounts.length; i++) {
			loopCounts[i] = loopCounts_[i];
		}

		playTrack(0);

	}

	
	public static void playTrack(int trackId) {
		InputStream stream = MusicPlayer.class
				.getResourceAsStream("/mid/" + trackNames[trackId]);

		
		try {
			player = Manager.createPlayer(stream, "audio/midi");

			// Loading completes before setLoopCount, which MMAPI allows only while the player is
			// not started.
			player.realize();
			player.prefetch();

			player.setLoopCount(loopCounts[trackId]);

		} catch (Exception e) {

			e.printStackTrace();
			System.out.println("music");
		}

	}

	public void prepare() {

		MusicPlayer.stop();
		InputStream stream = this.getClass().getResourceAsStream("/logo/sound1.mid");

		try {
			player = Manager.createPlayer(stream, "audio/midi");

			player.realize();
			player.prefetch();

			player.setLoopCount(1);

		} catch (Exception e) {

			e.printStackTrace();
			System.out.println("music");
		}

		try {

			player.start();

		} catch (MediaException e) {
		} catch (Exception e) {
		}
	}
	
	

	public static void play(int trackId) {

		MusicPlayer.stop();
		playTrack(trackId);

		try {

			player.start();

		} catch (MediaException e) {
		} catch (Exception e) {
		}

	}

	
	public static final void stop() {
		try {

			// A null or already closed player throws here, and the exception is swallowed, so stop
			// can be called at any time.
			player.stop();
			player.deallocate();
			player.close();

		} catch (Exception e) {
		}
	}
	
	public final void closePlayer() {
		player.close();
	}

}
