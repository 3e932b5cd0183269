/*
 * Drives the difficulty and challenge menus by keys from the title. A locked difficulty and a
 * locked challenge each refuse FIRE. The test then opens challenge 0's detail, goes back to the
 * list, opens its setup and returns to the detail, and starts it, which loads level 0 into play.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChallengeMenuTest {
	@Test
	public void difficultyThenGridDetailSetupAndStart() {
		GameCanvas canvas = Phone.start(false);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_DIFFICULTY);
		// Difficulty 1 is locked.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// The press on the locked entry leaves the scene unchanged.
		assertEquals(GameCanvas.SCENE_DIFFICULTY, canvas.menuState);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_CHALLENGES);
		// A new game sets the figure after "/" to 50, as initDefaults does.
		assertEquals(50, Player.status[3]);
		// Challenge 2 is locked.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.VIEW_LIST, canvas.challengeView);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.VIEW_DETAIL, canvas.challengeView);
		assertEquals("\u4e0e\u5e08\u5085\u534a\u85cf\u5206\u5934\u6f5c\u5165\u8840", GameCanvas.goalLines[0]);
		// The detail has filled its goal lines and two bonus lines.
		assertEquals(2, GameCanvas.bonusLines.length);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(GameCanvas.VIEW_LIST, canvas.challengeView);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.VIEW_SETUP, canvas.challengeView);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		// In the setup, LEFT, DOWN and RIGHT leave the selection at position 2 in loop 1.
		assertEquals(2, canvas.selectPos);
		assertEquals(1, canvas.selectLoop);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(GameCanvas.VIEW_DETAIL, canvas.challengeView);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		// Right after FIRE the level may still be loading, so either scene passes, and play is
		// awaited next.
		assertTrue(canvas.menuState == GameCanvas.SCENE_LOADING || canvas.menuState == GameCanvas.SCENE_GAME);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_GAME && canvas.gameState == 2);
		assertEquals(0, canvas.currentLevel);
	}
}
