/*
 * Drives the emulated game through its main menu and the settings, help, about, pause and connect
 * screens using key codes, then checks GameCanvas status, selection, painted text and music state.
 * The open helpers return to the menu, press down entry times and then a fire key, so each screen
 * test starts from a known cursor. music sets the sound flag and restarts playback on the game
 * thread, and assertBattleTrackPlays checks that a track is started and is one of three track
 * values. Most tests end back on the main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.audio.MusicPlayer;

/** Issue 2, jobs 1-5 (main menu, settings, help, about, pause) and issue 4, job 2 (connect). */
public class MenuTest {
	/**
	 * Opens the main menu entry at index entry using -5, the key these tests treat as fire.
	 */
	static void open(int entry) {
		open(entry, -5);
	}

	/**
	 * Going to the menu first leaves the cursor on entry 0, as the key test shows, so each down
	 * press (-2) selects the next entry; for example open(3) presses down three times and lands on
	 * help, status 5.
	 */
	static void open(int entry, int fire) {
		Game.toMenu();
		for (int i = 0; i < entry; i++) {
			Game.key(-2);
		}
		Game.key(fire);
	}

	/** Setup: sound on (a track playing) or off (none). */
	static void music(boolean on) {
		// Runs on the game thread and stops any track before playMusic, so what plays afterwards
		// depends on the new flag and not on the previous track.
		Game.run(() -> {
			GameCanvas.musicOn = on;
			MusicPlayer.stop();
			GameCanvas.gameCanvas.playMusic();
		});
	}

	static void assertBattleTrackPlays() {
		assertEquals(Player.STARTED, Game.musicState());
		long t = Game.track();
		assertTrue("track " + t, t == 192 || t == 288 || t == 384);
	}

	@Test
	public void mainMenuKeysMoveAndWrapAndFireOpensEachEntry() {
		Game.toMenu();
		// Pairs of key code and expected selection over six entries. 56, 54 and -4 move forward
		// one entry, and 50, 52 and -3 move back one. -1 from 0 wraps to 5 and -2 from 5 wraps to
		// 0. The last two pairs check the same wraps with the digit keys.
		int[][] moves = { { -1, 5 }, { -2, 0 }, { 56, 1 }, { 54, 2 }, { -4, 3 }, { 50, 2 }, { 52, 1 }, { -3, 0 }, { 52, 5 }, { 56, 0 } };
		for (int[] m : moves) {
			Game.key(m[0]);
			assertEquals("after key " + m[0], m[1], GameCanvas.p_select);
		}
		// Expected status for each entry index 0 to 5, with the key used to confirm it, so '5'
		// (53), the left soft key (-6) and -5 are each shown to open an entry; the selection back
		// at 0 shows one press acted only once.
		int[] opens = { 23, 73, 4, 5, 6, 70 }, fire = { 53, -6, -5, -5, -5, -5 };
		for (int i = 0; i < opens.length; i++) {
			open(i, fire[i]);
			Game.state(opens[i]);
			assertEquals("the choice fires once", 0, GameCanvas.p_select);
		}
		Game.toMenu();
	}

	@Test
	public void settingsFireTogglesSoundPlayingOrStoppingAndRightSoftKeyReturns() {
		Game.toMenu();
		// Starts with sound off so the first fire press turns it on and the label flips from the
		// off word to the on word.
		music(false);
		open(2);
		Game.state(4);
		assertTrue(Game.shown().contains("Âm thanh Tắt|"));
		// Fire turns sound on and starts a battle track; the digit 5 (53) then turns it off and
		// playback is no longer started.
		Game.key(-5);
		assertTrue(GameCanvas.musicOn);
		assertTrue(Game.shown().contains("Âm thanh Bật|"));
		assertBattleTrackPlays();
		Game.key(53);
		assertFalse(GameCanvas.musicOn);
		assertTrue(Game.shown().contains("Âm thanh Tắt|"));
		assertNotEquals(Player.STARTED, Game.musicState());
		Game.key(-7);
		Game.state(2);
	}

	@Test
	public void helpFireStepsPagesAndWrapsRightSoftKeyReturns() {
		open(3);
		Game.state(5);
		for (int page = 1; page <= 6; page++) {
			String shown = Game.shown();
			// Expected page label for each view: the sixth view is (6 - 1) % 5 + 1 = 1, so fire on
			// page 5 wraps to page 1.
			assertTrue(shown, shown.contains(" " + ((page - 1) % 5 + 1) + "/5 "));
			Game.key(-5);
		}
		Game.key(-7);
		Game.state(2);
	}

	@Test
	public void aboutShowsTheTextRightSoftKeyReturns() {
		open(4);
		Game.state(6);
		String shown = Game.shown();
		assertTrue(shown, shown.contains("Phiên bản: 1.0|") && shown.contains("Trở về |"));
		Game.key(-7);
		Game.state(2);
	}

	/** As MicroEmulator does when its window is minimised (pauseApp) and restored (startApp). */
	@Test
	public void hostPauseShowsPausedStopsMusicAnyKeyResumesTheScreenLeft() throws Exception {
		open(3);
		music(true);
		Game.state(5);
		Game.frames(1); // help learns its page count when first painted
		// Two fire presses move help to page 3, the page checked again after resuming.
		Game.key(-5, -5);
		// A host pause switches to status 50, paints the paused text and leaves the music not
		// started.
		MIDletBridge.getMIDletAccess().pauseApp();
		Game.sync();
		assertEquals(50, GameCanvas.gameStatus);
		String shown = Game.shown();
		assertTrue(shown, shown.contains("Tạm dừng|"));
		assertNotEquals(Player.STARTED, Game.musicState());
		// A pause while already paused, followed by a host resume, still leaves status 50; only a
		// key leaves the pause, returning to help (5) on the same page with a battle track playing
		// again.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		Game.sync();
		assertEquals("a second hide keeps the state left", 50, GameCanvas.gameStatus);
		Game.key(-5);
		assertEquals(5, GameCanvas.gameStatus);
		shown = Game.shown();
		assertTrue("same page, the key only resumes: " + shown, shown.contains(" 3/5 "));
		assertBattleTrackPlays();
		// Second case, paused from the main menu with sound off: after the key and three frames
		// the menu (2) is back and no track starts.
		Game.toMenu();
		music(false);
		MIDletBridge.getMIDletAccess().pauseApp();
		Game.key(-5);
		Game.frames(3);
		assertEquals(2, GameCanvas.gameStatus);
		assertNotEquals("music off stays off", Player.STARTED, Game.musicState());
	}

	@Test
	public void connectSaysWhatItsKeysDoRightSoftKeyReturns() {
		open(1);
		Game.state(73);
		String shown = Game.shown();
		assertTrue(shown, shown.contains("Phím trái: Mở cổng game và thoát|") && shown.contains("Phím phải: Về menu chính|"));
		// Fire is not one of this screen's keys, so two frames later the status is still 73.
		Game.key(-5);
		Game.frames(2);
		assertEquals("fire is not one of its keys", 73, GameCanvas.gameStatus);
		Game.key(-7);
		Game.state(2);
	}
}
