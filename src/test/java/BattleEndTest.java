import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.audio.ResourceLoader;

/** Issue 7 jobs 6, 7, 8 and issue 4 job 4: a stage from the map to its end, its menu, pause and music. */
public class BattleEndTest {
	static GameScreen gs() {
		return GameCanvas.gameScreen;
	}

	/** Slots of image img at priority pri that the last Game.shown() queued. */
	private static Vector<Integer> drawn(int img, int pri) {
		Vector<Integer> v = new Vector<Integer>();
		for (int i = 0; i < ResourceLoader.capacity; i++) {
			if (ResourceLoader.imageIndex[i] == img && ResourceLoader.drawType[i] == 5 && (pri < 0 || ResourceLoader.priLevel[i] == pri)) {
				v.addElement(i);
			}
		}
		return v;
	}

	/**
	 * The base (first enemy, kind 36) dies only of a hit: one that takes all its health, with no
	 * experience for the hero (a level-up dialog would hold the field).
	 */
	private static void killBase() {
		Game.run(() -> {
			Actor base = (Actor) gs().enemies.elementAt(0);
			assertEquals(36, base.type);
			base.invulnTimer = 0;
			base.bonus = 0;
			base.applyHit(base.health, 0, false);
		});
	}

	/** The banner shown once phase p is up: image img at the banner's priority. */
	private static void banner(int p, int img) {
		Game.until("phase " + p, () -> gs().phase == p);
		Game.shown();
		assertFalse("banner of phase " + p, drawn(img, 500).isEmpty());
	}

	/** Won stage: banner, results with time, reward and stars, then the map with the next stage. */
	private static void win(int stars) {
		int s = GameScreen.stage, best = StoryController.stageStars[1][s];
		GameMIDlet.frameDelay = 10;
		Game.until("a wave", () -> gs().enemies.size() > 1);
		killBase();
		banner(1, 103);
		assertEquals("the field is cleared by the game's frames", 0, gs().enemies.size());
		assertEquals(Player.STARTED, Game.musicState());
		assertEquals("win.mid", 480, Game.track());
		Game.until("results", () -> gs().phase == 3);
		Game.shown();
		assertFalse(drawn(52, 500).isEmpty());
		StringBuffer digits = new StringBuffer();
		for (int i : drawn(76, 500)) {
			digits.append(ResourceLoader.srcX[i] / 7);
		}
		int t = GameScreen.frameCount;
		assertEquals("time and reward", String.format("%02d%02d%06d", t / 600, t / 10 % 60, 2000 + 100 * s), digits.toString());
		int dots = 0;
		for (int i : drawn(70, 500)) {
			dots += ResourceLoader.srcY[i] == 155 ? 1 : 0;
		}
		assertEquals(stars, dots);
		int gold = StoryController.gold;
		Game.state(15);
		Game.until("map", () -> GameCanvas.gameStatus == 23 && StoryController.screenId == 9);
		assertEquals(s + 1, GameScreen.stage);
		assertEquals(1, StoryController.unlocked[1][s + 1]);
		assertEquals("the reward", gold + 2000 + 100 * s, StoryController.gold);
		assertEquals("the best stars are kept", Math.max(best, stars + 1), StoryController.stageStars[1][s]);
	}

	@Test
	public void wonStageShowsResultsPaysAndOpensTheNextWithWinMusic() {
		try {
			Game.toMenu();
			Game.run(() -> GameCanvas.musicOn = true);
			Game.battle(1);
			assertEquals("a battle track plays", Player.STARTED, Game.musicState());
			long track = Game.track();
			assertTrue("one of the first three: " + track, track == 192 || track == 288 || track == 384);
			win(3);
			// the same stage won again slowly: fewer stars shown, the better earlier ones kept
			Game.play(1);
			Game.run(() -> GameScreen.frameCount = 6000);
			win(1);
		} finally {
			GameMIDlet.frameDelay = 70;
		}
	}

	/** Lost stage: grey slow frames while the hero dies, the lose banner, then the retry prompt. */
	private static void lose(boolean music) {
		Game.until("dying", () -> GameScreen.hero.dying);
		assertEquals(500, GameMIDlet.frameDelay);
		assertTrue(GameCanvas.gameCanvas.miniMapMode);
		GameMIDlet.frameDelay = 10;
		banner(2, 48);
		if (music) {
			assertEquals(Player.STARTED, Game.musicState());
			assertEquals("lose.mid", 576, Game.track());
		} else {
			assertNotEquals(Player.STARTED, Game.musicState());
		}
		Game.state(20);
	}

	/** The retry prompt's arrow: on the yes line (y 80) or the no line (y 100). */
	private static int arrowY() {
		Game.shown();
		return ResourceLoader.posY[drawn(66, 10).firstElement()] - ResourceLoader.extraHeight;
	}

	@Test
	public void lostStageOffersRetryToTheMapOrTheMainMenuWithLoseMusic() {
		try {
			Game.toMenu();
			Game.run(() -> GameCanvas.musicOn = true);
			Game.battle(1);
			Game.run(() -> GameScreen.hero.health = 0);
			lose(true);
			assertEquals(80, arrowY());
			Game.key(-5);
			assertEquals("yes: the map", 23, GameCanvas.gameStatus);
			assertEquals(9, StoryController.screenId);

			// music off in the settings: nothing plays; an enemy through the left edge loses the stage
			Game.toMenu();
			Game.key(56, 56, -5);
			Game.state(4);
			Game.key(-5);
			assertFalse(GameCanvas.musicOn);
			Game.key(-7);
			Game.state(2);
			Game.battle(1);
			assertNotEquals(Player.STARTED, Game.musicState());
			Game.run(() -> {
				Actor a = new Actor((byte) 20);
				a.posX = -11;
				gs().enemies.addElement(a);
			});
			lose(false);
			Game.key(56);
			assertEquals(100, arrowY());
			Game.key(-5);
			assertEquals("no: the main menu", 2, GameCanvas.gameStatus);
		} finally {
			GameMIDlet.frameDelay = 70;
		}
	}

	/** Key k in the current screen, then state s after a frame (as a player presses keys). */
	private static void press(int k, int s) {
		Game.key(k);
		assertEquals(s, GameCanvas.gameStatus);
		Game.frames(1);
	}

	@Test
	public void battleMenuOpensItsEntriesAndTheUpgrades() {
		Game.battle(1);
		Game.host().keyPressed(54);
		Game.until("camera scrolled", () -> ResourceLoader.viewX >= 160);
		Game.host().keyReleased(54);
		press(-6, 3);
		Game.shown();
		Vector<Integer> menu = drawn(62, -1);
		assertEquals("frame halves and five entries", 7, menu.size());
		for (int i : menu) {
			int x = ResourceLoader.posX[i] - ResourceLoader.viewX, y = ResourceLoader.posY[i] - ResourceLoader.viewY;
			assertTrue("in view: " + x + "," + y, x >= 0 && x <= 320 && y >= 0 && y <= 240);
		}
		int[] moves = { 56, 1, 50, 0, 50, 4, 56, 0 };
		for (int i = 0; i < moves.length; i += 2) {
			Game.key(moves[i]);
			assertEquals(moves[i + 1], GameCanvas.p_select);
		}
		press(-5, 7);
		press(-6, 3);
		Game.key(56);
		press(-5, 5);
		assertTrue("help", Game.shown().contains("1/5"));
		press(-7, 3);
		Game.key(56, 56);
		press(-5, 6);
		assertTrue("about", Game.shown().contains("Phiên bản: 1.0"));
		press(-7, 3);
		Game.key(56, 56, 56);
		press(-5, 4);
		press(-7, 3);
		Game.key(50);
		press(-5, 44);
		press(-5, 44);
		press(-7, 3);
		press(-7, 7);
		press(-7, 23);
		assertEquals("upgrades", 10, StoryController.screenId);
		press(-7, 7);
		press(-6, 3);
		Game.key(50);
		press(-5, 44);
		press(-6, 2);
	}

	@Test
	public void hiddenBattleResumesWhereItWas() throws Exception {
		Game.battle(1);
		Game.until("enemies", () -> gs().enemies.size() > 1);
		MIDletBridge.getMIDletAccess().pauseApp();
		Game.state(50);
		Game.frames(1);
		int fc = GameScreen.frameCount, x = GameScreen.hero.posX;
		Object[] enemies = gs().enemies.toArray();
		int[] ex = new int[enemies.length];
		for (int i = 0; i < ex.length; i++) {
			ex[i] = ((Actor) enemies[i]).posX;
		}
		assertTrue(Game.shown().contains("Tạm dừng"));
		MIDletBridge.getMIDletAccess().startApp();
		Game.frames(10);
		assertEquals("still paused until a key", 50, GameCanvas.gameStatus);
		assertEquals(fc, GameScreen.frameCount);
		assertArrayEquals(enemies, gs().enemies.toArray());
		for (int i = 0; i < ex.length; i++) {
			assertEquals(ex[i], ((Actor) enemies[i]).posX);
		}
		Game.key(49);
		assertEquals(7, GameCanvas.gameStatus);
		assertEquals(x, GameScreen.hero.posX);
		int now = GameScreen.frameCount;
		assertTrue("counts on from " + fc + ": " + now, now >= fc && now < fc + 3);
		Game.frames(3);
		assertTrue(GameScreen.frameCount > now);
	}
}
