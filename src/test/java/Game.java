import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.sound.midi.Sequence;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.audio.ResourceLoader;

/**
 * Test helper: starts the real GameMIDlet once in MicroEmulator's headless mode and drives it as
 * the host does: keys through the display's event queue, checks between the game's own frames.
 */
final class Game {
	interface Cond {
		boolean ok();
	}

	static boolean started;

	static synchronized void start() {
		if (!started) {
			started = true;
			Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "320", "240", "--appclassloader", "system", "GameMIDlet" });
			until("MIDlet shown", () -> GameMIDlet.display != null && GameMIDlet.display.getCurrent() == GameCanvas.gameCanvas);
		}
	}

	static DisplayAccess host() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Keys pressed and released one after another; returns once the game has handled them. */
	static void key(int... codes) {
		for (int code : codes) {
			host().keyPressed(code);
			host().keyReleased(code);
		}
		sync();
	}

	/** Runs r on the game's event thread, between two frames, and waits for it; rethrows its failure. */
	static void run(Runnable r) {
		final boolean[] done = { false };
		final Throwable[] failed = { null };
		GameMIDlet.display.callSerially(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				failed[0] = t;
			} finally {
				synchronized (done) {
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			long end = System.currentTimeMillis() + 10000;
			while (!done[0] && System.currentTimeMillis() < end) {
				try {
					done.wait(50);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		if (!done[0]) {
			throw new AssertionError("the game thread did not run the task");
		}
		if (failed[0] instanceof Error) {
			throw (Error) failed[0];
		}
		if (failed[0] != null) {
			throw new RuntimeException(failed[0]);
		}
	}

	static void sync() {
		run(() -> { });
	}

	/** Waits for n more frames of the game's own loop. */
	static void frames(int n) {
		int from = GameCanvas.tickCount;
		until(n + " frames", () -> GameCanvas.tickCount - from >= n);
	}

	static void until(String what, Cond c) {
		long end = System.currentTimeMillis() + 90000;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (state " + GameCanvas.gameStatus + ")");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		sync();
	}

	static void state(int s) {
		until("state " + s, () -> GameCanvas.gameStatus == s);
	}

	/** Back to the main menu (2): answers the start-up question if it is still up. */
	static void toMenu() {
		start();
		if (GameCanvas.gameStatus == -3) {
			until("sound question", () -> app.audio.Renderer.phase == 1 && !app.audio.Renderer.busy);
			key(-7);
		}
		run(() -> {
			if (GameCanvas.gameStatus > 2) {
				GameCanvas.changeStatus((byte) 2);
			}
		});
		state(2);
		run(() -> GameCanvas.p_select = 0);
	}

	/** New game from the main menu, keys through the intro, on the stage map (cursor on stage 0). */
	static void toMap() {
		toMenu();
		key(-5);
		until("intro", () -> GameCanvas.gameStatus == 23 && StoryController.screenId == 11);
		for (int i = 0; i < 60 && StoryController.screenId == 11; i++) {
			key(-5);
		}
		org.junit.Assert.assertEquals("the intro ends on the map", 9, StoryController.screenId);
	}

	/** From the map: stage s opened, the cursor moved to it by keys, fire; returns in play (7), out of unit mode. */
	static GameScreen play(int s) {
		run(() -> StoryController.unlocked[1 + s / 24][s % 24] = 1);
		while (StoryController.mapSel != s) {
			key(StoryController.mapSel < s ? 54 : 52);
		}
		key(-5);
		org.junit.Assert.assertEquals(1, GameCanvas.gameStatus);
		org.junit.Assert.assertEquals(s, GameScreen.stage);
		state(7);
		key(50);
		return GameCanvas.gameScreen;
	}

	static GameScreen battle(int s) {
		toMap();
		return play(s);
	}

	/**
	 * The texts that one call of a screen's paint queues, in draw order; the entries are then
	 * dropped so the game's own frame is not disturbed.
	 */
	static String texts(Runnable paint) {
		StringBuffer sb = new StringBuffer();
		run(() -> {
			int from = ResourceLoader.drawCount, slot = ResourceLoader.writeIndex;
			paint.run();
			for (int i = from; i < ResourceLoader.drawCount; i++) {
				int e = ResourceLoader.drawOrder[i];
				if (ResourceLoader.drawType[e] == 4) {
					sb.append(ResourceLoader.texts[e]).append('|');
				}
			}
			ResourceLoader.drawCount = from;
			ResourceLoader.writeIndex = slot;
		});
		return sb.toString();
	}

	/**
	 * The texts the game's own next frame queues, in queue order (flush leaves the slots' texts);
	 * its image slots are marked unused before, so they too tell what the frame queued.
	 */
	static String shown() {
		run(() -> {
			java.util.Arrays.fill(ResourceLoader.texts, null);
			java.util.Arrays.fill(ResourceLoader.imageIndex, (short) -1);
		});
		frames(1);
		StringBuffer sb = new StringBuffer();
		run(() -> {
			for (int i = 0; i < ResourceLoader.texts.length; i++) {
				if (ResourceLoader.texts[i] != null && ResourceLoader.drawType[i] == 4) {
					sb.append(ResourceLoader.texts[i]).append('|');
				}
			}
		});
		return sb.toString();
	}

	/** A scratch graphics for paint calls made by tests. */
	static javax.microedition.lcdui.Graphics g() {
		return Image.createImage(320, 240).getGraphics();
	}

	static Object field(Object o, Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int musicState() {
		Player p = player();
		return p == null ? -1 : p.getState();
	}

	static Player player() {
		return (Player) field(null, app.audio.MusicPlayer.class, "player");
	}

	/**
	 * Which track the player holds: the placeholders are silences of different lengths, 192 ticks
	 * for 1.mid, 288 for 2.mid, 384 for 3.mid, 480 for win.mid and 576 for lose.mid.
	 */
	static long track() {
		Player p = player();
		return ((Sequence) field(p, p.getClass(), "sequence")).getTickLength();
	}
}
