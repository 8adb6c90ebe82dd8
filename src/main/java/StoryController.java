// StoryController: the game between battles (GameCanvas state 23: intro 11, stage map 9,
// upgrades 10), the player's progress, and the battle values that come from that progress.
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.audio.ResourceLoader;
import app.audio.SpriteDrawer;

public class StoryController
{
	static int screenId;
	// unlocked[0][world] opens a world and unlocked[1 + world][stage] a stage; stageStars keeps
	// the best result dots + 1 (0 = never won)
	static byte[][] unlocked = new byte[6][24];
	static byte[][] stageStars = new byte[6][24];
	static int[] unitLevels = new int[9];
	// entries 2, 3, 4: the skill (8..13, -1 none) on keys 5 and *, 0, #
	static int[] skillIds = { -1, -1, 8, -1, -1 };
	static int bonusKind = -1;
	static int gold;
	static GameScreen game;
	// intro story and entry; map cursor (stage 0..119); upgrades row and unit; the state the
	// upgrades screen returns to (9 map, 7 battle); draws left of the hero's glow
	static int scene, line, mapSel, row, col, back = 9, glow;
	int[] bonus = new int[13];
	static final int[] SKILLS = { -1, 8, 9, 10, 11, 12, 13 };
	static final int[] KINDS = { -1, 0, 1, 3, 4 };
	static final String[] KIND_NAMES = { "Công kích", "Sinh mệnh", "", "Vàng", "Kinh nghiệm" };
	static final String[] KEY_NAMES = { "Phím 5", "Phím 0", "Phím #" };
	// per unit type 0..8 at level 1, against enemies of 1100..18000 hp that strike for 10 + 2 * level
	static final int[] ATK = { 150, 120, 200, 240, 60, 300, 360, 300, 600 };
	static final int[] HP = { 400, 250, 500, 600, 2000, 700, 800, 500, 1200 };
	// attack of skills 8..12 at hero level 1 (11 heals instead)
	static final int[] SKILL_ATK = { 300, 450, 375, 0, 600 };
	static final int[] COLORS = { 16728128, 4259648, 16777215, 16766720, 4235519 };
	
	public StoryController(final GameScreen gameScreen) {
		StoryController.game = gameScreen;
	}
	
	/**
	 * keep false starts that part of the progress over: 0 stages and stars, 1 gold, army and
	 * hero level, 2 skill keys and bonus.
	 */
	public void setOption(final int part, final boolean keep) {
		if (keep) {
			return;
		}
		for (int i = 0; i < 24; ++i) {
			for (int j = 0; part == 0 && j < 6; ++j) {
				unlocked[j][i] = stageStars[j][i] = 0;
			}
			if (part == 1 && i < 9) {
				unitLevels[i] = i == 0 ? 1 : 0;
			}
			if (part == 2 && i < 5) {
				skillIds[i] = i == 2 ? 8 : -1;
			}
		}
		if (part == 0) {
			unlocked[0][0] = unlocked[1][0] = 1;
			GameScreen.stage = 0;
		}
		else if (part == 1) {
			gold = 0;
			GameScreen.hero.level = 1;
			GameScreen.hero.bonus = 0;
		}
		else {
			bonusKind = -1;
		}
	}
	
	// the intro screen (11) tells this story of dialog.dat from this entry
	static void setScene(final int story, final int entry) {
		scene = story;
		line = entry;
	}
	
	static void showScreen(final int id) {
		if (id == 9) {
			mapSel = GameScreen.stage;
		}
		screenId = id;
		GameCanvas.changeStatus((byte)23);
	}
	
	// opens screen id from the battle; leaving it goes back to the battle
	static void showMessage(final int id) {
		back = 7;
		showScreen(id);
	}
	
	// dialog n in state 10 with the hero held until GameCanvas.finishDialog
	static void startEvent(final int n) {
		GameScreen.hero.frozen = true;
		game.startStage(n);
	}
	
	static void addGold(final int n) {
		gold += n;
	}
	
	static void addReward(final int n) {
		gold += n;
	}
	
	// the sheets the screens between battles draw
	static void loadResources() {
		ResourceLoader.getImage(53);
		ResourceLoader.getImage(54);
		ResourceLoader.getImage(70);
	}
	
	static void loadStory() {
		GameCanvas.gameCanvas.loadDialog();
	}
	
	/**
	 * Image 54 holds one 30x30 icon per unit, column i, row variant (0 owned, 1 not). hud draws
	 * above the battle panel and under its cost digits and cooldown cover.
	 */
	static void drawUnitIcon(final int x, final int y, final int i, final int variant, final boolean selected, final boolean hud) {
		final int pri = hud ? 100 : 10;
		SpriteDrawer.drawRegion(54, x, y, 30 * i, 30 * variant, 30, 30, 3, (byte)0, pri);
		if (selected) {
			SpriteDrawer.fillBox((byte)1, x - 16, y - 16, 32, 32, false, 20, 16776960, pri + 1);
		}
	}
	
	static int stars() {
		int n = 0;
		for (int i = 24; i < 144; ++i) {
			n += Math.max(0, stageStars[i / 24][i % 24] - 1);
		}
		return n;
	}
	
	static boolean open(final int s) {
		return unlocked[0][s / 24] != 0 && unlocked[1 + s / 24][s % 24] != 0;
	}
	
	static int price(final int i) {
		return GameScreen.unitCosts[i] * 20 * (unitLevels[i] + 1);
	}
	
	static void move(final int d) {
		mapSel = Math.max(0, Math.min(119, mapSel + d));
	}
	
	// the option after (d 1) or before (d -1) v in o, wrapping
	static int next(final int[] o, final int v, final int d) {
		int i = 0;
		while (o[i] != v) {
			++i;
		}
		return o[(i + d + o.length) % o.length];
	}
	
	static void text(final String s, final int x, final int y, final int anchor, final int color) {
		SpriteDrawer.drawString((byte)4, s, ResourceLoader.extraWidth + x, ResourceLoader.extraHeight + y, anchor, color, 10);
	}
	
	public void paint(final Graphics g) {
		BattleController.setCamera(0, 0);
		final int ox = ResourceLoader.extraWidth;
		final int oy = ResourceLoader.extraHeight;
		switch (screenId) {
		case 11: {
			final Vector v = GameCanvas.splitText(GameCanvas.speakerNames[GameCanvas.gameCanvas.speakerIds[scene][line]] + ": " + GameCanvas.gameCanvas.dialogLines[scene][line], 24);
			for (int i = 0; i < v.size(); ++i) {
				text((String)v.elementAt(i), 160, 70 + i * 22, 17, 16771679);
			}
			text("Bấm phím bất kì", 160, 200, 17, 16777215);
			break;
		}
		
		case 9: {
			final int w = mapSel / 24;
			SpriteDrawer.drawImage(6 + w, ox, oy, 20, (byte)0, 0);
			text("< Thế giới " + (w + 1) + (unlocked[0][w] == 0 ? " (khóa)" : "") + " >", 160, 8, 17, 16777215);
			text("Sao: " + stars(), 8, 8, 20, 16766720);
			text("Vàng: " + gold, 312, 8, 24, 16766720);
			for (int s = 0; s < 24; ++s) {
				final int x = ox + 40 + s % 6 * 40;
				final int y = oy + 40 + s / 6 * 40;
				SpriteDrawer.fillBox((byte)1, x + 2, y + 2, 36, 36, true, 20, open(w * 24 + s) ? 2117792 : 4210752, 5);
				SpriteDrawer.drawString((byte)4, "" + (s + 1), x + 20, y + 4, 17, 16777215, 10);
				for (int k = 1; k < stageStars[w + 1][s]; ++k) {
					SpriteDrawer.drawRegion(70, x + k * 10 - 4, y + 26, 0, 155, 9, 8, 20, (byte)0, 10);
				}
				if (w * 24 + s == mapSel) {
					SpriteDrawer.fillBox((byte)1, x + 1, y + 1, 38, 38, false, 20, 16776960, 11);
				}
			}
			GameCanvas.gameCanvas.drawSoftKeys("Thăng cấp", "Menu");
			break;
		}
		
		case 10: {
			text("Thăng cấp", 160, 6, 17, 16777215);
			text("Vàng: " + gold, 312, 6, 24, 16766720);
			for (int i = 0; i < 9; ++i) {
				drawUnitIcon(ox + 32 + i * 32, oy + 44, i, unitLevels[i] > 0 ? 0 : 1, row == 0 && col == i, false);
			}
			text("Binh " + (col + 1) + "  Cấp " + unitLevels[col] + "  Giá " + price(col) + " vàng", 160, 62, 17, row == 0 ? 16776960 : 16777215);
			for (int r = 1; r < 5; ++r) {
				final int y = 82 + (r - 1) * 30;
				final int v = r < 4 ? skillIds[r + 1] : bonusKind;
				String s = "Không";
				if (v >= 0 && r < 4) {
					SpriteDrawer.drawRegion(53, ox + 100, oy + y, 30 * (v - 8), 0, 30, 30, 20, (byte)0, 10);
					s = "Năng lượng " + game.getSkillCost(v);
				}
				else if (v >= 0) {
					s = KIND_NAMES[v] + " +" + this.getModifier(v) + "%";
				}
				text(r < 4 ? KEY_NAMES[r - 1] : "Thưởng", 20, y + 8, 20, row == r ? 16776960 : 16777215);
				text("< " + s + " >", 140, y + 8, 20, row == r ? 16776960 : 16777215);
				if (row == r) {
					SpriteDrawer.fillBox((byte)1, ox + 10, oy + y, 300, 30, false, 20, 16776960, 11);
				}
			}
			GameCanvas.gameCanvas.drawSoftKeys("", "Trở về ");
			break;
		}
		}
	}
	
	public void keyPressed(final int key) {
		final int dx = (key == GameCanvas.KEY_LEFT || key == GameCanvas.KEY_4) ? -1 : (key == GameCanvas.KEY_RIGHT || key == GameCanvas.KEY_6) ? 1 : 0;
		final int dy = (key == GameCanvas.KEY_UP || key == GameCanvas.KEY_2) ? -1 : (key == GameCanvas.KEY_DOWN || key == GameCanvas.KEY_8) ? 1 : 0;
		final boolean fire = key == GameCanvas.KEY_FIRE || key == GameCanvas.KEY_5;
		switch (screenId) {
		case 11: {
			if (++line >= GameCanvas.gameCanvas.dialogLines[scene].length) {
				showScreen(9);
			}
			break;
		}
		
		case 9: {
			if (key == GameCanvas.KEY_SOFT_LEFT) {
				back = 9;
				screenId = 10;
			}
			else if (key == GameCanvas.KEY_SOFT_RIGHT) {
				GameCanvas.changeStatus((byte)2);
			}
			else if (fire && open(mapSel)) {
				GameScreen.stage = (byte)mapSel;
				GameCanvas.changeStatus((byte)1);
			}
			else if (fire) {
				GameCanvas.openScreen(new String[] { "Màn này chưa mở" }, 23, 9);
			}
			else {
				move(dx + 6 * dy);
			}
			break;
		}
		
		case 10: {
			if (key == GameCanvas.KEY_SOFT_RIGHT) {
				if (back == 7) {
					GameCanvas.changeStatus((byte)7);
				}
				else {
					screenId = 9;
				}
				break;
			}
			row = (row + dy + 5) % 5;
			if (row == 0) {
				col = (col + dx + 9) % 9;
				if (fire && gold < price(col)) {
					GameCanvas.openScreen(new String[] { "Không đủ vàng" }, 23, 10);
				}
				else if (fire) {
					gold -= price(col);
					++unitLevels[col];
				}
			}
			else if (fire || dx != 0) {
				if (row < 4) {
					skillIds[row + 1] = next(SKILLS, skillIds[row + 1], fire ? 1 : dx);
				}
				else {
					bonusKind = next(KINDS, bonusKind, fire ? 1 : dx);
				}
			}
			break;
		}
		}
	}
	
	/**
	 * The bottom corners are the soft keys. On the map the top strip changes world and a tap on
	 * a stage selects it, on the selected one plays it; on the upgrades a tap selects a unit or
	 * row, on the selected one acts as fire. Anywhere on the intro goes on.
	 */
	public void pointerPressed(int x, int y) {
		x -= ResourceLoader.extraWidth;
		y -= ResourceLoader.extraHeight;
		if (y >= 210 && (x < 60 || x >= 260)) {
			this.keyPressed(x < 60 ? GameCanvas.KEY_SOFT_LEFT : GameCanvas.KEY_SOFT_RIGHT);
			return;
		}
		int r = -1;
		int c = 0;
		if (screenId == 9) {
			if (y < 40) {
				move(x < 160 ? -24 : 24);
				return;
			}
			if (x < 40 || x >= 280 || y >= 200) {
				return;
			}
			c = mapSel / 24 * 24 + (y - 40) / 40 * 6 + (x - 40) / 40;
			if (c == mapSel) {
				this.keyPressed(GameCanvas.KEY_FIRE);
			}
			mapSel = c;
			return;
		}
		if (screenId == 10) {
			if (y >= 28 && y < 60 && x >= 16 && x < 304) {
				r = 0;
				c = (x - 16) / 32;
			}
			else if (y >= 82 && y < 202) {
				r = (y - 82) / 30 + 1;
				c = col;
			}
			if (r < 0) {
				return;
			}
			if (r == row && c == col) {
				this.keyPressed(GameCanvas.KEY_FIRE);
			}
			row = r;
			col = c;
			return;
		}
		this.keyPressed(GameCanvas.KEY_FIRE);
	}
	
	// recomputed from the hero level, the stars earned and the army whenever the hero's stats are
	public void resetBonuses() {
		final int lv = GameScreen.hero.level;
		final int st = stars();
		int army = 0;
		for (int i = 0; i < 9; ++i) {
			army += unitLevels[i];
		}
		// mana and energy per 20 ticks, max mana, gold %, experience %, hp %, hp per 20 ticks, max energy
		final int[] b = { 1 + st / 30, army * 2, st / 4, 1 + lv / 5, st / 4, lv * 2, lv, st / 3 };
		System.arraycopy(b, 0, this.bonus, 0, 8);
		for (int i = 0; i < 5; ++i) {
			this.bonus[8 + i] = SKILL_ATK[i] * (4 + lv) / 5;
		}
	}
	
	// k 0 mana, 1 max mana, 2 gold %, 3 energy, 4 experience %, 5 hp %, 6 hp, 7 max energy, 8..12 skill attack
	public int getBonus(final int k) {
		return this.bonus[k];
	}
	
	// percent of the chosen bonus kind: more for gold and experience, growing with the stars
	public int getModifier(final int kind) {
		return (kind > 2 ? 20 : 10) + stars() / 6;
	}
	
	// 11: hp the heal gives; 13: energy skill cost (its effect gives twice this)
	public int getSkillPower(final int id) {
		final int lv = GameScreen.hero.level;
		return id == 11 ? 30 + 10 * lv : 8 + 2 * lv;
	}
	
	public int computeAttackPower(final int type, final int level) {
		return ATK[type] * (4 + level) / 5;
	}
	
	public int computeMaxHealth(final int type, final int level) {
		return HP[type] * (4 + level) / 5;
	}
	
	// ticks before unit i can be bought again; shorter with its level, never below 20
	public int getCooldownTime(final int i) {
		return Math.max(20, 40 + GameScreen.unitCosts[i] - 5 * unitLevels[i]);
	}
	
	// at respawn and level-up: the hero glows for a while
	public void reset() {
		glow = 20;
	}
	
	// 0..8 unit levels, 9 gold, 10 bonus kind, 11 stars earned
	public int getAttribute(final int k) {
		return k < 9 ? unitLevels[k] : k == 9 ? gold : k == 10 ? bonusKind : stars();
	}
	
	// at battle start: the stars earned give the hero that much energy to start with
	public void applyAttribute(final int n) {
		GameScreen.hero.energy = Math.min(n, GameScreen.hero.maxEnergy);
	}
	
	// each hero draw: the glow left by reset, a ring in the colour of the bonus kind
	public void applyEffect(final int x, final int y, final int kind) {
		if (glow > 0) {
			--glow;
			SpriteDrawer.fillShape((byte)2, x - 30 + glow, y - 10, 60 - 2 * glow, 20, 0, 360, false, 20, kind < 0 ? 16777215 : COLORS[kind], y - 1);
		}
	}
}
