/*
 * Starts a background thread that repaints the canvas every frameDelay milliseconds. startApp
 * shows the canvas on the first call and calls showNotify after that, and pauseApp calls
 * hideNotify.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
	static final short FRAME_DELAY = 70;
	/**
	 * Static and read before every sleep, so a change takes effect on the next frame.
	 */
	static short frameDelay = FRAME_DELAY;
	static GameMIDlet instance;
	GameCanvas canvas = new GameCanvas();
	Thread worker;
	static Display display;

	public GameMIDlet() {
		instance = this;
		worker = new Thread(this);
		worker.start();
	}

	/**
	 * Builds a text report of free, total and used heap memory.
	 */
	private String memoryReport() {
		Runtime rt = Runtime.getRuntime();
		String info = "";
		info += "IMEI: " + System.getProperty("com.sonyericsson.imei") + '\n';
		info += "***内存统计***\n";
		info += "可用内存=" + rt.freeMemory() + "\n";
		info += "整个Heap=" + rt.totalMemory() + "\n";
		info += "已用内存=" + (rt.totalMemory() - rt.freeMemory()) + "\n";
		info += "*************\n";
		return info;
	}

	public void startApp() {
                new StartupTask(this);
		if (display == null) {
			display = Display.getDisplay(this);
			display.setCurrent(canvas);
		} else {
			canvas.showNotify();
		}
	}

	public void pauseApp() {
		canvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void exit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public void run() {
		for (;;) {
			try {
				Thread.sleep(frameDelay);
				canvas.repaint();
			} catch (Exception e) {
			}
		}
	}

	public static void launch(int flag) {
		String urls[] = { "http://portal.example", "http://portal.example" };
		try {
			instance.platformRequest(urls[0]);
		} catch (Exception e) {
		}
	}

	public void showCanvas(GameMIDlet midlet) {
		if (display == null) {
			display = Display.getDisplay(this);
			display.setCurrent(canvas);
		} else {
			canvas.showNotify();
		}
	}
}
