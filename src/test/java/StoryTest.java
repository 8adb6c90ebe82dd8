/*
 * Plays story mode through StoryController and GameScreen: a new game resetting progress, moving
 * on and tapping the stage map, buying unit levels, skills and bonuses with gold, going from a
 * battle to upgrades and back, paying gold, experience and win rewards, opening the next world, a
 * level-up story dialog and the closing credits. Tests seed controller and screen statics inside
 * Game.run, drive keys and pointer taps, and read the statics back. Those that lower
 * GameMIDlet.frameDelay to 10 for a battle restore 70 in a finally block, and each test ends on
 * the main menu.
 */
import static org.junit.Assert.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import app.audio.ResourceLoader;

/** Issue 6: new game, stage map, upgrades, gold and results, story dialogs, credits. */
public class StoryTest {
	/**
	 * The story controller is the object the canvas holds as its menu controller.
	 */
	static StoryController sc() {
		return GameCanvas.menuController;
	}

	/**
	 * Collects the texts the controller paints for its current screen into one string for the
	 * tests to search.
	 */
	static String mapTexts() {
		return Game.texts(() -> sc().paint(Game.g()));
	}

	/** From the map (cursor on 0): stage s opened and played, at battle speed. */
	static void battle(int s) {
		// Fast frame delay for the battle; callers put 70 back afterwards.
		GameMIDlet.frameDelay = 10;
		Game.play(s);
	}

	/**
	 * Presses and releases at (x, y) on the game screen, shifted by the extra width and height the
	 * loader places around it, then waits for the game thread. (10, 225) and (310, 225) are the
	 * lower corners the tests tap in place of the soft keys.
	 */
	static void tap(int x, int y) {
		Game.host().pointerPressed(ResourceLoader.extraWidth + x, ResourceLoader.extraHeight + y);
		Game.host().pointerReleased(ResourceLoader.extraWidth + x, ResourceLoader.extraHeight + y);
		Game.sync();
	}

	/**
	 * Moves the upgrade cursor with up (-1) until the row is r, then with left (-3) until the
	 * column is c, reading the controller's statics after each key.
	 */
	static void upgradeRow(int r, int c) {
		while (StoryController.row != r) {
			Game.key(-1);
		}
		while (StoryController.col != c) {
			Game.key(-3);
		}
	}

	static int shownPrice() {
		// Takes the first price in the painted text; the assertion fails the test when the current
		// cell shows no price.
		Matcher m = Pattern.compile("Giá (\\d+) vàng").matcher(mapTexts());
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void newGameStartsOverThenIntroThenMap() {
		Game.toMenu();
		// Seeds progress that a new game has to wipe: extra unlocked stages, stars, gold, unit
		// levels and skills.
		Game.run(() -> {
			StoryController.unlocked[2][3] = StoryController.unlocked[0][1] = 1;
			StoryController.stageStars[1][0] = 4;
			StoryController.gold = 999;
			StoryController.unitLevels[0] = 5;
			StoryController.unitLevels[3] = 2;
			StoryController.skillIds[2] = 12;
			StoryController.skillIds[4] = 10;
		});
		// With the cursor on entry 0, fire starts a new game; the test waits for status 23 with
		// the intro screen 11.
		Game.key(-5);
		Game.until("intro", () -> GameCanvas.gameStatus == 23 && StoryController.screenId == 11);
		assertEquals(1, StoryController.unlocked[0][0]);
		assertEquals(1, StoryController.unlocked[1][0]);
		assertEquals(0, StoryController.unlocked[2][3] + StoryController.unlocked[0][1] + StoryController.unlocked[1][1]);
		assertEquals(0, StoryController.stars());
		assertEquals(0, StoryController.gold);
		// After the reset only unit 0 is at level 1, and skill slots 2 to 4 hold 8, -1 and -1.
		assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0, 0, 0, 0 }, StoryController.unitLevels);
		assertArrayEquals(new int[] { 8, -1, -1 }, new int[] { StoryController.skillIds[2], StoryController.skillIds[3], StoryController.skillIds[4] });
		assertTrue(mapTexts().replace("|", "").contains(GameCanvas.gameCanvas.dialogLines[12][0]));
		// One press of 8 (56) per intro line: before each press the intro is still screen 11, and
		// the last press opens the map, screen 9.
		for (int i = GameCanvas.gameCanvas.dialogLines[12].length; i > 0; i--) {
			assertEquals("intro until its last entry", 11, StoryController.screenId);
			Game.key(56);
		}
		assertEquals(9, StoryController.screenId);
		assertEquals(23, GameCanvas.gameStatus);
		Game.toMenu();
	}

	@Test
	public void mapMovesShowsProgressRefusesLockedAndPlays() {
		Game.toMap();
		Game.run(() -> {
			StoryController.gold = 123;
			StoryController.stageStars[1][0] = 4;
		});
		// The map cursor moves 1 sideways and 6 up or down: right then down goes 0 to 1 to 7, up
		// then left returns to 0, and four downs reach 24, the first stage of the next, locked
		// world.
		Game.key(-4, -2);
		assertEquals(7, StoryController.mapSel);
		Game.key(-1, -3);
		assertEquals(0, StoryController.mapSel);
		String t = mapTexts();
		// Stage 0 stored with 4 stars shows a star total of 3.
		assertTrue(t, t.contains("Sao: 3|") && t.contains("Vàng: 123|") && t.contains("Thế giới 1 >"));
		Game.key(-2, -2, -2, -2);
		assertEquals(24, StoryController.mapSel);
		assertTrue(mapTexts().contains("Thế giới 2 (khóa)"));
		// Fire on the locked stage shows status 40, then the map returns with the stage still 0.
		Game.key(-5);
		assertEquals("locked stage refused", 40, GameCanvas.gameStatus);
		Game.until("back on the map", () -> GameCanvas.gameStatus == 23);
		assertEquals(9, StoryController.screenId);
		assertEquals(0, GameScreen.stage);
		// The left soft key opens upgrades (screen 10) and the right soft key returns to the map.
		Game.key(-6);
		assertEquals(10, StoryController.screenId);
		Game.key(-7);
		assertEquals(9, StoryController.screenId);
		Game.key(-1, -1, -1, -1);
		assertEquals(0, StoryController.mapSel);
		// The finally block restores the frame delay even when the battle fails, so later tests
		// run at the normal pace.
		try {
			battle(1);
		} finally {
			GameMIDlet.frameDelay = 70;
		}
		Game.toMenu();
		Game.toMap();
		Game.key(-7);
		assertEquals("right soft key: main menu", 2, GameCanvas.gameStatus);
	}

	@Test
	public void tapsActAsKeysOnTheMap() {
		Game.toMap();
		// Unlocks stage 7 so that tapping it can start it.
		Game.run(() -> StoryController.unlocked[1][7] = 1);
		tap(10, 225);
		assertEquals("left corner: upgrades", 10, StoryController.screenId);
		tap(310, 225);
		assertEquals("right corner: back to the map", 9, StoryController.screenId);
		// A first tap on a stage only moves the cursor to it; a second tap on the selected stage
		// plays it.
		tap(100, 100);
		assertEquals("a tap selects stage 7", 7, StoryController.mapSel);
		assertEquals(23, GameCanvas.gameStatus);
		try {
			GameMIDlet.frameDelay = 10;
			tap(100, 100);
			assertEquals(7, GameScreen.stage);
			assertEquals("a tap on the selected stage plays it", 1, GameCanvas.gameStatus);
			Game.state(7);
		} finally {
			GameMIDlet.frameDelay = 70;
		}
		Game.toMenu();
		Game.toMap();
		tap(310, 225);
		assertEquals(2, GameCanvas.gameStatus);
	}

	@Test
	public void upgradesBuyLevelsSetSkillsAndBonus() {
		Game.toMap();
		// Enough gold for several purchases; the left soft key opens the upgrade screen.
		Game.run(() -> StoryController.gold = 5000);
		Game.key(-6);
		upgradeRow(0, 0);
		// The price is read before buying, so the new gold is 5000 minus it and unit 0 reaches
		// level 2.
		int price = shownPrice();
		Game.key(-5);
		assertEquals(5000 - price, StoryController.gold);
		assertEquals(2, StoryController.unitLevels[0]);
		assertTrue("the price grows with the level", shownPrice() > price);
		// Two rights move to unit 2, still at level 0. With one gold short of its price, fire
		// shows status 40 and changes neither gold nor level.
		Game.key(-4, -4);
		int price2 = shownPrice();
		Game.run(() -> StoryController.gold = price2 - 1);
		Game.key(-5);
		assertEquals("short of gold", 40, GameCanvas.gameStatus);
		Game.until("back", () -> GameCanvas.gameStatus == 23);
		assertEquals(10, StoryController.screenId);
		assertEquals(price2 - 1, StoryController.gold);
		assertEquals(0, StoryController.unitLevels[2]);
		// The exact price buys the unit at level 1 and leaves 0 gold.
		Game.run(() -> StoryController.gold = price2);
		Game.key(-5);
		assertEquals("a new unit", 1, StoryController.unitLevels[2]);
		assertEquals(0, StoryController.gold);
		// The next rows are skill slots 2, 3 and 4: left on slot 2 gives -1 and two rights then
		// give 9, fire on slot 3 gives 8, and left on slot 4 gives 13.
		Game.key(-2, -3);
		assertEquals(-1, StoryController.skillIds[2]);
		Game.key(-4, -4);
		assertEquals(9, StoryController.skillIds[2]);
		Game.key(-2, -5);
		assertEquals(8, StoryController.skillIds[3]);
		Game.key(-2, -3);
		assertEquals(13, StoryController.skillIds[4]);
		// On the last row, five rights step the bonus kind through 0, 1, 3, 4 and then -1, passing
		// over 2.
		Game.key(-2);
		int[] kinds = new int[5];
		for (int i = 0; i < 5; i++) {
			Game.key(-4);
			kinds[i] = StoryController.bonusKind;
		}
		assertArrayEquals(new int[] { 0, 1, 3, 4, -1 }, kinds);
		Game.key(-7);
		assertEquals(9, StoryController.screenId);
		assertEquals(23, GameCanvas.gameStatus);
		Game.toMenu();
	}

	@Test
	public void upgradesFromBattleReturnToItAndApply() {
		Game.toMap();
		try {
			battle(1);
			Game.run(() -> StoryController.gold = 5000);
			// The right soft key in battle opens upgrades as status 23, screen 10, and the right
			// soft key there returns to battle status 7.
			Game.key(-7);
			assertEquals(23, GameCanvas.gameStatus);
			assertEquals(10, StoryController.screenId);
			upgradeRow(0, 0);
			Game.key(-5);
			assertEquals(2, StoryController.unitLevels[0]);
			Game.key(-7);
			assertEquals("back to the battle", 7, GameCanvas.gameStatus);
			// Key 56 and then left presses bring the hero's cursor to slot 0; full mana and a zero
			// cooldown let fire summon a unit there.
			Game.key(56);
			while (GameScreen.hero.cursorIndex != 0) {
				Game.key(-3);
			}
			int n = GameCanvas.gameScreen.units.size();
			Game.run(() -> {
				GameScreen.hero.mana = GameScreen.hero.maxMana;
				GameScreen.cooldowns[0] = 0;
			});
			Game.key(-5);
			// The summoned unit is last in the list and has the level 2 attack and health from the
			// controller's formulas, both above level 1.
			assertEquals(n + 1, GameCanvas.gameScreen.units.size());
			Actor u = (Actor)GameCanvas.gameScreen.units.lastElement();
			assertEquals(sc().computeAttackPower(0, 2), u.damage);
			assertEquals(sc().computeMaxHealth(0, 2), u.maxHp);
			assertTrue(u.damage > sc().computeAttackPower(0, 1) && u.maxHp > sc().computeMaxHealth(0, 1));
			Game.key(50);
		} finally {
			GameMIDlet.frameDelay = 70;
		}
		Game.toMenu();
	}

	@Test
	public void killsPayGoldWinsPayRewardAndOpenTheNextWorld() {
		Game.toMap();
		try {
			battle(23);
			final int[] g = new int[2];
			// Seeds bonuses of +100 percent gold and +50 percent experience with bonus kind 3; the
			// huge xpToNext keeps the kill from levelling the hero.
			Game.run(() -> {
				StoryController.bonusKind = 3;
				StoryController.stageStars[1][23] = 3;
				GameScreen.hero.bonus = 0;
				GameScreen.hero.xpToNext = 1 << 20;
				// gold and experience bonuses of 100 and 50 percent
				sc().bonus[2] = 100;
				sc().bonus[4] = 50;
				// A one-health enemy worth 10 experience is killed by a hit of 50, and 10 with +50
				// percent gives the asserted 15.
				Actor e = new Actor((byte)20);
				GameCanvas.gameScreen.enemies.addElement(e);
				e.health = 1;
				e.bonus = 10;
				g[0] = StoryController.gold;
				// stage 100 for this kill only: its gold, 105..120, then differs from its gold with the 20% bonus
				GameScreen.stage = 100;
				e.applyHit(50, 0, false);
				GameScreen.stage = 23;
				g[1] = StoryController.gold - g[0];
				GameCanvas.gameScreen.enemies.removeAllElements();
			});
			assertTrue("kill gold with the gold bonuses: " + g[1], g[1] > 230 && g[1] <= 270);
			assertEquals("experience with its bonus", 15, GameScreen.hero.bonus);
			int gold = StoryController.gold;
			// Status 15 wins stage 23: the reward is 2000 + 100 * 23 = 4300 gold, the stored stars
			// for the stage become 4, and the map opens on 24, which is now open while 25 stays
			// closed.
			Game.state(15);
			assertEquals(gold + 2000 + 100 * 23, StoryController.gold);
			assertEquals("best stars kept", 4, StoryController.stageStars[1][23]);
			Game.until("map", () -> GameCanvas.gameStatus == 23);
			assertEquals(9, StoryController.screenId);
			assertEquals(24, StoryController.mapSel);
			assertEquals(1, StoryController.unlocked[2][0]);
			assertEquals(1, StoryController.unlocked[0][1]);
			assertTrue(StoryController.open(24));
			assertFalse(StoryController.open(25));
		} finally {
			GameMIDlet.frameDelay = 70;
		}
		Game.toMenu();
	}

	@Test
	public void levelUpOpensStoryFourWhichScrollsSkipsAndResumes() {
		Game.toMap();
		// Story 4 has more than one line only once the dialogs are loaded.
		assertTrue("loadStory loaded the dialogs", GameCanvas.gameCanvas.dialogLines[4].length > 1);
		try {
			battle(1);
			Game.run(() -> {
				Actor e = new Actor((byte)20);
				GameCanvas.gameScreen.enemies.addElement(e);
				e.health = 1;
				// Experience is one short of the next level, so this kill raises the hero to level
				// 2; story 4 then opens as status 10 with the hero frozen.
				GameScreen.hero.bonus = GameScreen.hero.xpToNext - 1;
				e.applyHit(50, 0, false);
			});
			assertEquals(2, GameScreen.hero.level);
			GameMIDlet.frameDelay = 70;
			Game.state(10);
			assertEquals(4, GameCanvas.storyIndex);
			assertTrue(GameScreen.hero.frozen);
			// The scroll position is taken as pointer * 100 + offset and compared before and after
			// each key.
			int at = GameCanvas.dialogPointer * 100 + GameCanvas.lineOffset;
			Game.key(-5);
			Game.frames(6);
			int at2 = GameCanvas.dialogPointer * 100 + GameCanvas.lineOffset;
			assertTrue("fire scrolls", at2 > at);
			Game.key(-2);
			Game.frames(6);
			assertTrue("down scrolls", GameCanvas.dialogPointer * 100 + GameCanvas.lineOffset > at2);
			assertEquals(10, GameCanvas.gameStatus);
			// The digit 0 (48) skips the rest: battle status 7 resumes and the hero is no longer
			// frozen.
			Game.key(48);
			assertEquals("0 skips", 7, GameCanvas.gameStatus);
			assertFalse(GameScreen.hero.frozen);
		} finally {
			GameMIDlet.frameDelay = 70;
		}
		Game.toMenu();
	}

	@Test
	public void lastStageWonRunsCreditsThenMap() {
		Game.toMap();
		try {
			// Stage 119 with a living hero; winning it (status 15) leads to the credits, status
			// 18.
			Game.run(() -> {
				GameScreen.stage = 119;
				GameScreen.hero.health = 100;
				GameCanvas.changeStatus((byte)15);
			});
			Game.state(18);
			GameMIDlet.frameDelay = 10;
			// Fifty fast frames do not finish the credits; afterwards the map opens with both the
			// cursor and the stage on 119.
			Game.frames(50);
			assertEquals("credits still rolling", 18, GameCanvas.gameStatus);
			Game.until("map", () -> GameCanvas.gameStatus == 23);
			assertEquals(9, StoryController.screenId);
			assertEquals(119, StoryController.mapSel);
			assertEquals(119, GameScreen.stage);
		} finally {
			GameMIDlet.frameDelay = 70;
		}
		Game.toMenu();
	}
}
