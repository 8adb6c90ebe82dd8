/*
 * Follows a cold start from the logo to the main menu. Keys are ignored while the Renderer is
 * busy; the splash then paints the sound question, fire answers yes and sets musicOn, and the
 * status passes through 34 and, once the help table is loaded, 17 before reaching the menu with a
 * battle track started.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

import app.audio.Renderer;

/** Issue 4, job 1: splash, sound question, loading, intro, main menu; music as answered. */
public class StartupTest {
	@Test
	public void splashAsksForSoundThenLoadsIntoTheMenuWithMusic() {
		Game.start();
		assertEquals(-3, GameCanvas.gameStatus);
		assertTrue(Renderer.busy);
		Game.key(-5, -6);
		assertFalse("keys do nothing while the logo is busy", GameCanvas.musicOn);
		Game.until("question", () -> Renderer.phase == 1);
		String shown = Game.texts(() -> Renderer.paintSplash(Game.g()));
		assertTrue(shown, shown.contains("Xác nhận mở nhạc") && shown.contains("Có|") && shown.contains("Không|"));
		Game.key(-5);
		assertTrue(GameCanvas.musicOn);
		assertEquals(2, Renderer.phase);
		Game.state(34);
		Game.until("tables loaded", () -> SpriteData.helpTable != null);
		Game.state(17);
		assertEquals("a battle track plays once loading ends", Player.STARTED, Game.musicState());
		assertTrue(Game.track() == 192 || Game.track() == 288 || Game.track() == 384);
		Game.state(2);
		// Reading a missing data file with this call gives an empty string rather than failing.
		assertEquals("a missing text is empty", "", app.audio.SpriteDrawer.readText("dat/none.txt", true));
	}
}
