/*
 * Drives the running game through the Game helper to check a stage's start, the hero's walking and
 * skill casting, unit buying, enemy waves and the base's fall, the HUD's draw entries, and a unit
 * fighting an enemy. Each test reaches play by keys, then mixes real frames (Game.frames,
 * Game.until) with edits made on the game's event thread through Game.run, so state never changes
 * mid-frame. queued turns what one paint call adds to ResourceLoader's draw queue into strings and
 * then rewinds the queue. Several tests lower GameMIDlet.frameDelay to reach later frames sooner.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import app.audio.ResourceLoader;

/** Issue 7, jobs 1-5 (a stage from the map: start, hero, units, enemies, HUD) and issue 5 (a unit and an enemy fight). */
public class BattleTest {
	@After
	public void normalSpeed() {
		// Puts back the usual delay after tests that lower it to 10; otherwise the next test would
		// run at the faster pace.
		GameMIDlet.frameDelay = 70;
	}

	/**
	 * Presses without releasing, lets the game take the press, then waits, so held-key behaviour
	 * such as walking can be seen; release must follow or the key stays down.
	 */
	private static void hold(int key, int frames) {
		Game.host().keyPressed(key);
		Game.sync();
		Game.frames(frames);
	}

	private static void release(int key) {
		Game.host().keyReleased(key);
		Game.sync();
	}

	/**
	 * What one call queues for drawing, view-relative: "iIMG:x,y,srcX,srcY,srcW,srcH" for image
	 * regions, "bCOLOR:x,y" for boxes, "tTEXT" for texts; the entries are then dropped.
	 */
	private static List<String> queued(Runnable paint) {
		List<String> out = new ArrayList<>();
		Game.run(() -> {
			// Remembers the queue's length and write slot so the entries paint adds can be read
			// and then discarded.
			int from = ResourceLoader.drawCount, slot = ResourceLoader.writeIndex;
			paint.run();
			for (int i = from; i < ResourceLoader.drawCount; i++) {
				int e = ResourceLoader.drawOrder[i], t = ResourceLoader.drawType[e];
				// Positions are stored in world coordinates; subtracting the view origin gives the
				// view-relative place the expected strings use.
				String p = (ResourceLoader.posX[e] - ResourceLoader.viewX) + "," + (ResourceLoader.posY[e] - ResourceLoader.viewY);
				out.add(t == 4 ? "t" + ResourceLoader.texts[e] : t == 1 ? "b" + ResourceLoader.color[e] + ":" + p
						: "i" + ResourceLoader.imageIndex[e] + ":" + p + "," + ResourceLoader.srcX[e] + "," + ResourceLoader.srcY[e] + ","
								+ ResourceLoader.srcWidth[e] + "," + ResourceLoader.srcHeight[e]);
			}
			// Rewinding both counters drops the captured entries, so they are not drawn in the
			// game's own frame.
			ResourceLoader.drawCount = from;
			ResourceLoader.writeIndex = slot;
		});
		return out;
	}

	private static boolean has(List<String> q, String prefix) {
		for (String s : q) {
			if (s.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void stageStartsWithTipAndLoadingThenCountdownThenPlayWithTheTutorialOnTheFirstStage() {
		Game.toMap();
		GameScreen gs = GameCanvas.gameScreen;
		Actor hero = GameScreen.hero;
		// Sets tutorial state as on a first start and plants the hero, moved and at 1 health, in
		// every list, so the checks after loading show that the lists are rebuilt and the hero
		// reset.
		Game.run(() -> {
			// as at the game's first start; and leftovers that loading must clear
			gs.tutorialActive = true;
			gs.tutorialIndex = 0;
			Vector old = new Vector();
			old.addElement(hero);
			// All three fields share one Vector here, so the later check that units and enemies
			// differ shows that loading made new lists.
			gs.enemies = gs.units = GameScreen.projectiles = old;
			hero.posX = 500;
			hero.health = 1;
		});
		// Fire on the map starts the stage; status 1 is loading.
		Game.key(-5);
		assertEquals(1, GameCanvas.gameStatus);
		// Waits a few ticks so the loading bar has a nonzero width.
		Game.until("loading", () -> GameCanvas.tick >= 3);
		int[] t = { 0 };
		List<String> q = queued(() -> {
			t[0] = GameCanvas.tick;
			GameCanvas.gameCanvas.paintTutorial(Game.g());
		});
		// The tip must appear wrapped as splitText breaks it at width 10, and the capture must
		// happen before tick 20.
		assertTrue(q.toString(), t[0] < 20 && q.containsAll(toTexts(GameCanvas.splitText(GameCanvas.explainSkill[GameCanvas.tipIndex], 10))));
		// The loading bar on image 47 grows with the tick: its source width is 151 * tick / 20, so
		// tick 10 gives 75 pixels.
		assertTrue(q.toString(), has(q, "i47:") && q.toString().contains(",0,44," + 151 * t[0] / 20 + ",44"));
		// State 14 is the countdown; by then loading has left only the base, kind 36, on the
		// field.
		Game.state(14);
		assertEquals("one base, nothing else", 1, gs.enemies.size());
		assertEquals(36, ((Actor) gs.enemies.elementAt(0)).type);
		assertTrue(gs.units.isEmpty() && GameScreen.projectiles.isEmpty() && gs.units != gs.enemies);
		assertTrue(hero.posX == 10 && hero.health == hero.maxHp && hero.action == 9);
		// Max hp is 100 plus 30 per level, raised by a percentage bonus: at level 2 with a bonus
		// of 10, 160 becomes 160 + 16 = 176.
		int hp = 100 + 30 * hero.level;
		assertEquals("the hp bonus is a percentage", hp + hp * GameCanvas.menuController.getBonus(5) / 100, hero.maxHp);
		Game.state(7);

		assertTrue(gs.tutorialActive);
		assertTrue("the icon shows", has(queued(() -> gs.drawTutorialIcon(ResourceLoader.viewX, ResourceLoader.viewY)), "i41:"));
		// Key 54 walks right in play; during the tutorial the hero's next action stays idle (9).
		Game.key(54);
		assertEquals("keys only step the tutorial", 9, hero.nextAction);
		GameMIDlet.frameDelay = 10;
		// Frame 61 is when the first wave would come.
		Game.until("first wave time", () -> GameScreen.frameCount > 61);
		assertEquals("no waves during the tutorial", 1, gs.enemies.size());
		// Two fire presses 5 frames apart advance the tutorial by one step only.
		Game.key(-5);
		Game.frames(5);
		Game.key(-5);
		assertEquals("presses within 10 frames count once", 1, gs.tutorialIndex);
		// Four more presses, 12 frames apart, each take a step; after them the tutorial is over.
		for (int i = 0; i < 4; i++) {
			assertTrue(gs.tutorialActive);
			Game.frames(12);
			Game.key(-5);
		}
		assertFalse(gs.tutorialActive);
		assertFalse(has(queued(() -> gs.drawTutorialIcon(ResourceLoader.viewX, ResourceLoader.viewY)), "i41:"));
		Game.until("a wave", () -> gs.enemies.size() > 1);
	}

	private static List<String> toTexts(Vector v) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < v.size(); i++) {
			l.add("t" + v.elementAt(i));
		}
		return l;
	}

	@Test
	public void heroWalksWithinTheFieldAndCastsItsSkillWhenEnergyCoversIt() {
		GameScreen gs = Game.battle(1);
		Actor hero = GameScreen.hero;
		// Holding 54 walks right; action 21 is walking.
		hold(54, 8);
		assertEquals(21, hero.action);
		release(54);
		int x = hero.posX;
		assertTrue(x > 40);
		Game.frames(3);
		assertTrue(hero.action == 9 && hero.posX == x);
		// Enough frames to cover the distance at 6 pixels a frame plus 4 spare: from x 70 that is
		// 60 / 6 + 4 = 14 frames, and the hero must stop at 10.
		hold(52, (x - 10) / 6 + 4);
		assertTrue("held at the left edge", hero.posX == 10 && hero.action == 21);
		release(52);
		Game.frames(2);
		assertEquals(9, hero.action);

		int cost = gs.getSkillCost(StoryController.skillIds[2]);
		assertEquals(8, StoryController.skillIds[2]);
		// Emptied energy makes the skill key (53) refuse.
		Game.run(() -> hero.energy = hero.mana = 0);
		Game.key(53);
		assertTrue("too little energy", hero.nextAction == 9 && hero.energy < cost && GameScreen.projectiles.isEmpty());
		GameMIDlet.frameDelay = 10;
		// Energy regrows each frame; waiting for a margin of 5 over the cost keeps the cast from
		// falling short.
		Game.until("energy refills", () -> hero.energy >= cost + 5);
		assertTrue("mana refills", hero.mana > 0);
		GameMIDlet.frameDelay = 70;
		int e = hero.energy;
		Game.key(53);
		// The cast takes the cost; up to 2 points may regrow before the check, hence the window
		// from e - cost to e - cost + 2.
		assertTrue(hero.energy + " of " + e, hero.energy >= e - cost && hero.energy < e - cost + 3);
		assertEquals(10, hero.nextAction);
		// The skill's projectile is an int array whose element 2 is 28.
		Game.until("the skill's projectile", () -> GameScreen.projectiles.size() == 1 && ((int[]) GameScreen.projectiles.elementAt(0))[2] == 28);
	}

	@Test
	public void unitModeMovesTheCursorAndBuysOwnedUnitsOffCooldownWithMana() {
		GameScreen gs = Game.battle(1);
		Actor hero = GameScreen.hero;
		// Key 56 turns unit mode on.
		Game.key(56);
		assertTrue(hero.autoMode);
		// Up to 9 left presses bring the cursor to slot 0; one more wraps it to slot 8.
		for (int i = 0; i < 9 && hero.cursorIndex != 0; i++) {
			Game.key(52);
		}
		Game.key(52);
		assertEquals(8, hero.cursorIndex);
		Game.key(54);
		assertEquals(0, hero.cursorIndex);
		assertEquals("the cursor keys do not walk", 9, hero.nextAction);
		Game.key(54);
		assertEquals(1, hero.cursorIndex);
		Game.run(() -> hero.mana = hero.maxMana);
		// Slot 1's unit is not owned, so nothing spawns and no mana is spent.
		Game.key(53);
		assertTrue("unit 1 not owned", gs.units.isEmpty() && hero.mana == hero.maxMana);
		Game.key(52);
		Game.run(() -> hero.mana = 5);
		Game.key(53);
		assertTrue("too little mana", gs.units.isEmpty() && hero.mana < 10);
		Game.run(() -> hero.mana = hero.maxMana);
		Game.key(53);
		assertEquals(1, gs.units.size());
		int cd = GameCanvas.menuController.getCooldownTime(0);
		// Mana falls by the unit's cost, with up to 2 points regrown before the check.
		assertTrue(hero.mana >= hero.maxMana - 10 && hero.mana < hero.maxMana - 7);
		// The cooldown starts at the menu controller's time for slot 0 and counts down, allowing 2
		// frames of slack.
		assertTrue(GameScreen.cooldowns[0] <= cd && GameScreen.cooldowns[0] > cd - 3);
		Game.key(53);
		assertEquals("cooling down", 1, gs.units.size());
		Actor u = (Actor) gs.units.elementAt(0);
		int x = u.posX;
		Game.frames(5);
		assertTrue("units walk right", u.posX > x);
		// Key 50 leaves unit mode.
		Game.key(50);
		assertFalse(hero.autoMode);
	}

	@Test
	public void wavesComeFromTheStageTableWalkLeftAndDieWithTheBase() {
		GameScreen gs = Game.battle(1);
		Actor base = (Actor) gs.enemies.elementAt(0);
		assertTrue("nothing at frame 0", GameScreen.frameCount < 60 && gs.enemies.size() == 1);
		GameMIDlet.frameDelay = 10;
		// Waves come at frame 61 and then every 60 frames.
		Game.until("frame 61", () -> GameScreen.frameCount >= 61);
		assertEquals(2, gs.enemies.size());
		Actor a = (Actor) gs.enemies.elementAt(1);
		assertTrue("kind " + a.type, a.type == 20 || a.type == 22 || a.type == 21);
		int x = a.posX;
		Game.frames(5);
		// Enemies appear at x 820 at most and walk left.
		assertTrue("walks left", a.posX < x && x <= 820);
		Game.until("frame 121", () -> GameScreen.frameCount >= 121);
		assertEquals("one every 60 frames", 3, gs.enemies.size());
		assertTrue("the base stands idle", base.posX == 780 && base.action == 9 && gs.enemies.elementAt(0) == base);
		Game.run(() -> {
			// the destroying blow, worth no experience (a level-up would open its dialog)
			base.bonus = 0;
			base.applyHit(base.health, 0, false);
		});
		// The base's fall clears the field and moves the stage on to a later phase.
		Game.until("field cleared", () -> gs.enemies.isEmpty());
		assertTrue(gs.phase > 0);
	}

	@Test
	public void baseReturnsAsTheBossOnStagesWithAThirdRow() {
		GameScreen gs = Game.battle(11);
		Actor base = (Actor) gs.enemies.elementAt(0);
		GameMIDlet.frameDelay = 10;
		Game.until("a wave", () -> gs.enemies.size() > 1);
		Actor a = (Actor) gs.enemies.elementAt(1);
		Game.run(() -> {
			// the destroying blow, worth no experience (a level-up would open its dialog)
			base.bonus = 0;
			base.applyHit(base.health, 0, false);
		});
		// On this stage the base becomes kind 41 instead of ending the stage, and keeps slot 0.
		Game.until("the boss", () -> base.type == 41);
		Game.frames(5);
		assertTrue(gs.enemies.elementAt(0) == base && gs.enemies.contains(a) && a.health > 0 && gs.phase == 0);
		// Boss hp is 3000 plus 1000 per stage number: stage 11 gives 14000.
		assertTrue(base.health > 0 && base.maxHp == 3000 + 1000 * 11 && base.posX <= 770);
	}

	@Test
	public void kindsBelowZeroTakeOnlyTheirOwnSettingsAndTheCircleRootHoldsPastTenThousand() {
		Game.toMenu();
		Game.run(() -> {
			Actor a = new Actor((byte) -1), b = new Actor((byte) -2);
			assertTrue(a.posX == 500 && a.laneIndex == 1 && a.walkSpeed == 3 && a.nextAction == 21);
			assertTrue(b.posX == 500 && b.health == 200 && b.maxHp == 200);
		});
		// 40000 is past ten thousand; its root is 200.
		assertEquals(200, BattleController.isqrt(40000));
	}

	@Test
	public void hudShowsLevelClockBarsUnitsSkillsAndMiniMap() {
		GameScreen gs = Game.battle(1);
		Actor hero = GameScreen.hero;
		GameMIDlet.frameDelay = 10;
		Game.until("a wave", () -> gs.enemies.size() > 1);
		GameMIDlet.frameDelay = 70;
		Game.key(56);
		Game.run(() -> {
			hero.mana = hero.maxMana;
			hero.energy = 37;
		});
		// Buys unit 0, then leaves unit mode.
		Game.key(53, 50);
		assertEquals(1, gs.units.size());
		int cd = GameScreen.cooldowns[0];
		Game.frames(3);
		assertTrue("cooldowns run once a frame", GameScreen.cooldowns[0] < cd);
		List<String> exp = new ArrayList<>();
		List<String> q = queued(() -> {
			gs.drawHud(ResourceLoader.viewX, ResourceLoader.viewY + 240);
			// Seconds are frameCount / 10 mod 60: frame 1234 gives 123 mod 60 = 3, drawn as digits
			// 0 and 3 from 7-pixel glyphs on image 76.
			int s = GameScreen.frameCount / 10 % 60, w = BattleController.maxScrollX;
			exp.add("i76:42,24," + hero.level * 7 + ",0,7,9");
			exp.add("i76:290,18," + s / 10 * 7 + ",0,7,9");
			exp.add("i76:298,18," + s % 10 * 7 + ",0,7,9");
			// Bar width is 74 * energy / maxEnergy: 37 of 100 would give 27 pixels.
			exp.add("i61:43,166,0,122," + 74 * hero.energy / hero.maxEnergy + ",5");
			exp.add("i76:" + (74 - 6) + ",168," + hero.energy % 10 * 6 + ",32,6,7");
			// charAt(0) % 48 turns the first digit character into its value ('1' is 49, giving 1)
			// to pick its 6-pixel glyph.
			exp.add("i76:80,168," + ("" + hero.maxEnergy).charAt(0) % 48 * 6 + ",32,6,7");
			// The mana bar is right-aligned, so its source x moves right as it shrinks.
			exp.add("i61:279,166," + (154 - 74 * hero.mana / hero.maxMana) + ",122," + 74 * hero.mana / hero.maxMana + ",5");
			exp.add("i76:" + (244 - 6) + ",168," + hero.mana % 10 * 6 + ",32,6,7");
			exp.add("i76:250,168," + ("" + hero.maxMana).charAt(0) % 48 * 6 + ",32,6,7");
			for (int i = 0; i < 9; i++) {
				String c = "" + GameScreen.unitCosts[i];
				// Slot icons are 32 pixels apart; slot 0's icon and cost digits come from other
				// rows than the rest.
				exp.add("i54:" + (33 + 32 * i) + ",191," + 30 * i + "," + (i == 0 ? 0 : 30) + ",30,30");
				exp.add("i76:" + (33 + 32 * i - 6 * c.length() / 2) + ",202," + c.charAt(0) % 48 * 6 + "," + (i == 0 ? 32 : 18) + ",6,7");
			}
			// The cover's height on slot 0 is 27 scaled by the cooldown still left.
			exp.add("i63:18,205,0,0,27," + 27 * GameScreen.cooldowns[0] / GameCanvas.menuController.getCooldownTime(0));
			exp.add("i66:140,13," + (43 - 43 * hero.health / hero.maxHp) + ",0," + 43 * hero.health / hero.maxHp + ",2");
			Actor base = (Actor) gs.enemies.elementAt(0), a = (Actor) gs.enemies.elementAt(1), u = (Actor) gs.units.elementAt(0);
			exp.add("i66:179,13,0,3," + 43 * base.health / base.maxHp + ",2");
			exp.add("i53:73,223,0,0,30,30");
			exp.add("i76:71,235,12,32,6,7");
			// Mini-map x is 173 + 130 * posX / maxScrollX: posX 780 with a width of 1000 gives
			// 274.
			exp.add("b16776218:" + (173 + 130 * hero.posX / w) + ",225");
			exp.add("b16730698:" + (173 + 130 * base.posX / w) + ",225");
			exp.add("b12545498:" + (173 + 130 * a.posX / w) + ",225");
			// Units sit 6 pixels lower per lane, starting at 219.
			exp.add("b65514:" + (173 + 130 * u.posX / w) + "," + (219 + 6 * u.laneIndex));
		});
		for (String e : exp) {
			assertTrue(e + " in " + q, q.contains(e));
		}
		// Only slot 0 is cooling, so no cover is drawn at slot 1 (x 50).
		assertFalse("one cover only", has(q, "i63:50,"));
	}

	/** Issue 5: a unit and an enemy meet, strike each other, and the beaten one leaves its list. */
	@Test
	public void unitAndEnemyMeetFightAndOneIsRemoved() {
		GameScreen gs = Game.battle(1);
		Actor[] f = new Actor[2];
		Game.run(() -> {
			// A fresh unit at 300 and an enemy of kind 20 at 420 are close enough to meet; the
			// enemy's zero bonus keeps its death from opening a level-up dialog.
			gs.spawnUnit(0);
			f[0] = (Actor) gs.units.lastElement();
			f[0].posX = 300;
			f[1] = new Actor((byte) 20);
			f[1].posX = 420;
			f[1].health = 450;
			f[1].bonus = 0;
			gs.enemies.addElement(f[1]);
		});
		GameMIDlet.frameDelay = 10;
		// Ends as soon as either fighter has left its list.
		Game.until("one removed", () -> !gs.units.contains(f[0]) || !gs.enemies.contains(f[1]));
		Actor won = gs.units.contains(f[0]) ? f[0] : f[1], lost = won == f[0] ? f[1] : f[0];
		assertTrue("both struck", f[0].health < f[0].maxHp && f[1].health < 450);
		assertTrue(lost.health <= 0 && won.health > 0);
	}
}
