/*
 * Checks the exit prompt reached by key -1 then fire from the main menu: fire or -6 return to the
 * menu (2), while -7 opens a second prompt (71), where fire asks the host to open a web page and
 * the MIDlet quits. MicroEmulator's message listener records the page request.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Issue 4, job 3: the exit prompt and more games; quits the MIDlet, so it runs last. */
public class ExitTest {
	static void prompt() {
		Game.toMenu();
		Game.key(-1, -5);
		Game.state(70);
	}

	@Test
	public void exitPromptGoesBackOrToMoreGamesWhichOpensTheSiteAndQuits() throws Exception {
		prompt();
		String shown = Game.shown();
		assertTrue(shown, shown.contains("5 / phím trái: Trở về|") && shown.contains("Phím phải: Thêm trò chơi|"));
		Game.key(-5);
		Game.state(2);
		prompt();
		Game.key(-6);
		Game.state(2);
		prompt();
		Game.key(-7);
		Game.state(71);
		shown = Game.shown();
		assertTrue(shown, shown.contains("5 / phím trái: Mở trang web và thoát|") && shown.contains("Phím phải: Thoát|"));
		StringBuffer logged = new StringBuffer();
		// The host reports the page request through its message log, so a listener collects every
		// title and text.
		Message.addListener((level, title, text, e) -> logged.append(title).append(text));
		Game.host().keyPressed(-5);
		// The request and the quit happen off the test thread, so both are polled for up to 20
		// seconds.
		long end = System.currentTimeMillis() + 20000;
		while ((GameMIDlet.instance != null || logged.indexOf("http://portal.example") < 0) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue("site requested: " + logged, logged.indexOf("MIDlet requests that the device handle the following URL: http://portal.example") >= 0);
		assertNull("quit", GameMIDlet.instance);
	}
}
