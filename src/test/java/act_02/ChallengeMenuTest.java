package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChallengeMenuTest {
	@Test
	public void difficultyThenGridDetailSetupAndStart() {
		GameCanvas canvas = Phone.start(false);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> canvas.menuState == 13);
		// Difficulty 1 is locked.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(13, canvas.menuState);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> canvas.menuState == 14);
		assertEquals(50, Player.status[3]);
		// Challenge 2 is locked.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(1, canvas.challengeView);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		assertEquals(2, canvas.challengeView);
		assertEquals("\u4e0e\u5e08\u5085\u534a\u85cf\u5206\u5934\u6f5c\u5165\u8840", GameCanvas.goalLines[0]);
		assertEquals(2, GameCanvas.bonusLines.length);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, canvas.challengeView);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals(3, canvas.challengeView);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		assertEquals(2, canvas.selectPos);
		assertEquals(1, canvas.selectLoop);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(2, canvas.challengeView);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertTrue(canvas.menuState == 6 || canvas.menuState == 5);
		Phone.waitUntil(() -> canvas.menuState == 5 && canvas.gameState == 2);
		assertEquals(0, canvas.currentLevel);
	}
}
