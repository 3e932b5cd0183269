/*
 * The MIDlet that runs the game: it keeps itself in instance, shows its one GameCanvas, and has
 * pauseApp suspend the game.
 */
package act_02;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one GameCanvas and shows it.
 */
public class Start extends MIDlet {
	static Start instance;
	GameCanvas canvas;

	public Start() {
		instance = this;
	}

	protected void startApp() {
		// startApp also runs on resume, and the canvas made the first time is kept.
		if (canvas == null) {
			canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
		canvas.suspendGame();
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
