package act_02;

import static org.junit.Assert.fail;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator without a window and drives it as a user would, with key
 * presses and taps, waiting for the game loop to act on them.
 */
class Phone {
	static final int UP = GameCanvas.KEY_NUM2;
	static final int DOWN = GameCanvas.KEY_NUM8;
	static final int LEFT = GameCanvas.KEY_NUM4;
	static final int RIGHT = GameCanvas.KEY_NUM6;
	static final int FIRE = GameCanvas.KEY_NUM5;
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	static GameCanvas canvas;

	interface Condition {
		boolean holds();
	}

	/**
	 * Starts the MIDlet and answers the sound prompt, leaving the title menu on screen.
	 */
	static GameCanvas start(boolean sound) {
		GameEngine.fastLoad = true;
		Headless.main(new String[]{"--appclassloader", "system", "act_02.Start"});
		waitUntil(() -> GameCanvas.instance != null);
		canvas = GameCanvas.instance;
		waitUntil(() -> canvas.menuState == GameCanvas.SCENE_SOUND_PROMPT && canvas.curtain == 164);
		pressUntil(sound ? RIGHT_SOFT : LEFT_SOFT, () -> canvas.menuState == GameCanvas.SCENE_TITLE);
		return canvas;
	}

	/**
	 * Holds the key until the game has taken it: menus clear it, play keeps it held. A press
	 * that lands between a frame's reading of the key and its clearing is lost, as on a phone;
	 * steps that must not fail use pressUntil.
	 */
	static void press(int key) {
		canvas.keyPressed(key);
		pause(150);
		waitUntil(() -> canvas.keyState == 0 || canvas.menuState == GameCanvas.SCENE_GAME && (canvas.gameState == 2 || canvas.gameState == 12));
		canvas.keyReleased(key);
		pause(100);
	}

	/**
	 * Presses the key again and again until the condition holds.
	 */
	static void pressUntil(int key, Condition condition) {
		waitUntil(() -> {
			press(key);
			return condition.holds();
		});
	}

	static void hold(int key, int millis) {
		canvas.keyPressed(key);
		pause(millis);
		canvas.keyReleased(key);
		pause(100);
	}

	/**
	 * Holds the key until the condition holds, as a player walks until somewhere.
	 */
	static void holdUntil(int key, Condition condition) {
		canvas.keyPressed(key);
		waitUntil(condition);
		canvas.keyReleased(key);
		pause(100);
	}

	static void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		pause(150);
	}

	/**
	 * From the title: a new game on difficulty 0, the challenge at column and row opened, set up
	 * and started, until the level shows.
	 */
	static void startChallenge(int column, int row) {
		GameCanvas.challengeLocks[0][3 * row + column] = 0;
		openChallengeMenu();
		for (int i = 0; i < column; i++) {
			press(RIGHT);
		}
		for (int i = 0; i < row; i++) {
			press(DOWN);
		}
		startSelectedChallenge();
	}

	/**
	 * From the challenge menu: the highlighted challenge opened, set up and started, until the
	 * level shows.
	 */
	static void startSelectedChallenge() {
		pressUntil(FIRE, () -> canvas.challengeView == GameCanvas.VIEW_DETAIL);
		pressUntil(FIRE, () -> canvas.challengeView == GameCanvas.VIEW_SETUP);
		GameEngine.fastLoad = true;
		pressUntil(FIRE, () -> canvas.menuState != GameCanvas.SCENE_CHALLENGES);
		waitUntil(() -> canvas.menuState == GameCanvas.SCENE_GAME && canvas.curtain == 164);
	}

	/**
	 * From the title: a new game on difficulty 0, until the challenge menu shows.
	 */
	static void openChallengeMenu() {
		pressUntil(FIRE, () -> canvas.menuState == GameCanvas.SCENE_DIFFICULTY);
		pressUntil(FIRE, () -> canvas.menuState == GameCanvas.SCENE_CHALLENGES);
	}

	/**
	 * Puts the player's feet at (x, y) in the current level.
	 */
	static Player place(int x, int y) {
		Player player = canvas.player;
		player.posX = player.viewX = x;
		player.posY = player.viewY = y;
		return player;
	}

	static void waitUntil(Condition condition) {
		for (int i = 0; i < 600; i++) {
			if (condition.holds()) {
				return;
			}
			pause(50);
		}
		fail("timed out");
	}

	static void pause(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
