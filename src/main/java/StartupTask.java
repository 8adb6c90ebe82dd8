/**
 * Started by GameMIDlet.startApp: sets the canvas on the display through GameMIDlet.showCanvas.
 */
public class StartupTask {
	StartupTask(GameMIDlet midlet) {
		midlet.showCanvas(midlet);
	}
}
