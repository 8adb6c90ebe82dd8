/*
 * Runs every screen of the game on one full-screen 320x240 canvas, with the byte in gameStatus
 * choosing both what paint draws each frame and how keyPressed reacts. changeStatus moves between
 * states and zeroes the shared tick and p_select counters, so each screen starts counting from
 * zero. Timed screens count frames by bumping tick inside paint, while menu screens reuse tick or
 * p_select as a cursor that keyPressed moves. paint draws the chosen state into a back buffer,
 * flushes queued sprites through ResourceLoader, then copies the buffer to the display, optionally
 * rotated or grayed. Dialog data loading and paging, key bit flags, and small pixel and
 * number-drawing helpers are also kept here.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.audio.GameListener;
import app.audio.MusicPlayer;
import app.audio.Renderer;
import app.audio.ResourceLoader;
import app.audio.SpriteDrawer;

/**
 * Implements GameListener so GameScreen can call onEvent. The constructor stores itself, a new
 * GameScreen and a new StoryController in static fields, which is how the rest of the code reaches
 * them.
 */
public final class GameCanvas extends Canvas implements GameListener
{
	public static byte statusFlag = 0;
	public static final int SCREEN_WIDTH = 320;
	public static final int SCREEN_HEIGHT = 240;
	/**
	 * The arguments are the MIDP constants for the system face, plain style and small size; paint
	 * reapplies this font to the back buffer every frame.
	 */
	protected static final Font smallFont = Font.getFont(0, 0, 8);
	/**
	 * Negative values are the device codes for the direction, soft and fire keys that the
	 * keyPressed switches test; the digit, star and pound constants below equal the character
	 * codes of those keys.
	 */
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_FIRE = -5;
	public static final byte KEY_0 = 48;
	public static final byte KEY_1 = 49;
	public static final byte KEY_2 = 50;
	public static final byte KEY_3 = 51;
	public static final byte KEY_4 = 52;
	public static final byte KEY_5 = 53;
	public static final byte KEY_6 = 54;
	public static final byte KEY_7 = 55;
	public static final byte KEY_8 = 56;
	public static final byte KEY_9 = 57;
	public static final byte KEY_STAR = 42;
	public static final byte KEY_POUND = 35;
	/**
	 * Starts at -3, so the first frames show Renderer's splash and keys go to handleMenuKey until
	 * the splash finishes.
	 */
	static byte gameStatus = -3;
	/**
	 * Written by paint while in states 2, 3 and 7, so the settings, help and about screens can
	 * return to whichever of those states opened them.
	 */
	static byte previousStatus = -3;
	/**
	 * Shared frame counter and cursor; many timed screens bump it in paint, several key handlers
	 * use it as a selection index, and changeStatus resets it to 0.
	 */
	static int tick = 0;
	/**
	 * Cursor for the main menu (0..5) and the in-game menu (0..4); changeStatus resets it.
	 */
	static int p_select = 0;
	static boolean paintingEnded = true;
	/**
	 * Counts every paint call; unlike tick it is never reset here.
	 */
	public static int tickCount = 0;
	public static boolean keypress = false;
	public static boolean isLinked = false;
	static GameScreen gameScreen;
	static GameCanvas gameCanvas;
	boolean nullPlatform;
	static StoryController menuController;
	/**
	 * Resource names read from file.bin with their four-character extensions removed; they are
	 * passed to ResourceLoader.init.
	 */
	public static String[] res;
	String[] mainMenu;
	String[] gameMenu;
	int startY;
	byte menuLevel;
	protected static final byte STATE_PAUSED = 50;
	int xCam;
	int yCam;
	/**
	 * All drawing goes to this mutable 320x240 image, and it is copied to the display only once
	 * per frame.
	 */
	static Image backSurface = Image.createImage(320, 240);
	Graphics backGraphics;
	boolean miniMapMode;
	public static int[] rgbData = new int[50000];
	public static final int TEXT_MODE_NEW = 1;
	public static final int TEXT_MODE_LOAD = 2;
	public static final int TEXT_MODE_SAVE = 3;
	String[] text;
	int tick2;
	boolean tmpEnding;
	static int tipIndex = 0;
	/**
	 * Tips for the tutorial screen; changeStatus(1) picks one index at random and paintTutorial
	 * wraps it every 10 characters.
	 */
	static String[] explainSkill = { "Trong trò chơi phím phải có thể mở ra giao diện thăng cấp",
			"Phím 5 để thi triển kỹ năng ",
			"Phím tắt 1,2,3 để cài đặt phím mua quân",
			"Phím 2,8 để khống chế di động ",
			"Ở trò chơi bản đồ nhỏ thể hiện vị trí của mình và quân địch",
			"Kỹ năng và đạo cụ cần trang bị mới có hiệu quả ",
			"Binh chủng có thể thăng cấp tăng cường ",
			"Mỗi lần thăng cấp sẽ đạt được phần thưởng ",
			"Chú ý phối hợp kỹ năng và binh chủng" };
	/**
	 * Filled by loadDialog and indexed [storyIndex][dialogPointer], parallel to dialogLines; each
	 * byte indexes speakerNames.
	 */
	byte[][] speakerIds;
	String[][] dialogLines;
	public static final String[] speakerNames = { "Phỉ Lực", "Đế Lỗ", "Phỉ Lực", "Quỷ Yêu", "Vu Bà" };
	public static final int DIALOG_NONE = 0;
	public static final int DIALOG_SHOW = 1;
	/**
	 * Same width as the literal 11 that paintDialog passes to splitText.
	 */
	static final int DIALOG_LINE_CHARS = 11;
	/**
	 * Same count as the two wrapped lines paintDialog draws while it is not scrolling.
	 */
	static final int DIALOG_LINES = 2;
	/**
	 * Index of the first wrapped dialog line shown; paintDialog advances it after each scroll and
	 * resets it when moving to the next entry.
	 */
	static int lineOffset;
	static byte storyIndex;
	static byte dialogPointer;
	/**
	 * True while a dialog scroll step is running; a confirm key in state 10 sets it, and
	 * paintDialog clears it when the step ends.
	 */
	boolean isTalking;
	static final byte MODE_ACTIVE = 1;
	/**
	 * Filled by setGlyphText, one character per entry, with the matching color letter at the same
	 * index of glyphColors.
	 */
	static String[] glyphs;
	static char[] glyphColors;
	static boolean dialogSelected;
	/**
	 * Set by keyPressed in state 2 and consumed by paintMainMenu on the next frame, which acts on
	 * p_select and then clears it.
	 */
	static boolean mainMenuSelected;
	byte stripCount;
	byte maxOption;
	byte countIndex;
	/**
	 * With stripCount 8 the constructor gives opWidth 320 / 8 = 40, opHeight 240 / 40 + 1 = 7,
	 * stripSteps of length 7, and totalScrollLength 7 * 1 + 20 + 2 = 29.
	 */
	int opWidth;
	int opHeight;
	int[] stripSteps;
	int totalScrollLength;
	final String[] aboutText;
	/**
	 * Set to 5 by paintHelp; the state 5 key handler cycles tick over 0..pageCount-1.
	 */
	private int pageCount;
	static final String[] newgame_str = { "Phím 4/6 để sang trái, sang phải", "Phím 1,2,3: tạo binh ", "Phím 5： ", "Phím trái ： Menu", "Phím phải ： Hệ thống" };
	int menuIndex;
	/**
	 * Paired by index with soundLoops; playMusic picks only among the first three entries.
	 */
	static String[] soundPaths = { "1.mid", "2.mid", "3.mid", "win.mid", "lose.mid" };
	static int[] soundLoops = { -1, -1, -1, 1, 1 };
	static MusicPlayer musicPlayer = new MusicPlayer(GameCanvas.soundPaths, GameCanvas.soundLoops);
	boolean passMenuScreen;
	/**
	 * Chosen on the splash screen by handleMenuKey, toggled in settings, and set by the state 33
	 * prompt; the play and stop helpers check it.
	 */
	static boolean musicOn;
	/**
	 * Status saved by hideNotify and restored by the first key press while paused.
	 */
	byte pausedStatus;
	boolean upPressed;
	boolean downPressed;
	int lastKey;
	/**
	 * Reset to -1 on every key release.
	 */
	byte verticalFlag;
	/**
	 * When true, paint copies the back buffer with transform 5, rotating it by 90 degrees.
	 */
	boolean rotated;
	/**
	 * Guards pausedStatus so a second hideNotify while already paused does not overwrite the saved
	 * status with the pause state 50.
	 */
	boolean isPaused;
	public static final byte STATE_NONE = 0;
	public static final byte STATE_ONE = 1;
	public static final byte STATE_TWO = 2;
	public static final byte STATE_THREE = 3;
	int[] borderSoftKey;
	public static final byte STATE_0 = 0;
	public static final byte STATE_1 = 1;
	public static final byte STATE_2 = 2;
	public static final byte STATE_30 = 30;
	public static final byte STATE_30_ALT = 30;
	public static final byte STATE_31 = 31;
	public static final byte STATE_32 = 32;
	public static final byte STATE_33 = 33;
	public static final byte STATE_34 = 34;
	public static final byte STATE_35 = 35;
	public static final byte STATE_36 = 36;
	public static final byte STATE_37 = 37;
	public static final byte STATE_38 = 38;
	public static final byte STATE_39 = 39;
	public static final byte STATE_40 = 40;
	public static final byte STATE_41 = 41;
	public static final byte STATE_42 = 42;
	public static final byte STATE_43 = 43;
	public static final byte STATE_44 = 44;
	public static final byte STATE_45 = 45;
	public static final byte STATE_46 = 46;
	public static final byte STATE_47 = 47;
	public static final byte STATE_48 = 48;
	public static final byte STATE_49 = 49;
	public static final byte STATE_50 = 50;
	public static final byte STATE_51 = 51;
	public static final byte STATE_52 = 52;
	public static final byte STATE_53 = 53;
	public static final byte STATE_54 = 54;
	public static final byte STATE_55 = 55;
	public static final byte STATE_56 = 56;
	public static final byte STATE_57 = 57;
	public static final byte STATE_58 = 58;
	public static final byte STATE_59 = 59;
	public static final byte STATE_60 = 60;
	public static final byte STATE_61 = 61;
	boolean firsttime;
	/**
	 * openScreen stores the target state, its option labels and, for target 23, a screen id;
	 * paintOptionMenu shows the labels for about ten frames and then switches to the target.
	 */
	static byte returnState;
	static int returnArg;
	static String[] returnOptions;
	int scrollX;
	int scrollY;
	byte[] levelMarks;
	/**
	 * 76800 = 320 * 240, one int per back-buffer pixel; toGrayscale replaces the array, and
	 * drawTinted overwrites all of it.
	 */
	static int[] rgbData2 = new int[76800];
	private long deltaTime;
	int animFrame;
	int animStage;
	int[] animSequence;
	/**
	 * Bit set of held keys, one bit per key from getIntKey; onEvent and hideNotify clear all bits.
	 */
	static int keyFlags;
	int moveY;
	static int paintType;
	String[] strGuide;
	
	/**
	 * The static gameCanvas, gameScreen and menuController references are set before the resource
	 * list is read and the loaders are initialised.
	 */
	public GameCanvas() {
		super();
		this.mainMenu = new String[] { "Trò chơi mới", "Vào mạng", "Cài đặt", "Trợ giúp", "Thông tin", "Trơ về trò chơi" };
		this.gameMenu = new String[] { "Trơ về trò chơi", "Trò chơi trợ giúp ", "Thông tin", "Thiết lập", "Trở về menu" };
		this.startY = 10;
		this.menuLevel = 0;
		// Only a starting value; paint recomputes xCam and yCam from ResourceLoader at the start
		// of every frame.
		this.xCam = ResourceLoader.extraWidth + 72;
		this.yCam = ResourceLoader.extraHeight + 50;
		this.backGraphics = GameCanvas.backSurface.getGraphics();
		this.text = null;
		this.tick2 = 0;
		this.stripCount = 8;
		this.maxOption = 1;
		this.countIndex = 3;
		this.opWidth = 320 / this.stripCount;
		this.opHeight = 240 / this.opWidth + 1;
		this.stripSteps = new int[this.opHeight];
		this.totalScrollLength = this.opHeight * this.maxOption + this.opWidth / 2 + 2;
		this.aboutText = new String[] { "Tam quốc chiến 2:", "Trung Nguyên", " ", "Phiên bản: 1.0", " ", "Wapsite: game.example", " ", "Điện thoại: 0100000000" };
		this.menuIndex = 0;
		this.lastKey = 0;
		this.verticalFlag = -1;
		this.rotated = false;
		this.isPaused = false;
		this.borderSoftKey = new int[] { 0, 5998060, 33126, 10944521 };
		this.firsttime = true;
		this.strGuide = new String[] { "Phím 4,6 để di chuyển", "Phím 2 để nhảy lên", "Khi nhảy nhấn 5 cóm thể  công kích ", "Phím 7 để thi triển băng Cung kỹ", "Phím 9 để thi triển hỏa Tiễn kỹ", "Phím * để thi triển khối Băng kỹ", "Phím # để thi triển tạc Đạn kỹ" };
		this.setFullScreenMode(true);
		GameCanvas.gameCanvas = this;
		GameCanvas.gameScreen = new GameScreen();
		GameCanvas.menuController = new StoryController(GameCanvas.gameScreen);
		this.nullPlatform = false;
		// Sets nullPlatform when the system property "platform" equals the string "null".
		if ("null".equals(System.getProperty("platform"))) {
			this.nullPlatform = true;
		}
		// file.bin lists one resource name per line.
		GameCanvas.res = SpriteDrawer.split(SpriteDrawer.readText("file.bin", false), "\n");
		// strip the 4-character file extension from every resource name
		for (int i = 0; i < GameCanvas.res.length; ++i) {
			// For example "name.png" becomes "name"; each line must have at least four characters
			// or substring throws.
			GameCanvas.res[i] = GameCanvas.res[i].substring(0, GameCanvas.res[i].length() - 4);
		}
		Renderer.init(320, 240, true);
		ResourceLoader.init(320, 240, 1000, GameCanvas.res, false);
		System.out.println("Tools.imgs.length:" + ResourceLoader.imgs.length + "    " + ResourceLoader.imgData.length + "   " + ResourceLoader.imgIndex.length + "    " + ResourceLoader.loadedCount);
		ResourceLoader.colors = new int[] { 16777215, 16711680, 16285053, 255 };
		this.backGraphics.setFont(GameCanvas.smallFont);
	}
	
	/**
	 * Resetting tick and p_select here lets the next screen's timers and cursors start at zero;
	 * status 1 also picks a random tip, with the tip count as bound, and status 7 reapplies the
	 * hero's stats for its current level.
	 */
	public static void changeStatus(final byte n) {
		tick = 0;
		p_select = 0;
		if (n == 1) {
			tipIndex = GameCanvas.gameScreen.random(explainSkill.length);
		}
		if (n == 7) {
			GameScreen.hero.setLevelStats(GameScreen.hero.level);
		}
		GameCanvas.gameStatus = n;
	}
	
	/**
	 * Unlike changeStatus, leaves tick and p_select as they are.
	 */
	public static void setStatus(final byte gameStatus) {
		GameCanvas.gameStatus = gameStatus;
	}
	
	/**
	 * Runs inside paint, so a confirm key only sets mainMenuSelected and the chosen entry is acted
	 * on here one frame later.
	 */
	public void paintMainMenu(final Graphics graphics) {
		this.tmpEnding = false;
		fillScreen(graphics, 0);
		// Maps the cursor to a selector frame, skipping frame 1: p_select 1 shows frame 2, and
		// p_select 5 shows frame 6.
		final byte[] array = { 0, 2, 3, 4, 5, 6 };
		this.drawFrame();
		this.drawSelector(ResourceLoader.extraWidth + 160, ResourceLoader.extraHeight + 240 - 40, array[GameCanvas.p_select], 10);
		if (GameCanvas.mainMenuSelected) {
			switch (GameCanvas.p_select) {
			// New game does not change status itself; it clears three story options and asks
			// StoryController to show screen 11, so resetting p_select below is what clears the
			// cursor in this case.
			case 0:
				GameCanvas.menuController.setOption(0, false);
				GameCanvas.menuController.setOption(1, false);
				GameCanvas.menuController.setOption(2, false);
				StoryController.setScene(12, 0);
				StoryController.showScreen(11);
				break;
			
			case 1:
				changeStatus((byte)73);
				break;
			
			case 2:
				changeStatus((byte)4);
				break;
			
			case 3:
				changeStatus((byte)5);
				break;
			
			case 4:
				changeStatus((byte)6);
				break;
			
			case 5:
				changeStatus((byte)70);
				break;
			}
			GameCanvas.p_select = 0;
			GameCanvas.mainMenuSelected = false;
		}
	}
	
	private void drawFrame() {
		SpriteDrawer.drawImage(78, ResourceLoader.extraWidth, ResourceLoader.extraHeight, 20, (byte)0, 0);
	}
	
	/**
	 * Draws the 74x21 label at row frame * 21 of image 40, then the two arrows; tick rises on each
	 * call, so the arrows alternate between 40 and 41 pixels from x.
	 */
	public void drawSelector(final int x, final int y, final int frame, final int layer) {
		SpriteDrawer.drawRegion(40, x, y + 2, 0, frame * 21, 74, 21, 17, (byte)0, layer);
		++GameCanvas.tick;
		// arrows on both sides of the selected entry, wobbling by one pixel
		SpriteDrawer.drawRegion(66, x - 40 - GameCanvas.tick % 2, y + 5, 44, 0, 10, 16, 24, (byte)1, layer);
		SpriteDrawer.drawRegion(66, x + 40 + GameCanvas.tick % 2, y + 5, 44, 0, 10, 16, 20, (byte)0, layer);
	}
	
	/**
	 * The 138-pixel-wide panel is one 69-pixel half drawn plain and then mirrored with transform
	 * 1, which is why paint centres it at 160 - 69. Menu rows are 18 pixels high in the sheet and
	 * 20 apart on screen; the selected row is taken from source column 120.
	 */
	private void drawSubMenu(final Graphics graphics, final int x, final int y) {
		SpriteDrawer.drawRegion(62, x, y, 240, 0, 69, 123, 20, (byte)0, 500);
		SpriteDrawer.drawRegion(62, x + 69, y, 240, 0, 69, 123, 20, (byte)1, 500);
		for (int i = 0; i < this.gameMenu.length; ++i) {
			SpriteDrawer.drawRegion(62, x + 69, y + 15 + 20 * i, (GameCanvas.p_select == i) ? 120 : 0, 18 * i, 120, 18, 17, (byte)0, 501);
		}
	}
	
	/**
	 * Fills a 320x240 rectangle from the origin and does not add the loader margins.
	 */
	public static void fillScreen(final Graphics graphics, final int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, 0 + 320, 0 + 240);
	}
	
	/**
	 * Text starts at y = 240 and rises 5 pixels per frame, stopping at -20 once tick reaches 52;
	 * after tick passes 100, StoryController shows screen 9.
	 */
	private void drawCredits() {
		++GameCanvas.tick;
		int y = 240 - GameCanvas.tick * 5;
		if (y < -20) {
			y = -20;
		}
		if (GameCanvas.tick <= 100) {
			final String[] credits = { "Chúc mừng thông quan", "", "", "", "", "trình tự ： Minh An ", "bày ra ： Thu Hà ", "mỹ thuật ： Quang Vũ " };
			for (int i = 0; i < credits.length; ++i) {
				SpriteDrawer.drawString((byte)4, credits[i], 160, y + i * 20, 1 | 0x20, 16777215, 0);
			}
			return;
		}
		StoryController.showScreen(9);
	}
	
	/**
	 * After 20 frames it sends KEY_0 through keyPressed, which moves state -2 to -1, state -1 to
	 * 34, and state 0 to 2.
	 */
	private void drawLoading(final Graphics graphics, final int n) {
		fillScreen(graphics, 16777215);
		final Image image = null;
		switch (n) {
		default: {
			++GameCanvas.tick;
			if (GameCanvas.tick < 20) {
				graphics.drawImage(image, 160, 120, 1 | 0x2);
			}
			else {
				this.keyPressed(KEY_0);
			}
			return;
		}
		}
	}
	
	/**
	 * Everything is drawn into the back buffer first and then blitted in one call. The camera
	 * fields are reset every frame to the loader margins plus the view's position, so screens drawn
	 * over a scrolled battle (its menu, settings, help, about, pause) stay in view.
	 */
	protected void paint(final Graphics graphics) {
		++GameCanvas.tickCount;
		this.backGraphics.setFont(GameCanvas.smallFont);
		this.xCam = ResourceLoader.extraWidth + ResourceLoader.viewX;
		this.yCam = ResourceLoader.extraHeight + ResourceLoader.viewY;
		switch (GameCanvas.gameStatus) {
		// The splash hands over to the loading screen, state 34, once Renderer reports it
		// finished.
		case -3: {
			Renderer.paintSplash(this.backGraphics);
			if (Renderer.finished) {
				changeStatus((byte)34);
				break;
			}
			break;
		}
		
		case -2: {
			this.drawLoading(this.backGraphics, -2);
			break;
		}
		
		case -1: {
			this.drawLoading(this.backGraphics, -1);
			break;
		}
		
		case 0: {
			this.drawLoading(this.backGraphics, 0);
			break;
		}
		
		case 1: {
			paintTutorial(this.backGraphics);
			break;
		}
		
		// Resets the battle camera and records 2 as the screen that settings, help and about go
		// back to.
		case 2: {
			BattleController.setCamera(0, 0);
			GameCanvas.previousStatus = 2;
			fillScreen(this.backGraphics, 0);
			this.paintMainMenu(this.backGraphics);
			GameCanvas.paintingEnded = true;
			this.tick2 = 0;
			break;
		}
		
		// Paints the battle without calling update, so play stays frozen under the in-game menu.
		case 3: {
			GameCanvas.previousStatus = 3;
			GameCanvas.gameScreen.paint(this.backGraphics, true);
			this.drawSubMenu(this.backGraphics, this.xCam + 160 - 69, this.yCam + 30);
			break;
		}
		
		case 4: {
			fillScreen(this.backGraphics, 0);
			this.paintSettings(this.backGraphics, this.xCam, this.yCam);
			break;
		}
		
		case 5: {
			fillScreen(this.backGraphics, 0);
			this.paintHelp(this.backGraphics, this.xCam, this.yCam);
			break;
		}
		
		case 6: {
			fillScreen(this.backGraphics, 0);
			this.paintAbout(this.backGraphics, this.xCam, this.yCam);
			break;
		}
		
		case 7: {
			GameCanvas.previousStatus = 7;
			GameCanvas.gameScreen.update();
			GameCanvas.gameScreen.paint(this.backGraphics, true);
			break;
		}
		
		// Dialog state: the battle is painted, and the dialog box is drawn after the blit below.
		case 10: {
			if (GameScreen.stage != 80) {
				GameScreen.hero.updateAction();
			}
			GameCanvas.gameScreen.paint(this.backGraphics, true);
			break;
		}
		
		case 11: {
			GameCanvas.gameScreen.paint(this.backGraphics, false);
			break;
		}
		
		case 12: {
			GameCanvas.gameScreen.update();
			GameCanvas.gameScreen.paint(this.backGraphics, true);
			break;
		}
		
		// Battle keeps updating under the 11-frame reveal drawn by paintCountdown.
		case 14: {
			GameCanvas.gameScreen.update();
			GameCanvas.gameScreen.paint(this.backGraphics, true);
			this.paintCountdown(this.backGraphics);
			break;
		}
		
		case 15: {
			this.paintMoveStep(this.backGraphics);
			break;
		}
		
		case 16: {
			this.openMainMenu(this.backGraphics);
			break;
		}
		case 17: {
			this.paintAnimation(this.backGraphics);
			break;
		}
		
		case 18: {
			fillScreen(this.backGraphics, 0);
			this.drawCredits();
			break;
		}
		
		case 19: {
			GameCanvas.gameScreen.update();
			GameCanvas.gameScreen.paint(this.backGraphics, true);
			this.tick();
			break;
		}
		
		case 20: {
			fillScreen(this.backGraphics, 0);
			this.drawConfirmPrompt(this.backGraphics);
			break;
		}
		
		case 21: {
			fillScreen(this.backGraphics, 0);
			this.paintWarning(this.backGraphics);
			break;
		}
		
		case 22: {
			this.paintEnding(this.backGraphics);
			break;
		}
		case 23: {
			fillScreen(this.backGraphics, 0);
			GameCanvas.menuController.paint(this.backGraphics);
			break;
		}
		
		case 33: {
			this.paintConfirmMusic(this.backGraphics);
			break;
		}
		
		case 34: {
			this.paintLoading(this.backGraphics);
			break;
		}
		
		case 35: {
			fillScreen(this.backGraphics, 0);
			this.drawSoftKeys("", "Trở về ");
			break;
		}
		
		case 40: {
			this.paintOptionMenu(ResourceLoader.extraWidth, ResourceLoader.extraHeight + 50);
			break;
		}
		
		case 42: {
			this.paintSpinnerIntro(this.backGraphics);
			break;
		}
		
		case 44: {
			this.paintExitConfirm(this.backGraphics);
			break;
		}
		
		// Pause screen: both lines are centred at xCam + 160, the first ten pixels above the
		// middle and the second twenty below.
		case 50: {
			fillScreen(this.backGraphics, 0);
			final int extraWidth = this.xCam;
			final int n = 320;
			final int n2 = 2;
			final int extraHeight = this.yCam;
			final int n3 = 240;
			final int n4 = 2;
			final int n5 = 20;
			SpriteDrawer.drawString((byte)4, "Tạm dừng", extraWidth + n / n2, extraHeight + n3 / n4 - n5 / 2, 16 | 1, 16777215, 1);
			SpriteDrawer.drawString((byte)4, "Bấm phím bất kì", this.xCam + 320 / 2, this.yCam + 240 / 2 + 20, 16 | 1, 16777215, 1);
			break;
		}
		
		case 62: {
			GameCanvas.gameScreen.paint(this.backGraphics, true);
			break;
		}
		
		case 70: {
			Renderer.paintExitPrompt(this.backGraphics);
			break;
		}
		
		case 71: {
			Renderer.paintMoreGames(this.backGraphics);
			break;
		}
		
		case 73: {
			Renderer.paintConnect(this.backGraphics);
			break;
		}
		}
		// Queued sprites must be flushed into the back buffer before it is copied out, or this
		// frame's sprites would be missing.
		ResourceLoader.flush(this.backGraphics);
		// transform 5 draws the back buffer rotated by 90 degrees
		if (this.rotated) {
			if (this.miniMapMode) {
				GameCanvas.rgbData2 = toGrayscale(GameCanvas.backSurface);
				graphics.drawRegion(Image.createRGBImage(GameCanvas.rgbData2, 320, 240, true), 0, 0, 320, 240, 5, 0, 0, 20);
			}
			else {
				graphics.drawRegion(GameCanvas.backSurface, 0, 0, 320, 240, 5, 0, 0, 20);
			}
		}
		else if (this.miniMapMode) {
			GameCanvas.rgbData2 = toGrayscale(GameCanvas.backSurface);
			graphics.drawRGB(GameCanvas.rgbData2, 0, 320, 0, 0, 320, 240, true);
		}
		else {
			graphics.drawImage(GameCanvas.backSurface, 0, 0, 20);
		}
		// The dialog is drawn straight onto the display graphics after the blit, so it is neither
		// rotated nor grayed and sits at the screen origin.
		if (GameCanvas.gameStatus == 10) {
			this.paintDialog(graphics, 0, 0);
		}
	}
	
	// mode bit 1: smooth from the end towards the start; mode bit 2: smooth forward and blend towards gray
	static void blendPixels(final int length, final int[] array, final int blend, final int grayBlend, final int mode) {
		int red = 0;
		int blue = 0;
		int redBlue = 0;
		int green = 0;
		if ((mode & 0x1) == 1) {
			for (int i = length - 1; i >= 0; --i) {
				final int pixel = array[i];
				final int pixelRedBlue = pixel & 0xFF00FF;
				final int pixelGreen = pixel & 0xFF00;
				redBlue = pixelRedBlue + ((redBlue - pixelRedBlue) * blend >> 7) & 0xFF00FF;
				green = pixelGreen + ((green - pixelGreen) * blend >> 7) & 0xFF00;
				array[i] = (redBlue | green);
			}
		}
		if ((mode & 0x2) == 2) {
			for (int i = 0; i < length; ++i) {
				final int pixel = array[i];
				final int pixelRed = pixel & 0xFF0000;
				final int pixelGreen = pixel & 0xFF00;
				final int pixelBlue = pixel & 0xFF;
				red = pixelRed + ((red - pixelRed) * blend >> 7);
				green = pixelGreen + ((green - pixelGreen) * blend >> 7);
				blue = pixelBlue + ((blue - pixelBlue) * blend >> 7);
				// Gray is the rounded mean (r + g + b + 16) / 4, with the quarter of the sum's
				// weight given by the shift; r = g = b = 200 gives 616 >> 2 = 154.
				final int gray = (red >> 16) + (green >> 8) + blue + 16 >> 2;
				array[i] = red + (((gray << 16) - red) * grayBlend >> 7) & 0xFF0000 | green + (((gray << 8) - green) * grayBlend >> 7) & 0xFF00
						| blue + ((gray - blue) * grayBlend >> 7);
			}
			return;
		}
	}
	
	/**
	 * Row-major ARGB pixels with the scan length equal to the width.
	 */
	public static int[] getPixels(final Image image) {
		final int width = image.getWidth();
		final int height = image.getHeight();
		final int[] array = new int[width * height];
		image.getRGB(array, 0, width, 0, 0, width, height);
		return array;
	}
	
	/**
	 * Each colour channel becomes 255 minus itself and alpha is kept, so 0xFF102030 becomes
	 * 0xFFEFDFCF.
	 */
	public static Image invertImage(final Image image) {
		final int width = image.getWidth();
		final int height = image.getHeight();
		final int[] pixels = getPixels(image);
		int red = 0;
		int green = 0;
		int blue = 0;
		int alpha = 0;
		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				final int pixel = pixels[i * width + j];
				red = (pixel & 0xFF0000);
				green = (pixel & 0xFF00);
				blue = (pixel & 0xFF);
				alpha = (pixel & 0xFF000000);
				// The & 0xFF after >> 24 removes the sign bits that the shift copies down from
				// alpha.
				pixels[i * width + j] = ((alpha >> 24 & 0xFF) << 24 | (255 - (red >> 16) & 0xFF) << 16 | (255 - (green >> 8) & 0xFF) << 8 | (255 - blue & 0xFF));
			}
		}
		return createImageFromPixels(pixels, width, height);
	}
	
	/**
	 * Builds the image with alpha processing on.
	 */
	public static Image createImageFromPixels(final int[] array, final int n, final int n2) {
		return Image.createRGBImage(array, n, n2, true);
	}
	
	/**
	 * The arrow's y is 80 + 20 * tick, so tick 0 points at the first option (y 80) and tick 1 at
	 * the second (y 100); the state 20 key handler keeps tick in 0..1.
	 */
	public void drawConfirmPrompt(final Graphics graphics) {
		ResourceLoader.drawString(graphics, "game.example", 160 + ResourceLoader.extraWidth, 50 + ResourceLoader.extraHeight, 17, 16777215);
		ResourceLoader.drawString(graphics, "Có", 160 + ResourceLoader.extraWidth, 80 + ResourceLoader.extraHeight, 17, 16777215);
		ResourceLoader.drawString(graphics, "Không", 160 + ResourceLoader.extraWidth, 100 + ResourceLoader.extraHeight, 17, 16777215);
		SpriteDrawer.drawRegion(66, 0 + ResourceLoader.extraWidth + 160 - 30, 80 + 20 * GameCanvas.tick + ResourceLoader.extraHeight, 44, 0, 10, 16, 20, (byte)0, 10);
	}
	
	public void drawNothing(final Graphics graphics) {
	}
	
	/**
	 * Called each frame in state 19: if the hero's action is 21 or 9 it stops the hero in action
	 * 21. On the 20th call after entering the state (tick starts at 0), it moves to state 15.
	 */
	public void tick() {
		if (GameScreen.hero.action == 21 || GameScreen.hero.action == 9) {
			GameScreen.hero.moving = false;
			GameScreen.hero.setState((byte)21);
		}
		++GameCanvas.tick;
		if (GameCanvas.tick == 20) {
			System.out.println("pass");
			changeStatus((byte)15);
		}
	}
	
	/**
	 * Only switches to state 7.
	 */
	private void openMainMenu(final Graphics graphics) {
		changeStatus((byte)7);
	}
	
	/**
	 * The story is wrapped every 9 characters and scrolls up 4 pixels a frame from y 230. The
	 * 30-pixel black band drawn last hides text below y 210, and after 100 frames the state
	 * becomes 17.
	 */
	public void paintEnding(final Graphics graphics) {
		fillScreen(graphics, 0);
		graphics.setColor(16771679);
		String story;
		if (this.tmpEnding) {
			story = "";
		}
		else {
			story = "Các phù thuỷ ác kiểm soát khu vực huyền diệu, và muốn để có thuật ma quỷ thống trị thế giới.Các loại ban đầu của bánh cho người cao tuổi cũng là phép thuật của mình vì cô phụ trách của lối vào con đường ma thuật.Ngày sinh nhật của ông nội đang đến, nhưng sự kiểm soát của các phù thủy cũng không thoát khỏi, Mary bắt tay vào một hành trình……";
		}
		final Vector<String> splitText = splitText(story, 9);
		final int n = 230 - GameCanvas.tick * 4;
		for (int i = 0; i < splitText.size(); ++i) {
			graphics.drawString(splitText.elementAt(i), 160, n + i * 20, 1 | 0x10);
		}
		++GameCanvas.tick;
		if (GameCanvas.tick > 100) {
			changeStatus((byte)17);
		}
		graphics.setColor(0);
		graphics.fillRect(0, 210, 320, 30);
	}
	
	/**
	 * Labels are compared by reference with the literal "", which is what callers pass to leave a
	 * side empty. Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT.
	 */
	public void drawSoftKeys(final String leftLabel, final String rightLabel) {
		if (leftLabel != "") {
			SpriteDrawer.drawString((byte)4, leftLabel, this.xCam + 5, this.yCam + 240 - 1, 36, 16771679, 50);
		}
		if (rightLabel != "") {
			SpriteDrawer.drawString((byte)4, rightLabel, this.xCam + 320 - 5, this.yCam + 240 - 1, 40, 16771679, 50);
		}
	}
	
	/**
	 * The tip is wrapped at 10 characters per line, 25 pixels apart. The top half of image 47 is
	 * the empty bar, and its lower half is cropped to 151 * tick / 20 pixels (75 at tick 10, 151
	 * at tick 20). Once tick reaches 21 the hero may attack, rage is enabled, the countdown state
	 * 14 starts, and music plays.
	 */
	public void paintTutorial(final Graphics graphics) {
		fillScreen(graphics, 0);
		GameCanvas.gameScreen.handleCommand(GameCanvas.tick);
		final Vector<String> splitText = splitText(GameCanvas.explainSkill[GameCanvas.tipIndex], 10);
		for (int i = 0; i < splitText.size(); ++i) {
			SpriteDrawer.drawString((byte)4, splitText.elementAt(i), 160 + ResourceLoader.extraWidth, ResourceLoader.extraHeight + i * 25 + 30, 1 | 0x10, 12596935, 200);
		}
		final int n = 150;
		SpriteDrawer.drawRegion(47, ResourceLoader.extraWidth + 84, ResourceLoader.extraHeight + n, 0, 0, 151, 44, 20, (byte)0, 0 + 1);
		SpriteDrawer.drawRegion(47, ResourceLoader.extraWidth + 84, ResourceLoader.extraHeight + n, 0, 0 + 44, 151 * GameCanvas.tick / 20, 44, 20, (byte)0, 0 + 1);
		++GameCanvas.tick;
		if (GameCanvas.tick >= 21) {
			GameScreen.hero.canAttack = true;
			GameCanvas.gameScreen.heroRage = true;
			changeStatus((byte)14);
			playMusic();
		}
	}
	
	public void drawBanner(final Graphics graphics, final int n, final int n2) {
		SpriteDrawer.drawImage(11, n, n2, 0 + 36, (byte)0, 50);
	}
	
	public void updateSize(final int n, final int n2, final int n3, final int n4) {
	}
	
	/**
	 * The stream holds a short story count, then for each story an unsigned byte line count, then
	 * for each line a speaker byte, a short byte length and that many UTF-8 bytes. Any exception
	 * is printed, and entries not reached stay null.
	 */
	public void loadDialog() {
		final DataInputStream dataInputStream = new DataInputStream((InputStream)this.getClass().getResourceAsStream("/dat/dialog.dat"));
		this.speakerIds = null;
		this.dialogLines = null;
		try {
			final short storyCount = dataInputStream.readShort();
			this.speakerIds = new byte[storyCount][];
			this.dialogLines = new String[storyCount][];
			for (int i = 0; i < storyCount; ++i) {
				final int n = SpriteDrawer.toUnsigned(dataInputStream.readByte());
				this.speakerIds[i] = new byte[n];
				this.dialogLines[i] = new String[n];
				for (int j = 0; j < n; ++j) {
					this.speakerIds[i][j] = dataInputStream.readByte();
					final byte[] array = new byte[dataInputStream.readShort()];
					dataInputStream.read(array);
					this.dialogLines[i][j] = new String(array, "UTF-8");
				}
			}
			dataInputStream.close();
		}
		catch (Exception ex) {
			System.out.println("readDialog");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Cuts by character count, not by pixel width: "abcdefghijk" with n = 9 gives "abcdefghi" and
	 * "jk". An empty string gives an empty vector, and n must be positive or the loop never ends.
	 */
	public static Vector<String> splitText(String substring, final int n) {
		final Vector<String> vector = new Vector<String>();
		while (!substring.equals("")) {
			if (substring.length() > n) {
				vector.addElement(substring.substring(0, n));
				substring = substring.substring(n);
			}
			else {
				vector.addElement(substring);
				substring = "";
			}
		}
		return vector;
	}
	
	public void paintOption(final Graphics graphics, final int n, final int n2, final int n3) {
		switch (n3) {}
	}
	
	/**
	 * The bar width scales with n in eighths of 176 pixels: n = 4 gives an 88-pixel middle centred
	 * on n2 + 160, with end caps 44 pixels to either side.
	 */
	public void drawSlider(final Graphics graphics, final int n, final int n2, final int n3) {
		ResourceLoader.drawRegion(graphics, 11, n2 + 160, n3, 6, 0, 176 * n / 8, 54, 33, 0, 0, 0, false, 0);
		ResourceLoader.drawRegion(graphics, 11, n2 + 160 - 176 * n / 16, n3, 0, 0, 6, 54, 40, 0, 0, 0, false, 0);
		ResourceLoader.drawRegion(graphics, 11, n2 + 160 + 176 * n / 16, n3, 314, 0, 6, 54, 36, 0, 0, 0, false, 0);
	}
	
	/**
	 * The speaker's name and the line are wrapped every 11 characters, and lines are 25 pixels
	 * apart. A scroll step moves three lines up 5 pixels per frame for four frames, then advances
	 * lineOffset by one. Once the wrapped lines run out, the next entry starts, or the last entry
	 * calls finishDialog. For a 30-character text (chunks of 11, 11 and 8), two presses scroll to
	 * offset 1 and then 2, and a third press moves on to the next entry.
	 */
	public void paintDialog(final Graphics graphics, final int x, final int y) {
		// speakerIds holds the speaker index into speakerNames, so every stored speaker byte must
		// be 0..4.
		this.paintOption(graphics, x, y + 120, this.speakerIds[GameCanvas.storyIndex][GameCanvas.dialogPointer]);
		graphics.drawImage(ResourceLoader.getImage(11), x, y + 240, 36);
		graphics.setColor(16771679);
		final Vector<String> splitText = splitText(GameCanvas.speakerNames[this.speakerIds[GameCanvas.storyIndex][GameCanvas.dialogPointer]] + ":" + this.dialogLines[GameCanvas.storyIndex][GameCanvas.dialogPointer], 11);
		final int size = splitText.size();
		if (this.isTalking) {
			// Clips to the 50-pixel text strip so lines sliding up do not draw over the rest of
			// the screen.
			graphics.setClip(x, y + 240 - 60, 320, 50);
			for (int i = GameCanvas.lineOffset; i < GameCanvas.lineOffset + 2 + 1; ++i) {
				if (i <= size - 1) {
					graphics.drawString(splitText.elementAt(i), x + 10, y + 240 - 60 + (i - GameCanvas.lineOffset) * 25 - GameCanvas.tick * 5, 20);
				}
			}
			// Checked before animating, so a press on a fully shown last entry ends the dialog at
			// once.
			if (GameCanvas.dialogPointer >= this.dialogLines[GameCanvas.storyIndex].length - 1) {
				if (GameCanvas.lineOffset + 1 > size - 1) {
					this.finishDialog();
					this.isTalking = false;
					return;
				}
			}
			else if (GameCanvas.lineOffset + 1 >= size) {
				++GameCanvas.dialogPointer;
				GameCanvas.lineOffset = 0;
				GameCanvas.tick = 0;
				this.isTalking = false;
				return;
			}
			++GameCanvas.tick;
			if (GameCanvas.tick >= 4) {
				this.isTalking = false;
				if (GameCanvas.dialogPointer >= this.dialogLines[GameCanvas.storyIndex].length - 1) {
					if (GameCanvas.lineOffset + 1 > size - 1) {
						this.finishDialog();
						this.isTalking = false;
						GameCanvas.tick = 0;
						return;
					}
					++GameCanvas.lineOffset;
				}
				else {
					if (GameCanvas.lineOffset + 1 >= size) {
						++GameCanvas.dialogPointer;
						GameCanvas.lineOffset = 0;
						GameCanvas.tick = 0;
						this.isTalking = false;
						return;
					}
					++GameCanvas.lineOffset;
				}
				this.isTalking = false;
			}
		}
		else {
			for (int j = GameCanvas.lineOffset; j < GameCanvas.lineOffset + 2; ++j) {
				if (j <= size - 1) {
					graphics.drawString(splitText.elementAt(j), x + 10, y + 240 - 60 + (j - GameCanvas.lineOffset) * 25, 20);
				}
			}
		}
	}
	
	/**
	 * Builds the per-character glyph arrays for paintGlyphs.
	 */
	public void showText(final String s) {
		setGlyphText(s);
	}
	
	/**
	 * Lays glyphs out eight per row; the cell width is the width of one CJK character and the row
	 * height is the font height plus 2, so glyph 10 lands in column 2 of row 1.
	 */
	public void paintGlyphs(final Graphics graphics) {
		final int charWidth = GameCanvas.smallFont.charWidth('字');
		final int lineHeight = GameCanvas.smallFont.getHeight() + 2;
		for (int i = 0; i < GameCanvas.glyphs.length; ++i) {
			graphics.setColor(glyphColor(GameCanvas.glyphColors[i]));
			graphics.drawString(GameCanvas.glyphs[i], 10 + i % 8 * charWidth, 20 + i / 8 * lineHeight, 20);
		}
	}
	
	/**
	 * Letters other than B, G and R give the same value as 'A', which is also the starting color
	 * in setGlyphText.
	 */
	public static int glyphColor(final char c) {
		switch (c) {
		case 'A': {
			return 16771679;
		}
		
		case 'B': {
			return 255;
		}
		
		case 'G': {
			return 65280;
		}
		
		case 'R': {
			return 16711680;
		}
		
		default: {
			return 16771679;
		}
		}
	}
	
	// "#X" in the text switches the color of the following characters to X
	public static void setGlyphText(final String s) {
		// The output length is the text length minus 2 for each '#', so "ab#Rcd" yields four
		// glyphs: a and b in 'A', c and d in 'R'. Every '#' must be followed by a letter, or
		// charAt throws.
		final int length = s.length();
		int count = length;
		for (int i = 0; i < length; ++i) {
			if (s.charAt(i) == '#') {
				count -= 2;
			}
		}
		GameCanvas.glyphs = new String[count];
		GameCanvas.glyphColors = new char[count];
		int n = 0;
		char c = 'A';
		for (int j = 0; j < length; ++j) {
			final char ch = s.charAt(j);
			if (ch == '#') {
				c = s.charAt(++j);
			}
			else {
				GameCanvas.glyphs[n] = ch + "";
				GameCanvas.glyphColors[n] = c;
				++n;
			}
		}
	}
	
	/**
	 * Every story index ends in state 7; story 4 also unfreezes the hero and story 8 hides the
	 * battle controller. When GameScreen asks to resume, the status is then replaced by 12.
	 * Callers reset isTalking and tick themselves.
	 */
	public void finishDialog() {
		switch (GameCanvas.storyIndex) {
		case 4: {
			GameScreen.hero.frozen = false;
			changeStatus((byte)7);
			break;
		}
		
		case 8: {
			changeStatus((byte)7);
			GameScreen.battleController.visible = false;
			break;
		}
		
		case 11: {
			changeStatus((byte)7);
			break;
		}
		
		case 13: {
			changeStatus((byte)7);
			break;
		}
		
		case 17: {
			changeStatus((byte)7);
			break;
		}
		
		default: {
			changeStatus((byte)7);
			break;
		}
		}
		GameCanvas.dialogSelected = false;
		if (GameCanvas.gameScreen.resumeAfterDialog) {
			changeStatus((byte)12);
		}
	}
	
	/**
	 * An 11-frame wipe (tick 0..10) drawn with drawSpinner in its growing direction, while
	 * stripSteps[0] counts up and each slot past maxOption bumps the next. Afterwards the result
	 * is chosen in order: a dead hero goes to the prompt state 20, stage 119 or subMode 99 goes to
	 * the credits state 18, and otherwise the next stage is unlocked and screen 9 opens.
	 */
	private void paintMoveStep(final Graphics graphics) {
		GameMIDlet.frameDelay = 70;
		final int n = 10;
		if (GameCanvas.tick <= n) {
			this.drawSpinner(GameCanvas.tick, n, ResourceLoader.extraWidth - 200 + 160, ResourceLoader.extraHeight - 200 + 120, false);
			++GameCanvas.tick;
			++this.stripSteps[0];
			for (int i = 0; i < this.stripSteps.length - 1; ++i) {
				if (this.stripSteps[i] > this.maxOption) {
					++this.stripSteps[i + 1];
				}
			}
		}
		else {
			ResourceLoader.setOrigin(0, 0);
			GameScreen.hero.moving = false;
			if (GameScreen.hero.health <= 0) {
				ResourceLoader.releaseImages();
				changeStatus((byte)20);
			}
			else if (GameScreen.stage == 119) {
				ResourceLoader.releaseImages();
				changeStatus((byte)18);
			}
			else if (GameCanvas.gameScreen.subMode == 99) {
				changeStatus((byte)18);
			}
			else {
				++GameScreen.stage;
				// unlock the next stage; every 24 stages a new chapter opens
				if (StoryController.unlocked[1 + GameScreen.stage / 24][GameScreen.stage % 24] == 0) {
					StoryController.unlocked[1 + GameScreen.stage / 24][GameScreen.stage % 24] = 1;
				}
				if (GameScreen.stage % 24 == 0) {
					StoryController.unlocked[0][GameScreen.stage / 24] = 1;
				}
				StoryController.showScreen(9);
			}
		}
	}
	
	/**
	 * Checks tick before incrementing it, so frames 0..10 draw the shrinking wipe and the eleventh
	 * frame enters state 7 and clears paintingEnded.
	 */
	private void paintCountdown(final Graphics graphics) {
		final int n = 10;
		if (GameCanvas.tick <= n) {
			this.drawSpinner(GameCanvas.tick, n, ResourceLoader.extraWidth - 200 + 160, ResourceLoader.extraHeight - 200 + 120, true);
		}
		else {
			changeStatus((byte)7);
			GameCanvas.paintingEnded = false;
		}
		++GameCanvas.tick;
	}
	
	
	/**
	 * The value passed after 90 is (n2 - n5) * (360 / n2). With n2 = 10 the step is 36, so when b
	 * is true it falls from 360 at n = 0 to 0 at n = 10, and when b is false it rises from 0 to
	 * 360. The 400x400 box is centred on xCam + 160, yCam + 120.
	 */
	public void drawSpinner(final int n, final int n2, final int n3, final int n4, final boolean b) {
		int n5;
		if (b) {
			n5 = n;
		}
		else {
			n5 = n2 - n;
		}
		SpriteDrawer.fillShape((byte)2, this.xCam - 200 + 160, this.yCam - 200 + 120, 0 + 400, 0 + 400, 90, (n2 - n5) * (360 / n2), true, 20, 0, 0 + 3000);
	}
	
	/**
	 * Four shapes start at 0, 90, 180 and 270, each with a value of tick * 9 that reaches 90 at
	 * tick 10. On the eleventh frame the battle starts running in state 7 with selectedSlot 2 and
	 * waitTicks 0.
	 */
	public void paintSpinnerIntro(final Graphics graphics) {
		if (GameCanvas.tick < 11) {
			for (int i = 0; i < 4; ++i) {
				SpriteDrawer.fillShape((byte)2, ResourceLoader.extraWidth - 200 + 160, ResourceLoader.extraHeight - 200 + 120, 0 + 400, 0 + 400, 0 + 90 * i, GameCanvas.tick * 9, true, 20, 0, 0 + 3000);
			}
		}
		else {
			changeStatus((byte)7);
			GameCanvas.gameScreen.running = true;
			GameCanvas.gameScreen.selectedSlot = 2;
			GameCanvas.gameScreen.waitTicks = 0;
		}
		++GameCanvas.tick;
	}
	
	private void paintAbout(final Graphics graphics, final int x, final int y) {
		fillScreen(graphics, 0);
		for (int i = 0; i < this.aboutText.length; ++i) {
			SpriteDrawer.drawString((byte)4, this.aboutText[i], x + 160, y + 10 + i * 25, 17, 12596935, 1);
		}
		this.drawSoftKeys("", "Trở về ");
	}
	
	/**
	 * tick is the page index here: paint never changes it, and the state 5 keys cycle it over
	 * 0..4. The counter shows it one-based, for example "<<  1/5  >>".
	 */
	private void paintHelp(final Graphics graphics, final int x, final int y) {
		this.pageCount = 5;
		SpriteDrawer.drawFrame(41, GameCanvas.tick, x + 160 + 13, y + 120 + 10, SpriteData.helpTable, false, false, 10, 0, 0);
		SpriteDrawer.drawString((byte)4, "<<  " + (GameCanvas.tick + 1) + "/" + this.pageCount + "  >>", 160 - 1 + x, 240 - 5 + y, 33, 12596935, 11);
		this.drawSoftKeys("", "Trở về ");
	}
	
	/**
	 * Shows the message for 30 frames, then exits the MIDlet.
	 */
	private void paintWarning(final Graphics graphics) {
		BattleController.setCamera(0, 0);
		final String[] array = { "Cảm tạ sử dụng " };
		graphics.setFont(GameCanvas.smallFont);
		for (int i = 0; i < array.length; ++i) {
			SpriteDrawer.drawString((byte)4, array[i], 160, 40 + i * 20, 16 | 1, 16777215, 1);
		}
		++GameCanvas.tick;
		if (GameCanvas.tick > 30) {
			GameMIDlet.exit();
		}
	}
	
	/**
	 * The confirm key in state 4 toggles musicOn, and the next frame shows the new value.
	 */
	private void paintSettings(final Graphics graphics, final int n, final int n2) {
		fillScreen(graphics, 0);
		SpriteDrawer.drawString((byte)4, "Cài đặt", 161 + n, 30 + n2, 17, 12596935, 1);
		SpriteDrawer.drawString((byte)4, "Âm thanh " + (GameCanvas.musicOn ? "Bật" : "Tắt"), 160 + n, 90 + n2, 16 | 1, 12596935, 1);
		this.drawSoftKeys("Thiết lập", "Trở về ");
	}

	/**
	 * Below zero gives n2 - 1 and above n2 - 1 gives 0, so wrapIndex(-1, 5) is 4 and wrapIndex(5,
	 * 5) is 0. An in-range value passes through a byte cast, so it comes back unchanged only up to
	 * 127.
	 */
	public int wrapIndex(final int n, final int n2) {
		int wrapped = (byte)n;
		if (n < 0) {
			wrapped = n2 - 1;
		}
		if (n > n2 - 1) {
			wrapped = 0;
		}
		return wrapped;
	}
	
	/**
	 * Picks one of the first three tracks, using the bound 3, and does nothing while music is off.
	 */
	public void playMusic() {
		if (!GameCanvas.musicOn) {
			return;
		}
		MusicPlayer.play(GameCanvas.gameScreen.random(3));
	}
	
	public static void playMusicById(final int n) {
		if (!GameCanvas.musicOn) {
			return;
		}
		MusicPlayer.play(n);
	}
	
	/**
	 * Stops only when musicOn is false; the settings handler calls it right after switching the
	 * flag off, so the flag is already false at that point.
	 */
	public void stopMusic() {
		if (GameCanvas.musicOn) {
			return;
		}
		MusicPlayer.stop();
	}
	
	// maps QWERTY keys to the numeric keypad codes
	int mapKeyCode(final int n) {
		// The cases are ASCII lowercase codes: t, f, g, h, v, b and n become 2, 4, 5, 6, 7, 8 and
		// 9; r, y and m become 1, 3 and 0; u becomes * and j becomes #. Any other code passes
		// through unchanged.
		int n2 = n;
		switch (n) {
		case 116: {
			n2 = 50;
			break;
		}
		
		case 102: {
			n2 = 52;
			break;
		}
		
		case 103: {
			n2 = 53;
			break;
		}
		
		case 104: {
			n2 = 54;
			break;
		}
		
		case 118: {
			n2 = 55;
			break;
		}
		
		case 98: {
			n2 = 56;
			break;
		}
		
		case 110: {
			n2 = 57;
			break;
		}
		
		case 114: {
			n2 = 49;
			break;
		}
		
		case 121: {
			n2 = 51;
			break;
		}
		
		case 109: {
			n2 = 48;
			break;
		}
		
		case 117: {
			n2 = 42;
			break;
		}
		
		case 106: {
			n2 = 35;
			break;
		}
		}
		return n2;
	}
	
	/**
	 * Every mapped key first goes to GameScreen.handleEvent, whatever the state, and is then
	 * dispatched by gameStatus; states with no case ignore it here.
	 */
	public void keyPressed(int n) {
		n = this.mapKeyCode(n);
		GameCanvas.gameScreen.handleEvent(n);
		if (n == 55) {
			System.out.println("gameStatus:" + GameCanvas.gameStatus + "    " + StoryController.screenId);
		}
		this.lastKey = n;
		switch (GameCanvas.gameStatus) {
		case -3: {
			this.handleMenuKey(n);
			break;
		}
		
		// Any key steps the loading chain: -2 to -1, -1 to the loading state 34, and 0 to the main
		// menu 2.
		case -2: {
			changeStatus((byte)-1);
			break;
		}
		
		case -1: {
			changeStatus((byte)34);
			break;
		}
		
		case 0: {
			changeStatus((byte)2);
			break;
		}
		
		// Confirm only raises mainMenuSelected, which paintMainMenu acts on; right and down step
		// the cursor forward, left and up step it back, each wrapping over six entries.
		case 2: {
			switch (n) {
			case -6:
			case -5:
			case 53: {
				if (!GameCanvas.mainMenuSelected) {
					GameCanvas.mainMenuSelected = true;
					break;
				}
				break;
			}
			
			case -4:
			case -2:
			case 54:
			case 56: {
				this.downPressed = true;
				if (GameCanvas.p_select < this.mainMenu.length - 1) {
					++GameCanvas.p_select;
					break;
				}
				GameCanvas.p_select = 0;
				break;
			}
			
			case -3:
			case -1:
			case 50:
			case 52: {
				this.upPressed = true;
				if (GameCanvas.p_select > 0) {
					--GameCanvas.p_select;
					break;
				}
				GameCanvas.p_select = this.mainMenu.length - 1;
				break;
			}
			}
			break;
		}
		// In-game menu: soft right resumes play, confirm opens the entry under p_select, and up
		// and down wrap over five entries. The quit entry goes to the exit prompt, state 44.
		case 3: {
			switch (n) {
			case -7: {
				changeStatus((byte)7);
				break;
			}
			
			case -6:
			case -5:
			case 53: {
				switch (GameCanvas.p_select) {
				case 0: {
					changeStatus((byte)7);
					break;
				}
				
				case 1: {
					changeStatus((byte)5);
					break;
				}
				
				case 2: {
					changeStatus((byte)6);
					break;
				}
				
				case 3: {
					changeStatus((byte)4);
					break;
				}
				
				case 4: {
					changeStatus((byte)44);
					break;
				}
				}
				GameCanvas.p_select = 0;
				break;
			}
			
			case -2:
			case 56: {
				if (GameCanvas.p_select < this.gameMenu.length - 1) {
					++GameCanvas.p_select;
				}
				else {
					GameCanvas.p_select = 0;
				}
				break;
			}
			
			case -1:
			case 50:
			{
				if (GameCanvas.p_select > 0) {
					--GameCanvas.p_select;
				}
				else {
					GameCanvas.p_select = this.gameMenu.length - 1;
				}
				break;
			}
			}
			break;
		}
		
		case 4: {
			switch (n) {
			case -7: {
				// Returns to the state recorded by paint (main menu, in-game menu or battle).
				changeStatus(GameCanvas.previousStatus);
				break;
			}
			
			case -6:
			case -5:
			case 53: {
				GameCanvas.musicOn = !GameCanvas.musicOn;
				if (GameCanvas.musicOn) {
					this.playMusic();
					break;
				}
				this.stopMusic();
				break;
			}
			}
			break;
		}
		
		case 5: {
			switch (n) {
			case -7: {
				GameCanvas.tick = 0;
				changeStatus(GameCanvas.previousStatus);
				break;
			}
			
			case -6:
			case -5:
			case 53: {
				if (GameCanvas.tick < this.pageCount - 1) {
					++GameCanvas.tick;
					break;
				}
				GameCanvas.tick = 0;
				break;
			}
			}
			break;
		}
		
		case 6: {
			switch (n) {
			case -7:
			case -6: {
				changeStatus(GameCanvas.previousStatus);
				break;
			}
			}
			break;
		}
		
		case 7:
		case 43: {
			GameScreen.hero.onKeyPressed(n);
			break;
		}
		
		// tick is a cursor over 0..2 and confirm picks state 1, 2 or 21.
		case 8: {
			switch (n) {
			case -6:
			case -5: {
				switch (GameCanvas.tick) {
				case 0: {
					changeStatus((byte)1);
					break;
				}
				
				case 1: {
					changeStatus((byte)2);
					break;
				}
				
				case 2: {
					changeStatus((byte)21);
					break;
				}
				}
				break;
			}
			
			case -2: {
				// Increments first, then wraps, so a tick of 2 becomes 3 and then 0.
				GameCanvas.tick = ((++GameCanvas.tick >= 3) ? 0 : GameCanvas.tick);
				break;
			}
			
			case -1: {
				GameCanvas.tick = ((--GameCanvas.tick <= -1) ? 2 : GameCanvas.tick);
				break;
			}
			}
			break;
		}
		
		case 9: {
			switch (n) {
			case -6: {
				changeStatus((byte)7);
				break;
			}
			}
			break;
		}
		
		// A confirm or down key starts one scroll step unless one is already running; key 0 ends
		// the whole dialog at once.
		case 10: {
			switch (n) {
			case -5:
			case -2:
			case 53:
			case 56: {
				if (this.isTalking) {
					break;
				}
				this.isTalking = true;
				GameCanvas.tick = 0;
				break;
			}
			
			case 48: {
				this.finishDialog();
				this.isTalking = false;
				GameCanvas.tick = 0;
				break;
			}
			}
			break;
		}
		
		// Keys count only after p_select has gone past 10. At tick 0, 4, 8, 12 or 16 a key bumps
		// tick and clears p_select, at 17 it returns to the main menu, and at any other tick it is
		// ignored.
		case 17: {
			if (GameCanvas.p_select > 10) {
				if (GameCanvas.tick != 0 && GameCanvas.tick != 4 && GameCanvas.tick != 8 && GameCanvas.tick != 12) {
					if (GameCanvas.tick == 16) {
						++GameCanvas.tick;
						GameCanvas.p_select = 0;
					}
					else if (GameCanvas.tick == 17) {
						changeStatus((byte)2);
					}
				}
				else {
					++GameCanvas.tick;
					GameCanvas.p_select = 0;
				}
				break;
			}
			break;
		}
		
		// Two-option prompt with tick as cursor (0 or 1): images are released first, then 0 opens
		// story screen 9 and 1 returns to the main menu.
		case 20: {
			switch (n) {
			case -7: {
				changeStatus((byte)2);
				break;
			}
			
			case -6:
			case -5:
			case 53: {
				ResourceLoader.releaseImages();
				switch (GameCanvas.tick) {
				case 0: {
					StoryController.showScreen(9);
					break;
				}
				
				case 1: {
					changeStatus((byte)2);
					break;
				}
				}
				GameCanvas.tick = 0;
				break;
			}
			
			case -4:
			case -2:
			case 54:
			case 56: {
				if (GameCanvas.tick < 1) {
					++GameCanvas.tick;
					break;
				}
				GameCanvas.tick = 0;
				break;
			}
			
			case -3:
			case -1:
			case 50:
			case 52: {
				if (GameCanvas.tick > 0) {
					--GameCanvas.tick;
					break;
				}
				GameCanvas.tick = 1;
				break;
			}
			}
			break;
		}
		
		// Keys are ignored until the ending text has run for more than 30 frames.
		case 22: {
			switch (n) {
			case -6:
			case -5:
			case 53: {
				if (GameCanvas.tick > 30) {
					if (this.tmpEnding) {
						changeStatus((byte)18);
						this.text = null;
					}
					else {
						this.text = null;
						changeStatus((byte)17);
					}
					break;
				}
				break;
			}
			}
			break;
		}
		
		case 23: {
			GameCanvas.menuController.keyPressed(n);
			break;
		}
		
		// The answer to the music prompt sets musicOn, and either way loading continues in state
		// 34.
		case 33: {
			switch (n) {
			case -7: {
				GameCanvas.musicOn = false;
				changeStatus((byte)34);
				break;
			}
			
			case -6:
			case -5:
			case 53: {
				GameCanvas.musicOn = true;
				changeStatus((byte)34);
				break;
			}
			}
			break;
		}

		case 35: {
			switch (n) {
			case -7: {
				changeStatus((byte)23);
				break;
			}
			
			case -6:
			case -5:
			case 53: {
				changeStatus((byte)36);
				break;
			}
			}
			break;
		}
		
		case 36: {
			switch (n) {
			case -7: {
				changeStatus(GameCanvas.previousStatus);
				break;
			}
			
			case -4:
			case -3:
			case 52:
			case 54: {
				// Flips tick between 0 and 1.
				GameCanvas.tick ^= 1;
				break;
			}
			}
			break;
		}
		
		case 44: {
			switch (n) {
			case -7: {
				changeStatus((byte)3);
				break;
			}
			
			case -6: {
				ResourceLoader.releaseImages();
				changeStatus((byte)2);
				break;
			}
			}
			break;
		}
		
		// Any key resumes: the saved status is written directly, not through changeStatus, so tick
		// and p_select keep their values from before the pause.
		case 50: {
			this.playMusic();
			GameCanvas.gameStatus = this.pausedStatus;
			this.isPaused = false;
			break;
		}
		
		case 60: {
			switch (n) {
			case -7: {
				changeStatus((byte)3);
				break;
			}
			
			case -6:
			case -5:
			case 53: {
				switch (GameCanvas.tick) {
				case 0: {
					changeStatus((byte)2);
					ResourceLoader.releaseImages();
					break;
				}
				
				case 1: {
					changeStatus((byte)3);
					break;
				}
				}
				GameCanvas.tick = 0;
				break;
			}
			
			case -4:
			case -2:
			case 54:
			case 56: {
				if (GameCanvas.tick < 1) {
					++GameCanvas.tick;
					break;
				}
				GameCanvas.tick = 0;
				break;
			}
			
			case -3:
			case -1:
			case 50:
			case 52: {
				if (GameCanvas.tick > 0) {
					--GameCanvas.tick;
					break;
				}
				GameCanvas.tick = 1;
				break;
			}
			}
			break;
		}
		
		case 70: {
			switch (n) {
			case -7: {
				changeStatus((byte)71);
				break;
			}
			
			case -6:
			case -5:
			case 53: {
				changeStatus(GameCanvas.previousStatus);
				break;
			}
			}
			break;
		}
		
		// Confirm calls GameMIDlet.launch(1) before exiting; soft right just exits.
		case 71: {
			switch (n) {
			case -7: {
				GameMIDlet.exit();
				break;
			}
			
			case -6:
			case -5:
			case 53: {
				GameMIDlet.launch(1);
				GameMIDlet.exit();
				break;
			}
			}
			break;
		}
		
		case 73: {
			switch (n) {
			case -7: {
				changeStatus((byte)2);
				break;
			}
			
			case -6: {
				GameMIDlet.launch(0);
				GameMIDlet.exit();
				break;
			}
			}
			break;
		}
		}
	}
	
	/**
	 * The hero receives releases only in states 7 and 43, but the key's bit in keyFlags is cleared
	 * in every state.
	 */
	public void keyReleased(final int n) {
		this.verticalFlag = -1;
		final int mapKeyCode = this.mapKeyCode(n);
		if (GameCanvas.gameStatus == 7 || GameCanvas.gameStatus == 43) {
			GameScreen.hero.onKeyReleased(mapKeyCode);
			this.lastKey = 0;
		}
		clearFlag(mapKeyCode);
	}
	
	public void drawButton(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
		SpriteDrawer.drawRegion(11, n, n2, 0, 0, 0 + 177, 0 + 47, 20, (byte)0, 0 + 100);
	}
	
	public void showNotify() {
	}
	
	/**
	 * GameListener: GameScreen calls it once a stage has ended and the state has moved on, so keys
	 * held in battle are dropped.
	 */
	public void onEvent() {
		GameCanvas.keyFlags = 0;
	}
	
	/**
	 * Not done while a dialog is showing. Otherwise it saves the current status once, shows the
	 * pause state 50, stops music and clears the held-key bits, so keys held when the screen was
	 * hidden do not stay set after it returns.
	 */
	public void hideNotify() {
		if (GameCanvas.gameStatus == 10) {
			return;
		}
		if (!this.isPaused) {
			this.pausedStatus = GameCanvas.gameStatus;
		}
		this.isPaused = true;
		GameCanvas.gameStatus = 50;
		MusicPlayer.stop();
		GameCanvas.keyFlags = 0;
	}
	
	public void onPointerDrag(final int n, final int n2) {
	}
	
	/**
	 * Fills nest inward one pixel at a time; bordered adds a 2-pixel outer frame, so a 61-wide
	 * panel with a border covers 65 pixels from x - 2.
	 */
	public static void drawPanel(final int x, final int y, final int width, final int height, final int layer, final boolean bordered) {
		if (bordered) {
			SpriteDrawer.fillBox((byte)1, x - 2, y - 2, width + 4, height + 4, true, 20, 0, layer);
			SpriteDrawer.fillShape((byte)0, x - 1, y - 1, width + 2, height + 2, 4, 4, true, 20, 5765631, layer);
		}
		SpriteDrawer.fillShape((byte)0, x, y, width, height, 4, 4, true, 20, 10820132, layer);
		SpriteDrawer.fillShape((byte)0, x + 1, y + 1, width - 2, height - 2, 4, 4, true, 20, 16772191, layer);
		SpriteDrawer.fillBox((byte)1, x + 2, y + 2, width - 4, height - 4, true, 20, 16744448, layer);
	}
	
	public void onPointerMove(final int n, final int n2, final int n3) {
	}
	
	/**
	 * Draws a 61-pixel-wide panel centred in a 176-pixel area, at x + (176 - 61) / 2 = x + 57.
	 */
	public void paintMenuTab(final int n, final int n2, final boolean b, final String s) {
		final String[] array = { "Thuộc tính", "Hành trang", "Trang bị", "Nhiệm vụ", "Kỹ năng", "Menu", "Hợp thành" };
		int n3 = 0;
		for (int i = 0; i < array.length; ++i) {
			if (s == array[i]) {
				n3 = i;
				break;
			}
		}
		final int borderX = 61;
		drawPanel(n + (176 - borderX) / 2, n2, borderX, 21, 10, false);
	}
	
	/**
	 * The extra argument is kept only when the target is state 23, where it becomes
	 * StoryController's screen id.
	 */
	public static void openScreen(final String[] options, final int n, final int n2) {
		GameCanvas.returnState = (byte)n;
		GameCanvas.returnOptions = options;
		if (GameCanvas.returnState == 23) {
			GameCanvas.returnArg = n2;
		}
		changeStatus((byte)40);
	}
	
	/**
	 * After tick passes 10 (the eleventh frame) it switches to the target. For state 23 it sets
	 * the screen id and writes gameStatus directly; for other targets it also resets tick by hand,
	 * because changeStatus is not used.
	 */
	public void paintOptionMenu(final int n, final int n2) {
		drawMenuBox(n, n2, 320, 25 * GameCanvas.returnOptions.length + 1, GameCanvas.returnOptions, 20);
		++GameCanvas.tick;
		if (GameCanvas.tick > 10) {
			if (GameCanvas.returnState == 23) {
				StoryController.screenId = GameCanvas.returnArg;
				GameCanvas.gameStatus = 23;
			}
			else {
				GameCanvas.tick = 0;
				GameCanvas.gameStatus = GameCanvas.returnState;
			}
		}
	}
	
	public static void drawMenuBox(final int x, final int y, final int width, final int height, final String[] labels, final int layer) {
		// Nothing is drawn while the game screen is blacked out.
		if (GameCanvas.gameScreen.blackoutTicks > 0) {
			return;
		}
		final int boxHeight = 25 * labels.length + 1;
		// Three stacked fills, each one pixel lower and two pixels shorter; each label is then
		// drawn twice, offset by a pixel, for a shadow.
		SpriteDrawer.fillBox((byte)1, x, y, width, boxHeight, true, 20, 6371384, layer);
		SpriteDrawer.fillBox((byte)1, x, y + 1, width, boxHeight - 2, true, 20, 6371384, layer);
		SpriteDrawer.fillBox((byte)1, x, y + 2, width, boxHeight - 4, true, 20, 5743319, layer);
		for (int i = 0; i < labels.length; ++i) {
			SpriteDrawer.drawString((byte)4, labels[i], x + width / 2 + 1, y + 3 + 25 * i + 1, 17, 11711407, layer);
			SpriteDrawer.drawString((byte)4, labels[i], x + width / 2, y + 3 + 25 * i, 17, 16777215, layer);
		}
	}
	
	public static final String intToString(final int n) {
		return new Integer(n).toString();
	}
	
	/**
	 * b moves the text down one pixel; the layer is n + 1.
	 */
	public void drawTextLine(final int n, final boolean b, final int n2, final int n3, final String s, final int n4) {
		SpriteDrawer.drawString((byte)4, s, n2, b ? (n3 + 1) : n3, 20, n4, n + 1);
	}
	
	public void handleTouch(final int n, final int n2, final int n3) {
	}
	
	/**
	 * Digits are collected least significant first (up to 10, enough for any int) and drawn most
	 * significant first: 407 is stored as 7, 0, 4 and drawn as 4, 0, 7. Each digit's source x is
	 * digit * n5 and steps are n5 + n6 apart. Expects n2 >= 0, and returns the digit count.
	 */
	public static int drawNumber(final int n, int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final int n10) {
		final int n11 = n5;
		int count = 0;
		final int[] array = new int[10];
		do {
			array[count] = n2 % 10;
			n2 /= 10;
			++count;
		} while (n2 > 0);
		for (int i = 0; i < count; ++i) {
			SpriteDrawer.drawRegion(n, n3 + i * (n11 + n6), n4, array[count - 1 - i] * n5, n10, n5, n9, n7, (byte)0, n8);
		}
		return count;
	}
	
	public static int drawNumberCentered(final int n, int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final int n10) {
		final int n11 = n5;
		int count = 0;
		final int[] array = new int[10];
		do {
			array[count] = n2 % 10;
			n2 /= 10;
			++count;
		} while (n2 > 0);
		for (int i = 0; i < count; ++i) {
			// Shifts the run left by half its total width: three digits with n5 = 10 and n6 = 2
			// span 36 pixels, so they start at n3 - 18.
			SpriteDrawer.drawRegion(n, n3 + i * (n11 + n6) - count * (n11 + n6) / 2, n4, array[count - 1 - i] * n5, n10, n5, n9, n7, (byte)0, n8);
		}
		return count;
	}
	
	/**
	 * Soft-key labels match the state 33 handler, where soft left turns music on and soft right
	 * leaves it off.
	 */
	public void paintConfirmMusic(final Graphics graphics) {
		fillScreen(graphics, 0);
		SpriteDrawer.drawImage(75, ResourceLoader.extraWidth + 160 - 15, 120 + ResourceLoader.extraHeight - 10, 0 + 36, (byte)0, 20);
		SpriteDrawer.drawString((byte)4, "Xác nhận mở nhạc", 160, 120, 17, 16771679, 50);
		this.drawSoftKeys("Có", "Không");
	}
	
	/**
	 * tick rises before the switch, so the loading steps run on frames 3, 5 and 6, one per frame,
	 * and the bar repaints in between. On frame 21 the state becomes 17 and music starts if it is
	 * on.
	 */
	public void paintLoading(final Graphics graphics) {
		fillScreen(graphics, 0);
		final int n = 50;
		final int n2 = 150;
		SpriteDrawer.drawRegion(47, ResourceLoader.extraWidth + 84, ResourceLoader.extraHeight + n2, 0, 0, 0 + 151, 0 + 44, 20, (byte)0, 0 + 1);
		SpriteDrawer.drawRegion(47, ResourceLoader.extraWidth + 84, ResourceLoader.extraHeight + n2, 0, 0 + 44, 151 * GameCanvas.tick / 20, 44, 20, (byte)0, 0 + 1);
		++GameCanvas.tick;
		switch (GameCanvas.tick) {
		case 3: {
			StoryController.loadResources();
			return;
		}
		
		case 5: {
			StoryController.loadStory();
			return;
		}
		
		case 6: {
			SpriteData.loadTables();
			return;
		}
		
		case 21: {
			changeStatus((byte)17);
			if (GameCanvas.musicOn) {
				this.playMusic();
				return;
			}
			break;
		}
		}
	}
	
	public static void drawTinted(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
		for (int i = 0; i < GameCanvas.rgbData2.length; ++i) {
			// The alpha is n5 * 255 / n6 (n5 = 1, n6 = 2 gives 127) over the low 24 bits of n7. n6
			// must be nonzero, and n3 * n4 must fit in the array.
			GameCanvas.rgbData2[i] = (n5 * 255 / n6 << 24 | (n7 & 0xFFFFFF));
		}
		graphics.drawRGB(GameCanvas.rgbData2, 0, n3, n, n2, n3, n4, true);
	}
	
	// every pixel except pure white becomes an opaque gray taken from its green channel
	public static int[] toGrayscale(final Image image) {
		// The buffer matches the image size; only the green channel is used, so a pixel with green
		// 0x66 becomes 0xFF666666.
		final int[] array = new int[image.getWidth() * image.getHeight()];
		image.getRGB(array, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < array.length; ++i) {
			final int n = (array[i] & 0xFF0000) >> 16;
			final int n2 = (array[i] & 0xFF00) >> 8;
			final int n3 = array[i] & 0xFF;
			if (array[i] != 16777215) {
				array[i] = (n2 << 16 | n2 << 8 | n2 | 0xFF000000);
			}
		}
		return array;
	}
	
	// nearest-neighbour scaling to n x n2
	public static Image scaleImage(final Image image, final int n, final int n2) {
		final int width = image.getWidth();
		final int height = image.getHeight();
		final int[] array = new int[width * height];
		image.getRGB(array, 0, width, 0, 0, width, height);
		final int[] array2 = new int[n2];
		final int[] array3 = new int[n];
		int n4 = 0;
		int n5 = 0;
		int n6 = 0;
		int n7 = 0;
		final int n8 = (height > n2) ? height : n2;
		for (int i = 0; i <= n8; ++i) {
			array2[n5] = n4;
			n6 += height;
			n7 += n2;
			if (n6 > n8) {
				n6 -= n8;
				++n4;
			}
			if (n7 > n8) {
				n7 -= n8;
				++n5;
			}
		}
		int n9 = 0;
		int n10 = 0;
		int n11 = 0;
		int n12 = 0;
		final int n13 = (width > n) ? width : n;
		for (int i = 0; i <= n13; ++i) {
			array3[n10] = (short)n9;
			n11 += width;
			n12 += n;
			if (n11 > n13) {
				n11 -= n13;
				++n9;
			}
			if (n12 > n13) {
				n12 -= n13;
				++n10;
			}
		}
		final int[] array4 = new int[n * n2];
		int n15 = 0;
		int n16 = 0;
		int n14 = -1;
		for (int j = 0; j < n2; ++j) {
			if (n14 != array2[j]) {
				int n17 = 0;
				for (int k = 0; k < n; ++k) {
					array4[n15 + n17] = array[n16 + array3[k]];
					++n17;
				}
				n16 += (array2[j] - n14) * width;
			}
			else {
				System.arraycopy(array4, n15 - n, array4, n15, n);
			}
			n14 = array2[j];
			n15 += n;
		}
		return Image.createRGBImage(array4, n, n2, false);
	}
	
	/**
	 * Five images appear in turn, each stepping through three positions: stages 0 to 2 use six
	 * frames and stages 3 and 4 use five. Stage 5 then waits 20 frames and returns to the main
	 * menu, for 18 + 10 + 20 = 48 frames in all. Position 0 for stages 3 and 4 is (-500, -500),
	 * which is off screen.
	 */
	void paintAnimation(final Graphics graphics) {
		BattleController.drawScene(84, 0, 50, 1);
		final int[][] array = { { 160, 132 }, { 121, 186 }, { 89, 240 } };
		final int[][] array2 = { { -64, 91 }, { -28, 117 }, { 0, 142 } };
		final int[][] array3 = { { 241, 143 }, { 193, 120 }, { 149, 103 } };
		final int[][] array4 = { { -500, -500 }, { -66, 149 }, { 0, 102 } };
		final int[][] array5 = { { -500, -500 }, { 259, 89 }, { 203, 121 } };
		switch (this.animStage) {
		case 0: {
			this.animSequence = new int[] { 0, 1, 2, 2, 2, 2 };
			SpriteDrawer.drawImage(79, array[this.animSequence[this.animFrame]][0], array[this.animSequence[this.animFrame]][1], 20 + 16, (byte)0, 2);
			++this.animFrame;
			if (this.animFrame == this.animSequence.length) {
				this.animStage = 1;
				this.animFrame = 0;
				break;
			}
			break;
		}
		
		case 1: {
			this.animSequence = new int[] { 0, 1, 2, 2, 2, 2 };
			SpriteDrawer.drawImage(81, array2[this.animSequence[this.animFrame]][0], array2[this.animSequence[this.animFrame]][1], 20 + 16, (byte)0, 2);
			++this.animFrame;
			if (this.animFrame == this.animSequence.length) {
				this.animStage = 2;
				this.animFrame = 0;
				break;
			}
			break;
		}
		
		case 2: {
			this.animSequence = new int[] { 0, 1, 2, 2, 2, 2 };
			SpriteDrawer.drawImage(82, array3[this.animSequence[this.animFrame]][0], array3[this.animSequence[this.animFrame]][1], 0 + 4 + 16, (byte)0, 2);
			++this.animFrame;
			if (this.animFrame == this.animSequence.length) {
				this.animStage = 3;
				this.animFrame = 0;
				break;
			}
			break;
		}
		
		case 3: {
			this.animSequence = new int[] { 0, 1, 2, 2, 2 };
			SpriteDrawer.drawImage(80, array4[this.animSequence[this.animFrame]][0], array4[this.animSequence[this.animFrame]][1], 0 + 4 + 16, (byte)0, 2);
			++this.animFrame;
			if (this.animFrame == this.animSequence.length) {
				this.animStage = 4;
				this.animFrame = 0;
				break;
			}
			break;
		}
		
		case 4: {
			this.animSequence = new int[] { 0, 1, 2, 2, 2 };
			SpriteDrawer.drawImage(83, array5[this.animSequence[this.animFrame]][0], array5[this.animSequence[this.animFrame]][1], 0 + 16 + 20, (byte)0, 2);
			++this.animFrame;
			if (this.animFrame == this.animSequence.length) {
				this.animStage = 5;
				this.animFrame = 0;
				break;
			}
			break;
		}
		
		case 5: {
			++this.animFrame;
			if (this.animFrame == 20) {
				this.animStage = 0;
				this.animFrame = 0;
				changeStatus((byte)2);
				break;
			}
			break;
		}
		}
		// keep the already finished parts on screen
		switch (this.animStage) {
		// Falls through on purpose: at stage n every finished image from stage n down to 1 is
		// redrawn at its final position, index 2.
		case 5: {
			SpriteDrawer.drawImage(83, array5[2][0], array5[2][1], 36, (byte)0, 2);
		}
		case 4: {
			SpriteDrawer.drawImage(80, array4[2][0], array4[2][1], 20, (byte)0, 2);
		}
		case 3: {
			SpriteDrawer.drawImage(82, array3[2][0], array3[2][1], 20, (byte)0, 2);
		}
		case 2: {
			SpriteDrawer.drawImage(81, array2[2][0], array2[2][1], 36, (byte)0, 2);
		}
		case 1: {
			SpriteDrawer.drawImage(79, array[2][0], array[2][1], 36, (byte)0, 2);
			break;
		}
		}
	}
	
	/**
	 * Digits 0 to 9 map to bits 7 to 16 (key 5 gives 4096, which is 1 << 12), and the soft, fire
	 * and direction keys take the low bits. Any other code maps to 0, so setFlag and clearFlag
	 * leave keyFlags unchanged for it.
	 */
	public static int getIntKey(final int n) {
		switch (n) {
		case 48: {
			return 128;
		}
		
		case 49: {
			return 256;
		}
		
		case 50: {
			return 512;
		}
		
		case 51: {
			return 1024;
		}
		
		case 52: {
			return 2048;
		}
		
		case 53: {
			return 4096;
		}
		
		case 54: {
			return 8192;
		}
		
		case 55: {
			return 16384;
		}
		
		case 56: {
			return 32768;
		}
		
		case 57: {
			return 65536;
		}
		
		case -7: {
			return 32;
		}
		
		case -6: {
			return 16;
		}
		
		case -5: {
			return 64;
		}
		
		case -1: {
			return 1;
		}
		
		case -2: {
			return 2;
		}
		
		case -3: {
			return 4;
		}
		
		case -4: {
			return 8;
		}
		
		default: {
			return 0;
		}
		}
	}
	
	public static boolean hasFlag(final int n) {
		return (GameCanvas.keyFlags & getIntKey(n)) != 0x0;
	}
	
	public static void setFlag(final int n) {
		GameCanvas.keyFlags |= getIntKey(n);
	}
	
	public static void clearFlag(final int n) {
		GameCanvas.keyFlags &= ~getIntKey(n);
	}
	
	/**
	 * Blacks out the four bands around the rectangle inside the 320x240 view; with x = extraWidth
	 * + 40 and width 240, both side bands are 40 pixels wide.
	 */
	public void drawLetterbox(final int x, final int y, final int width, final int height) {
		SpriteDrawer.fillBox((byte)1, ResourceLoader.extraWidth, ResourceLoader.extraHeight, 320, y - ResourceLoader.extraHeight, true, 20, 0, 100);
		
		SpriteDrawer.fillBox((byte)1, ResourceLoader.extraWidth, height + y, 320, 240 - (y - ResourceLoader.extraHeight + height), true, 20, 0, 100);
		
		SpriteDrawer.fillBox((byte)1, ResourceLoader.extraWidth, ResourceLoader.extraHeight, x - ResourceLoader.extraWidth, 240, true, 20, 0, 100);
		
		SpriteDrawer.fillBox((byte)1, x + width, ResourceLoader.extraHeight, 320 - (x - ResourceLoader.extraWidth + width), 240, true, 20, 0, 100);
	}
	
	public void updateBlink(final int n, int n2, final int n3) {
		if (GameCanvas.tickCount / 2 % 2 == 0) {
			return;
		}
		final byte[] array = { 2, 4, 6, 8, 5, 7, 9, 0, 12, 13 };
		for (int i = 0; i < array.length; ++i) {
			if (array[i] == n3) {
				n2 = i;
				break;
			}
		}
	}
	
	// index of the first rectangle {x, y, w, h} containing the point, or -1
	int hitTestIndex(final short[][] rects, final int x, final int y) {
		int result = -1;
		for (int i = 0; i < rects.length; ++i) {
			// Intervals are half-open, so a point on a rectangle's right or bottom edge falls
			// outside it.
			if (x >= rects[i][0] && x < rects[i][0] + rects[i][2] && y >= rects[i][1] && y < rects[i][1] + rects[i][3]) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * A tap on the main menu anywhere in the top 200 rows acts as key 5; the bottom 40 rows do
	 * nothing.
	 */
	void handleScreenTap(final int x, final int y) {
		final short[][] areas = { { 0, 0, 320, 200 } };
		final int hitTestIndex = this.hitTestIndex(areas, x, y);
		switch (hitTestIndex) {
		case 0: {
			this.keyPressed(KEY_5);
			break;
		}
		}
	}
	
	/**
	 * Taps are handled only in the story screen, the main menu and the music prompt.
	 */
	public void pointerPressed(final int n, final int n2) {
		System.out.println("point x:" + n + "   " + n2);
		switch (GameCanvas.gameStatus) {
		case 23: {
			GameCanvas.menuController.pointerPressed(n, n2);
			break;
		}
		
		case 2: {
			this.handleScreenTap(n, n2);
			break;
		}
		
		case 33: {
			this.handleSoftKeyTap(n, n2);
			break;
		}
		}
	}
	
	/**
	 * Two 40x30 areas in the bottom corners act as the left and right soft keys.
	 */
	void handleSoftKeyTap(final int x, final int y) {
		int index = 0;
		final short[][] areas = { { 0, 210, 40, 30 }, { 280, 210, 40, 30 } };
		index = this.hitTestIndex(areas, x, y);
		switch (index) {
		case 0: {
			this.keyPressed(KEY_SOFT_LEFT);
			break;
		}
		
		case 1: {
			this.keyPressed(KEY_SOFT_RIGHT);
			break;
		}
		}
	}
	
	/**
	 * Setting Renderer.phase to 2 makes later presses return at the top, so the splash takes only
	 * one answer. Confirm turns music on and prepares the player, and soft right turns it off.
	 */
	public void handleMenuKey(final int n) {
		if (Renderer.busy) {
			return;
		}
		if (Renderer.phase == 2) {
			return;
		}
		switch (n) {
		case -6:
		case -5:
		case 53: {
			GameCanvas.musicOn = true;
			GameCanvas.musicPlayer.prepare();
			Renderer.waiting = false;
			Renderer.ready = true;
			Renderer.phase = 2;
			break;
		}
		
		case -7: {
			GameCanvas.musicOn = false;
			Renderer.waiting = false;
			Renderer.ready = true;
			Renderer.phase = 2;
			break;
		}
		}
	}
	
	/**
	 * The state 44 key handler reads soft left as yes and soft right as no.
	 */
	public void paintExitConfirm(final Graphics graphics) {
		fillScreen(graphics, 0);
		SpriteDrawer.drawString((byte)4, "Trở về menu chính ?", this.xCam + 160, this.yCam + 120, 17, 16777215, 50);
		this.drawSoftKeys("Có", "Không");
	}
}
