/*
 * Starts two new games on difficulty 1, with a quit from the pause menu between them that saves
 * the player. Each game must begin with attack 6.
 */
package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameAttackTest {
	@Test
	public void twoNewGamesOnNormalWithASaveBetweenBothPlayWithAttackSix() {
		GameCanvas canvas = Phone.start(false);
		// Setting unlockedLevels[1] to 0 makes difficulty 1 selectable.
		GameCanvas.unlockedLevels[1] = 0;
		for (int game = 0; game < 2; game++) {
			Phone.pressUntil(Phone.FIRE, () -> canvas.menuState == GameCanvas.SCENE_DIFFICULTY);
			Phone.pressUntil(Phone.DOWN, () -> canvas.selectCount == 1);
			Phone.pressUntil(Phone.FIRE, () -> canvas.menuState == GameCanvas.SCENE_CHALLENGES);
			assertEquals(6, Player.status[11]);
			// Challenge 1, then quit from the pause menu, which saves the player.
			Phone.startSelectedChallenge();
			Phone.pressUntil(Phone.RIGHT_SOFT, () -> canvas.gameState == GameCanvas.PLAY_PAUSED);
			// Cursor 3, the fourth entry of the pause menu, quits to the title.
			Phone.pressUntil(Phone.DOWN, () -> canvas.menuCursor == 3);
			Phone.pressUntil(Phone.FIRE, () -> canvas.menuState == GameCanvas.SCENE_TITLE);
		}
	}
}
