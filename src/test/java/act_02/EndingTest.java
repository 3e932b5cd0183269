/*
 * Plays challenge 11 on difficulty 0, which is level 3, to its end. The opening dialog is clicked
 * through and the player is put at the exit. The scripted action and the result lead to the
 * ending, the story and the title, where difficulty 1 can now be chosen.
 */
package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndingTest {
	@Test
	public void theDemonKingsLevelEndsInTheEndingTheStoryAndTheNextDifficulty() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(2, 3);
		assertEquals(3, canvas.currentLevel);
		// The level opens in dialog state 5, and FIRE is pressed until it closes.
		Phone.waitUntil(() -> canvas.gameState == 5);
		Phone.pressUntil(Phone.FIRE, () -> canvas.gameState != 5);
		Phone.waitUntil(() -> canvas.gameState == 2);
		// The exit: action 23's tall letterbox, the teleport, then the result.
		Phone.place(750, 288);
		Phone.waitUntil(() -> canvas.gameState == 4 && canvas.player.currentAction == 23);
		Phone.waitUntil(() -> canvas.gameState == 12);
		// Action 23 ends by teleporting the player, here to x 80.
		assertEquals(80, canvas.player.posX);
		Phone.waitUntil(() -> canvas.fadeHeight >= 30);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> canvas.gameState == 0);
		// The ending text waits for a key of its own.
		Phone.pause(300);
		assertEquals(GameCanvas.SCENE_GAME, canvas.menuState);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_STORY);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_TITLE);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_DIFFICULTY);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_CHALLENGES);
		assertEquals(1, canvas.difficulty);
	}
}
