package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryTest {
	@Test
	public void theLastResultLeadsToTheEndingTheStoryScreenAndTheTitle() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(0, 0);
		canvas.currentLevel = 3;
		canvas.changeGameState((byte) 12);
		Phone.waitUntil(() -> canvas.fadeHeight >= 30);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> canvas.gameState == 0);
		assertEquals(0, GameCanvas.unlockedLevels[1]);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> canvas.menuState == 10);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> canvas.menuState == 1);
	}
}
