/**
 * Started by GameMIDlet.startApp: sets the canvas on the display through GameMIDlet.startAppBackup.
 */
public class StartupTask {
	StartupTask(GameMIDlet midlet) {
		midlet.startAppBackup(midlet);
	}
}
