package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameAttackTest {
	@Test
	public void twoNewGamesOnNormalWithASaveBetweenBothPlayWithAttackSix() {
		GameCanvas canvas = Phone.start(false);
		GameCanvas.unlockedLevels[1] = 0;
		for (int game = 0; game < 2; game++) {
			Phone.pressUntil(Phone.FIRE, () -> canvas.menuState == 13);
			Phone.pressUntil(Phone.DOWN, () -> canvas.selectCount == 1);
			Phone.pressUntil(Phone.FIRE, () -> canvas.menuState == 14);
			assertEquals(6, Player.status[11]);
			// Challenge 1, then quit from the pause menu, which saves the player.
			Phone.startSelectedChallenge();
			Phone.pressUntil(Phone.RIGHT_SOFT, () -> canvas.gameState == 7);
			Phone.pressUntil(Phone.DOWN, () -> canvas.menuCursor == 3);
			Phone.pressUntil(Phone.FIRE, () -> canvas.menuState == 1);
		}
	}
}
