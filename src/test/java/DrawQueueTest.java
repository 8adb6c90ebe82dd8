/*
 * Issue 3: the rules every screen rests on. Entries queued by SpriteDrawer as the game queues them,
 * drawn by ResourceLoader.flush onto an Image read back pixel by pixel; attack against body boxes
 * of actors built as the game builds them.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.audio.ResourceLoader;
import app.audio.SpriteDrawer;

public class DrawQueueTest {
	static final int TL = Graphics.TOP | Graphics.LEFT, C = Graphics.HCENTER | Graphics.VCENTER, RB = Graphics.RIGHT | Graphics.BOTTOM;

	/** Runs r on the game's event thread; a failure inside is rethrown here. */
	static void on(Runnable r) {
		Game.toMenu();
		Game.run(r);
	}

	/** Runs r with an empty queue and the camera at (vx, vy); the game's queue and camera are given back after. */
	static void onQueue(int vx, int vy, Runnable r) {
		on(() -> {
			int n = ResourceLoader.drawCount, slot = ResourceLoader.writeIndex, x = ResourceLoader.viewX, y = ResourceLoader.viewY;
			int[] order = (int[]) ResourceLoader.drawOrder.clone();
			ResourceLoader.drawCount = 0;
			ResourceLoader.setOrigin(vx, vy);
			try {
				r.run();
			} finally {
				System.arraycopy(order, 0, ResourceLoader.drawOrder, 0, n);
				ResourceLoader.drawCount = n;
				ResourceLoader.writeIndex = slot;
				ResourceLoader.setOrigin(x, y);
			}
		});
	}

	static Image flush() {
		Image i = Image.createImage(320, 240);
		ResourceLoader.flush(i.getGraphics());
		return i;
	}

	static int rgb(Image i, int x, int y) {
		int[] p = new int[1];
		i.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0] & 0xFFFFFF;
	}

	static void box(int x, int y, int w, int h, int anchor, int color, int level) {
		SpriteDrawer.fillBox((byte) 1, x, y, w, h, true, anchor, color, level);
	}

	@Test
	public void flushDrawsByLevelThenQueueOrderAndEmptiesTheQueue() {
		onQueue(0, 0, () -> {
			int img = rgb(ResourceLoader.getImage(66), 44, 0);
			// queued first on the higher level, still on top
			box(10, 10, 40, 40, TL, 0xFF0000, 5);
			box(30, 30, 40, 40, TL, 0x0000FF, 2);
			// three boxes on one level, entries of other levels queued between them: the later on top
			box(110, 10, 40, 40, TL, 0x00FF00, 3);
			SpriteDrawer.fillShape((byte) 0, 200, 100, 40, 40, 4, 4, true, TL, 0x123456, 9);
			box(120, 20, 40, 40, TL, 0xFFFF00, 3);
			box(200, 100, 40, 40, TL, 0x654321, 1);
			box(130, 30, 40, 40, TL, 0x00FFFF, 3);
			// image regions (the menu arrow's) against boxes: level first, then queue order
			SpriteDrawer.drawRegion(66, 10, 130, 44, 0, 10, 16, TL, (byte) 0, 4);
			box(12, 132, 4, 4, TL, 0xFF00FF, 4);
			SpriteDrawer.drawRegion(66, 40, 130, 44, 0, 10, 16, TL, (byte) 0, 6);
			box(42, 132, 4, 4, TL, 0xFF00FF, 2);
			assertEquals(11, ResourceLoader.drawCount);
			Image i = flush();
			assertEquals("higher level over lower queued after", 0xFF0000, rgb(i, 35, 35));
			assertEquals(0x0000FF, rgb(i, 60, 60));
			assertEquals(0x00FF00, rgb(i, 115, 15));
			assertEquals("equal levels: later on top", 0xFFFF00, rgb(i, 125, 25));
			assertEquals(0xFFFF00, rgb(i, 155, 25));
			assertEquals(0x00FFFF, rgb(i, 135, 35));
			assertEquals("round rect on level 9 over a box on level 1", 0x123456, rgb(i, 220, 120));
			assertEquals(0xFF00FF, rgb(i, 13, 133));
			assertEquals(img, rgb(i, 18, 140));
			assertEquals("region on level 6 over a box on level 2", img, rgb(i, 43, 133));
			assertEquals(0, ResourceLoader.drawCount);
			assertEquals("the queue is emptied", 0xFFFFFF, rgb(flush(), 35, 35));
		});
	}

	@Test
	public void entriesOutsideTheViewAreNotQueuedAndTheCameraPlacesTheRest() {
		onQueue(1000, 500, () -> {
			// view: x 1000..1319, y 500..739
			box(970, 600, 20, 20, TL, 0xFF0000, 1);
			box(1320, 600, 20, 20, TL, 0xFF0000, 1);
			box(1100, 470, 20, 20, TL, 0xFF0000, 1);
			box(1100, 740, 20, 20, TL, 0xFF0000, 1);
			// anchored so they end just before the view
			box(1000, 600, 20, 20, RB, 0xFF0000, 1);
			box(1100, 500, 20, 20, RB, 0xFF0000, 1);
			box(990, 600, 20, 20, C, 0xFF0000, 1);
			SpriteDrawer.drawRegion(66, 1000, 600, 44, 0, 10, 16, RB, (byte) 0, 1);
			// empty boxes in the middle of the view
			box(1100, 600, 0, 20, TL, 0xFF0000, 1);
			box(1100, 600, -20, 20, TL, 0xFF0000, 1);
			SpriteDrawer.fillShape((byte) 0, 1100, 600, 20, 0, 4, 4, true, TL, 0xFF0000, 1);
			assertEquals("nothing outside the view is queued", 0, ResourceLoader.drawCount);
			// meeting the view by a few pixels, each placed by its anchor
			box(1004, 600, 20, 20, RB, 0x00FF00, 1);
			box(1325, 650, 20, 20, C, 0xFFFF00, 1);
			SpriteDrawer.drawRegion(66, 1100, 742, 44, 0, 10, 16, Graphics.HCENTER | Graphics.BOTTOM, (byte) 0, 1);
			box(1100, 600, 20, 20, TL, 0xFF00FF, 1);
			SpriteDrawer.drawString((byte) 4, "HHHH", 1150, 520, TL, 0x0000FF, 1);
			assertEquals(5, ResourceLoader.drawCount);
			int img = rgb(ResourceLoader.getImage(66), 44, 0);
			Image i = flush();
			assertEquals(0x00FF00, rgb(i, 2, 90));
			assertEquals(0xFFFFFF, rgb(i, 6, 90));
			assertEquals(0xFFFF00, rgb(i, 317, 150));
			assertEquals(0xFFFFFF, rgb(i, 313, 150));
			assertEquals(img, rgb(i, 100, 230));
			assertEquals(0xFFFFFF, rgb(i, 100, 224));
			assertEquals(0xFF00FF, rgb(i, 105, 105));
			assertEquals(0xFFFFFF, rgb(i, 95, 105));
			for (int y = 0; y < 240; y++) {
				for (int x = 0; x < 320; x++) {
					assertNotEquals("no culled box is drawn", 0xFF0000, rgb(i, x, y));
				}
			}
			Font f = Font.getDefaultFont();
			int ink = 0;
			for (int y = 20; y < 20 + f.getHeight(); y++) {
				for (int x = 150; x < 150 + f.stringWidth("HHHH"); x++) {
					ink += rgb(i, x, y) == 0x0000FF ? 1 : 0;
				}
			}
			assertTrue("the text is drawn in its colour where the camera puts it", ink > 10);
		});
	}

	/** Puts a at (100, 134) and d dx, dy from it, a n frames into its attack (action 10), d standing. */
	static boolean hit(Actor a, Actor d, int dx, int dy, int n) {
		a.posX = 100;
		d.posX = 100 + dx;
		a.posY = 134;
		d.posY = 134 + dy;
		a.setState((byte) 10);
		d.setState((byte) 9);
		for (int k = 0; k < n; k++) {
			a.updateAction();
		}
		d.updateAction();
		return ResourceLoader.overlaps(a, d);
	}

	@Test
	public void attackBoxReachesTheBodyBoxOnlyOnStrikingFramesInFront() {
		on(() -> {
			// a unit walking right and a boss walking left, both with the tables of /dat/sprites.txt:
			// action 10 plays frames 2,2,2,3,0,0; only frame 3 has an attack box, 0..50 in front of the
			// foot point; bodies span -15..15 and 60 up from it; lanes lie 10 apart
			Actor u = new Actor((byte) 0), e = new Actor((byte) 20);
			assertTrue(!u.flipped && e.flipped);
			assertTrue("in reach on the striking frame", hit(u, e, 60, 0, 4));
			assertEquals(3, u.frameIndex);
			assertArrayEquals("body box: left, top, width, height", new int[] { -15, -60, 30, 60 }, e.spanB);
			assertFalse("beyond reach", hit(u, e, 70, 0, 4));
			assertFalse("behind the attacker", hit(u, e, -40, 0, 4));
			assertFalse("a frame without an attack box never hits, not even a body on its foot point", hit(u, e, 0, 10, 1));
			assertEquals(2, u.frameIndex);
			assertTrue("the boss strikes to its left", hit(e, u, -60, 0, 4));
			assertFalse(hit(e, u, 20, 0, 4));
			u.flipped = true;
			assertTrue("a unit turned left strikes to the left", hit(u, e, -60, 0, 4));
			assertFalse(hit(u, e, 20, 0, 4));
		});
	}
}
