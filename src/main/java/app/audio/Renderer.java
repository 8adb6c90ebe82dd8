// Start-up splash (logo, then the sound question that GameCanvas.handleMenuKey answers) and the
// exit prompt (state 70), more games (71) and connect (73) screens, each naming its keys.
package app.audio;

import javax.microedition.lcdui.Graphics;

public class Renderer {

	// phase 0: logo (busy, keys ignored); 1: sound question (waiting); 2: answered (ready)
	public static int phase;
	public static boolean busy, waiting, ready, finished;
	static int width, height, tick;

	public static void init(int w, int h, boolean ask) {
		width = w;
		height = h;
		busy = true;
	}

	/**
	 * About two seconds of logo, then the question until a key answers it, then 5 frames and
	 * finished.
	 */
	public static void paintSplash(Graphics g) {
		++tick;
		if (phase == 0) {
			int x = ResourceLoader.extraWidth + width / 2 - 90, y = ResourceLoader.extraHeight + height / 2 - 30;
			screen(g, new String[] { "Đang khởi động" }, "", "");
			SpriteDrawer.fillBox((byte)1, x, y, 180, 60, false, 20, 16771679, 50);
			if (tick >= 30) {
				busy = false;
				waiting = true;
				phase = 1;
				tick = 0;
			}
		} else if (phase == 1) {
			screen(g, new String[] { "Xác nhận mở nhạc", "5 / phím trái: Có", "Phím phải: Không" }, "Có", "Không");
			tick = 0;
		} else {
			screen(g, new String[0], "", "");
			finished = tick > 5;
		}
	}

	public static void paintExitPrompt(Graphics g) {
		screen(g, new String[] { "Thoát trò chơi?", "5 / phím trái: Trở về", "Phím phải: Thêm trò chơi" }, "Trở về", "Thêm trò chơi");
	}

	public static void paintMoreGames(Graphics g) {
		screen(g, new String[] { "Thêm trò chơi", "5 / phím trái: Mở trang web và thoát", "Phím phải: Thoát" }, "Mở trang", "Thoát");
	}

	public static void paintConnect(Graphics g) {
		screen(g, new String[] { "Kết nối", "Phím trái: Mở cổng game và thoát", "Phím phải: Về menu chính" }, "Kết nối", "Trở về");
	}

	/**
	 * Black background, the lines centred around the middle, and the soft key labels at the
	 * bottom corners ("" draws none).
	 */
	static void screen(Graphics g, String[] lines, String left, String right) {
		int x = ResourceLoader.extraWidth, y = ResourceLoader.extraHeight + height / 2 - lines.length * 10;
		g.setColor(0);
		g.fillRect(0, 0, width + 2 * x, height + 2 * ResourceLoader.extraHeight);
		for (int i = 0; i < lines.length; i++) {
			SpriteDrawer.drawString((byte)4, lines[i], x + width / 2, y + i * 20, 17, i == 0 ? 16771679 : 16777215, 50);
		}
		SpriteDrawer.drawString((byte)4, left, x + 5, ResourceLoader.extraHeight + height - 1, 36, 16771679, 50);
		SpriteDrawer.drawString((byte)4, right, x + width - 5, ResourceLoader.extraHeight + height - 1, 40, 16771679, 50);
	}
}
