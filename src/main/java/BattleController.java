/*
 * Keeps a tile map for a side-scrolling stage and moves the camera stored in ResourceLoader.viewX
 * and viewY. loadStage runs the hooks, puts the camera on the hero with centerOn and sets the
 * scroll limits. loadMap reads the grid, a type code for each tile, and the list of distinct tile
 * values that drawTiles turns into image numbers. Each frame, follow moves the camera toward a
 * point, update applies a vertical shake, and draw and the static strip helpers paint through
 * SpriteDrawer. The view, tile and map sizes are static, so all instances share them.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.audio.ResourceLoader;
import app.audio.SpriteDrawer;

public final class BattleController {
	final static int ORIGIN = 0x0;
	/**
	 * Static, yet the constructor writes it through this, so building a second controller changes
	 * the width used by every instance and by the static draw helpers.
	 */
	static int viewWidth;
	static int viewHeight;
	static byte tileW;
	static byte tileH;
	/**
	 * Index 0 holds the column count and index 1 the row count, in tiles, as loadMap fills them.
	 */
	static int[] mapSize = new int[2];

	String[] labels;
	/**
	 * Row-major grid of entries: the low byte is the tile value, bits 8-9 pick the draw transform,
	 * and -1 means no tile.
	 */
	short[] tiles;
	byte stage;
	short[][] frameTable;
	GameScreen game;
	public static byte DEFAULT_SIZE = 20;

	public final static byte KIND_0 = 0;
	public final static byte KIND_1 = 1;
	public final static byte KIND_2 = 2;
	public final static byte KIND_3 = 3;
	public final static byte KIND_4 = 4;
	public final static byte KIND_5 = 5;

	/**
	 * Shared by every drawScene call; each call moves it left by its speed.
	 */
	static int scrollPhase = 0x0;
	static int fadeTimer;
	boolean visible;
	/**
	 * Frames of camera shake still to run; update counts it down.
	 */
	static byte shakeCount = 0;

	/**
	 * centerOn places the camera so that the target appears 160 px from the left and 80 px from
	 * the top of the view.
	 */
	int anchorX = 160;
	int anchorY = 80;
	/**
	 * Both the most follow moves the camera in one call and the distance within which it snaps
	 * straight to the target.
	 */
	public final static byte SCROLL_STEP = 20;
	boolean bounded;
	boolean followHero;
	short[][] bgLayer;
	/**
	 * Right scroll limit used by follow and width covered by drawRowStrip; stays 0 until loadStage
	 * sets it to 800.
	 */
	static int maxScrollX;
	static int maxScrollY;
	int boundsLeft;
	int boundsRight;
	int pixelCount;
	boolean dirty = true;
	/**
	 * One collision code per tile, parallel to tiles and read through isType.
	 */
	byte[] tileTypes;
	int originX;
	int originY;
	/**
	 * Distinct tile values in the order loadMap first met them; a value's position plus 200 is the
	 * image drawTiles uses.
	 */
	int[] uniqueTiles;
	public final static byte TILE_NONE = -1;

	public final static byte TILE_A = 0;
	public final static byte TILE_B = 1;
	public final static byte TILE_C = 2;
	public final static byte TILE_D = 3;
	short[][] layerA = null;
	short[][] layerB;
	short lastTile;
	int[] tileCache = null;

	public void collect() {
		System.gc();
	}

	public BattleController(final int viewWidth, final int viewHeight, GameScreen game) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		setCamera(0, 0);
		this.game = game;
	}

	public static void setCamera(int x, int y) {
		ResourceLoader.viewX = x;
		ResourceLoader.viewY = y;
	}

	/**
	 * Order matters: the hooks run before the camera is placed, and maxScrollX and maxScrollY are
	 * set only at the end, so centerOn clamps against the map size and not against those limits.
	 */
	public void loadStage(final int next) {
		this.stage = (byte) next;
		System.out.println("engine.gameRank" + game.mode);
		collect();
		bounded = false;
		followHero = false;
		onShow();
		layerB = null;
		init();
		onEnter();
		ResourceLoader.viewX = game.hero.posX - anchorX;
		ResourceLoader.viewX = (short) Math.max(ResourceLoader.viewX, 0);
		ResourceLoader.viewX = (short) Math.min(ResourceLoader.viewX, (mapSize[0] * tileW - viewWidth));
		centerOn(game.hero.posX, game.hero.posY, game.hero.moving);
		ResourceLoader.viewY = 0;
		maxScrollX = 800;
		maxScrollY = 240;
	}

	/**
	 * Offsets the point by the anchor and clamps each axis into the map. Example: px 100 gives 100
	 * - 160 = -60, clamped to 0; with 40 columns of 24 px and a 320 px view, the upper bound is
	 * 960 - 320 = 640.
	 */
	public void centerOn(final int px, final int py, boolean isMoving) {
		ResourceLoader.viewX = (short) (px - anchorX);
		ResourceLoader.viewX = (short) Math.max(ResourceLoader.viewX, 0);
		ResourceLoader.viewX = (short) Math.min(ResourceLoader.viewX, (mapSize[0] * tileW - viewWidth));
		ResourceLoader.viewY = (short) (py - anchorY);
		ResourceLoader.viewY = (short) Math.max(ResourceLoader.viewY, 0);
		ResourceLoader.viewY = (short) Math.min(ResourceLoader.viewY, (mapSize[1] * tileH - viewHeight));
	}

	/*
	 * Steps along the circle inscribed in the l1-sized box at (x1, y1), starting
	 * near (x2, y2), until the point is at least r away from the start.
	 */
	public short[] findPointOnCircle(final int x1, final int y1, final int l1, final int x2, final int y2,
			boolean isClockwise, final int r) {
		boolean up;
		short[] result = { -1, -1 };
		// dx and dy are the start point's offsets from the centre of the box, so the circle has
		// radius l1 / 2 around the origin.
		int dx = x2 - x1 - l1 / 2;
		int dy = y2 - y1 - l1 / 2;
		int y = dy;
		int x = dx;
		// Near the left or right side, where |dy| < 0.35 * l1, the code steps y one unit at a time
		// and derives x, since x changes slowly there. Otherwise it steps x and derives y.
		// Example: l1 40 and start (40, 20) in a box at (0, 0) give dx 20 and dy 0. With r 3,
		// clockwise, y goes to 1, 2, 3 while x stays isqrt(391) = 19, so the result is (39, 23).
		if (y > -l1 * 7 / 20 && y < l1 * 7 / 20) {
			up = x < 0;
			int tmpX = isqrt(l1 * l1 / 4 - y * y);
			x = up ? -tmpX : tmpX;
			while ((y - dy) * (y - dy) + (x - dx) * (x - dx) < r * r) {
				if (y >= l1 / 2) {
					up = true;
					y = l1 / 2;
				}
				if (y <= -l1 / 2) {
					up = false;
					x = -l1 / 2;
				}
				// The direction comes from which half of the circle the point is on, reversed for
				// counter-clockwise.
				y += (up == isClockwise ? -1 : 1);
				tmpX = isqrt(l1 * l1 / 4 - y * y);
				x = up ? -tmpX : tmpX;
			}
		} else {
			up = y > 0;
			if (x >= l1 / 2) {
				up = true;
				x = l1 / 2;
			}
			if (x <= -l1 / 2) {
				up = false;
				y = -l1 / 2;
			}
			int tmpY = isqrt(l1 * l1 / 4 - x * x);
			y = up ? tmpY : -tmpY;
			while ((x - dx) * (x - dx) + (y - dy) * (y - dy) < r * r) {
				if (x >= l1 / 2) {
					up = true;
					x = l1 / 2;
				}
				if (x <= -l1 / 2) {
					up = false;
					y = -l1 / 2;
				}
				x += (up == isClockwise ? -1 : 1);
				tmpY = isqrt(l1 * l1 / 4 - x * x);
				y = up ? tmpY : -tmpY;
			}

		}
		// Converts the centre-relative point back to absolute coordinates.
		result[0] = (short) (x + x1 + l1 / 2);
		result[1] = (short) (y + y1 + l1 / 2);
		return result;
	}

	// Newton iteration on n * 10000 from above, scaled back down by 100.
	public final static int isqrt(int n) {
		// n of zero or less returns 0, so a step past the circle's edge in findPointOnCircle gives
		// a zero coordinate.
		if (n > 0) {
			int x = n * 10000;
			int i = x;
			int prev;
			do {
				prev = i;
				// i only decreases until it reaches the floor of the root. Example: n 25 gives x
				// 250000; i falls to 500, the next value is also 500, and the loop returns 500 /
				// 100 = 5.
				i = (x / i + i) >> 1;
			} while (i < prev);
			return prev / 100;
		}
		return 0;
	}

	public final static void drawScene(final int idx, final int y, final int speed, final int layer) {
		final Image image = ResourceLoader.getImage(idx);
		final int w = image.getWidth();
		final int h = image.getHeight();
		scrollPhase -= speed;
		// Wrapping by one image width keeps the phase within one width of 0. Example: w 100 and
		// speed 3 go 0, -3, ..., -99, -102, and -102 becomes -2.
		if (scrollPhase <= -w) {
			scrollPhase += w;
		}
		for (int i = 0; i < 5; ++i) {
			// Adding viewX keeps the strip fixed to the screen; five copies cover the view.
			SpriteDrawer.drawImage(idx, scrollPhase + i * w + ResourceLoader.viewX, y, 20, (byte) 0, layer);
		}
	}

	int indexOfUnique(final int value) {
		for (int i = 0; i < uniqueTiles.length; ++i) {
			if (uniqueTiles[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public void drawTiles() {
		// Index of the top-left visible tile. The two extra columns and rows cover tiles that are
		// only partly on screen.
		int offset = (ResourceLoader.viewY / tileH) * mapSize[0] + ResourceLoader.viewX / tileW;
		int cols = viewWidth / tileW + 2;
		int rows = viewHeight / tileH + 2;
		for (int i = 0; i < rows; i++) {
			int rowStart = offset + i * mapSize[0];
			for (int dTile = rowStart; dTile < rowStart + cols; dTile++) {
				if (dTile < tiles.length && dTile >= 0) {
					if (tiles[dTile] == TILE_NONE) {
						continue;
					}
					final int yy = dTile / mapSize[0] * tileH;
					final int xx = dTile % mapSize[0] * tileW;
					byte type = tileType(dTile);
					int id = indexOfUnique(tileValue(dTile));
					if (id == -1) {
						System.out.println("setTile  in");
					} else if (id != 0) {
						SpriteDrawer.drawRegion(200 + id, xx, yy, 0, 0, 24, 24, 20, type, 11);
					}
				}
			}
		}
	}

	public void onEnter() {
	}

	public void draw(final Graphics g, final boolean viewIsCleared, final boolean modFgIsDrawn) {
		// Layers are painted in this order: layerA, then the background strip, then layerB.
		drawLayer(layerA);
		drawBackground(g);
		drawOverlay(layerB);
	}

	public final static void drawColumn(final int idx, final int x, final int step, final int layer, final boolean hFlip) {
		final int h = ResourceLoader.getImage(idx).getHeight();
		final int count = viewHeight / h * 2 + 4;
		// Moves by step each tick, cycling from 0 up to the last step multiple below viewHeight.
		int dY = GameCanvas.tickCount % (viewHeight / step) * step;
		if (dY >= viewHeight) {
			dY = ResourceLoader.viewY;
		}
		for (int i = 0; i < count; ++i) {
			SpriteDrawer.drawImage(idx, x, dY - i * h + viewHeight + ResourceLoader.viewY, 20, (byte) 0, layer);
		}
	}

	public void drawBackground(Graphics g) {
		// The strip image changes every 24 stages: stage 30 uses image 7, and stage 96 or more
		// uses image 10.
		if (stage < 24) {
			drawRowStrip(6, 0, 10, true);
		} else if (stage < 24 * 2) {
			drawRowStrip(7, 0, 10, true);
		} else if (stage < 24 * 3) {
			drawRowStrip(8, 0, 10, true);
		} else if (stage < 24 * 4) {
			drawRowStrip(9, 0, 10, true);
		} else {
			drawRowStrip(10, 0, 10, true);
		}
		switch (stage) {

		}
	}

	public void drawLayer(final short[][] layer) {
	}

	public void drawOverlay(final short[][] layer) {
	}

	public void drawSprites(final short[][] layer) {
	}

	void drawFrameAt(final int idx, final int row, final int[] anchor, final int dx, final int dy,
			final int pivotIdx) {
		// Columns 1 and 2 of the frameTable row are the x and y offsets, column 3 is the
		// transform, and the layer is 10 + pivotIdx.
		SpriteDrawer.draw(idx, frameTable[row][1] + dx, frameTable[row][2] + dy, anchor, 36,
				(byte) frameTable[row][3], 10 + pivotIdx);
	}

	public void update() {
		if (shakeCount > 0) {
			shakeCount--;
			// Moves the view 2 px down on even frames and 2 px up on odd ones.
			ResourceLoader.viewY = (game.frameCount % 2 == 0) ? (short) (ResourceLoader.viewY + 2)
					: (short) (ResourceLoader.viewY - 2);
		}
	}

	public void release() {
	}

	public void follow(int x, int y, boolean isAni) {
		int dx = 106;
		if (game.paused) {
			return;
		}
		// The target is kept 106 px from the left edge. Example: viewX 0 and x 200 are 94 px off,
		// so viewX becomes 20, then 40, and so on, until it is within 20 px and snaps to 94.
		if (Math.abs(x - (ResourceLoader.viewX + dx)) <= SCROLL_STEP) {
			ResourceLoader.viewX = x - dx;
		} else {
			if (x - ResourceLoader.viewX > dx) {
				ResourceLoader.viewX += SCROLL_STEP;
			}
			if (x - ResourceLoader.viewX < dx) {
				ResourceLoader.viewX -= SCROLL_STEP;
			}
		}

		// A bounded area clamps the camera to [boundsLeft, boundsRight - 320]; in every case it is
		// then capped at maxScrollX - viewWidth.
		if (bounded) {
			ResourceLoader.viewX = (short) Math.max(ResourceLoader.viewX, boundsLeft);
			ResourceLoader.viewX = (short) Math.min(ResourceLoader.viewX, boundsRight - 320);
		} else {
			ResourceLoader.viewX = (short) Math.max(ResourceLoader.viewX, 0);
		}
		ResourceLoader.viewX = (short) Math.min(ResourceLoader.viewX, maxScrollX - viewWidth);
		switch (game.mode) {
		default:
			int dy = 120;
			if (Math.abs(y - ResourceLoader.viewY - dy) > SCROLL_STEP) {
				if (y - ResourceLoader.viewY - dy >= SCROLL_STEP) {
					ResourceLoader.viewY += SCROLL_STEP;
				} else {
					ResourceLoader.viewY -= SCROLL_STEP;
				}
			} else {
				ResourceLoader.viewY = (short) (y - dy);
			}
			ResourceLoader.viewY = (short) Math.min(ResourceLoader.viewY, maxScrollY - viewHeight);
			ResourceLoader.viewY = (short) Math.max(ResourceLoader.viewY, 0);
			ResourceLoader.viewY = 0;
			break;
		}

	}

	public void onTap(int x, int y, boolean isRelease) {
	}

	int tileIndexAt(final int x, final int y) {
		// Row-major index with no bounds check. Example: (50, 30) with 24 px tiles and 40 columns
		// gives 1 * 40 + 2 = 42.
		int cx = x / tileW;
		int cy = (y / tileH) * mapSize[0];
		return cy + cx;
	}

	public boolean isWalkable(final int x, final int y) {
		if (tiles != null) {
			// Blocks only an existing tile whose type code is 0; codes 1-3 and any code outside
			// 0-3 pass. A point outside the map gives -1, and the first test short-circuits, so
			// tileTypes is never indexed there.
			if (tileAt(0, x, y) != TILE_NONE && !isType(tileIndexAt(x, y), TILE_D) && !isType(tileIndexAt(x, y), TILE_C)
					&& !isType(tileIndexAt(x, y), TILE_B) && !isType(tileIndexAt(x, y), TILE_NONE)) {
				return false;
			}
			return true;
		}
		return true;
	}

	public short tileAt(final int layer, final int x, final int y) {
		final int cx = x / tileW;
		final int cy = y / tileH;
		// Outside the map the result is -1, the same as an empty tile.
		if (cx < 0 || cx >= mapSize[0] || cy < 0 || cy >= mapSize[1]) {
			return -1;
		}
		final int i = cy * mapSize[0] + cx;
		short t = 0;
		try {
			t = tiles[i];
			if (t > 255) {
				t = (short) (t & 0xff);
			}
		} catch (Exception e) {
			System.out.println("inMapData");
		}
		return t;
	}

	static int unsigned(final byte b) {
		int i = b;
		// Maps a byte to 0-255, so -1 becomes 255.
		if (b < 0) {
			i += 256;
		}
		return i;
	}

	public static void drawRepeatingRow(final int idx, final int y, final int parallax, final int layer, boolean hFlip) {
		final int w = ResourceLoader.getImage(idx).getWidth();
		final int count = viewWidth / w + 2;
		// The offset follows the camera at parallax / 80 of its speed. Example: viewX 400 and
		// parallax 4 give 20; with w 100 it then steps to 320, the last copy start at most one
		// width left of viewX.
		int dx = (ResourceLoader.viewX * parallax * 10) / 800;
		while (ResourceLoader.viewX - dx >= w) {
			dx += w;
		}
		for (int i = 0; i < count; ++i) {
			SpriteDrawer.drawImage(idx, dx + i * w, y, 20, hFlip ? (byte) 0 : (byte) 1, layer);
		}
	}

	public static void drawRowStrip(final int idx, final int y, final int layer, boolean hFlip) {
		final int w = ResourceLoader.getImage(idx).getWidth();
		// Covers the whole scroll width from x 0, so it depends on maxScrollX being set by
		// loadStage.
		final int count = maxScrollX / w + 2;

		for (int i = 0; i < count; ++i) {
			SpriteDrawer.drawImage(idx, i * w, y, 20, hFlip ? (byte) 0 : (byte) 1, layer);
		}
	}

	public final void loadMap(String path) {
		tiles = null;
		// The stream holds originX, originY, tileH, tileW, rows and columns, then rows*cols shorts
		// of tiles, then rows*cols type bytes. Height comes before width, and rows before columns.
		DataInputStream dis = ResourceLoader.openStream("/mapdat/" + path);
		try {
			originX = dis.readShort();
			originY = dis.readShort();
			tileH = dis.readByte();
			tileW = dis.readByte();
			mapSize[1] = dis.readShort();
			mapSize[0] = dis.readShort();
			final int mapDataLength = mapSize[0] * mapSize[1];
			tiles = new short[mapDataLength];
			tileTypes = new byte[mapDataLength];
			int i = 0;
			while (i < tiles.length) {
				tiles[i] = dis.readShort();
				i++;
			}
			for (i = 0; i < tileTypes.length; i++) {
				tileTypes[i] = dis.readByte();
			}
			// Collects each distinct low-byte value in first-seen order. Example: values 5, 5, 3,
			// 0 give [5, 3, 0], so 5 is id 0 and is not drawn, while 3 draws image 201.
			Vector uniqueTypes = new Vector();
			for (i = 0; i < tiles.length; i++) {
				int id = addUnique(uniqueTypes, tileValue(i));
				if (id != -1) {
					uniqueTypes.addElement(new Integer(id));
				}
			}
			uniqueTiles = new int[uniqueTypes.size()];
			for (i = 0; i < uniqueTiles.length; i++) {
				uniqueTiles[i] = ((Integer) uniqueTypes.elementAt(i)).intValue();
			}
			// Passes the current stage, so stage must be set before this call.
			ResourceLoader.setTileIndex(uniqueTiles, stage);
		} catch (IOException e) {
			// The arrays stay as far as reading got; tiles is cleared at the start, so a failure
			// before allocation leaves it null, and isWalkable then allows every point.
			System.out.println("load map error");
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns val when the store does not yet hold it and -1 when it does; the linear search makes
	 * the whole scan tiles × distinct values.
	 */
	int addUnique(Vector store, int val) {
		for (int i = 0; i < store.size(); i++) {
			if (((Integer) store.elementAt(i)).intValue() == val) {
				return -1;
			}
		}
		return val;
	}

	// Bits 8-9 of a tile entry select the transform it is drawn with.
	byte tileType(int offset) {
		int type = -1;
		// Both bits are tested first, since 0x300 would also pass each single-bit test: 3 gives
		// TILE_D, 2 gives TILE_B, 1 gives TILE_C, and 0 gives TILE_A. Example: 0x205 is TILE_B.
		if ((tiles[offset] & 0x300) == 0x300) {
			type = TILE_D;
		} else if ((tiles[offset] & 0x200) == 0x200) {
			type = TILE_B;
		} else if ((tiles[offset] & 0x100) == 0x100) {
			type = TILE_C;
		} else {
			type = TILE_A;
		}
		return (byte) type;
	}

	short tileValue(int offset) {
		short tile = tiles[offset];
		// Only values above 255 are masked, so -1 stays -1. Example: 0x205 gives 5.
		if (tile > 255) {
			tile = (short) (tile & 0xff);
		}
		return tile;
	}

	boolean isType(int offset, int val) {
		int type = -1;
		// Codes 0-3 map to themselves and any other code stays -1, so isType(offset, TILE_NONE) is
		// true only for codes outside 0-3.
		switch (tileTypes[offset]) {
		case 0: {
			type = 0;
			break;
		}
		case 1: {
			type = 1;
			break;
		}
		case 2: {
			type = 2;
			break;
		}
		case 3: {
			type = 3;
			break;
		}
		}
		return type == val;
	}

	public void onShow() {

	}

	public void init() {

	}

}
