/*
 * Dies twice at one spot of challenge 0. Each time, state 1 shows the banner, and FIRE after it
 * stops returns to the challenges with HP and scrolls back at their starting values. The level
 * then restarts with its banner image loaded.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {
	@Test
	public void dyingShowsTheBannerAndReturnsToTheChallengesRestoredTwice() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(0, 0);
		for (int round = 0; round < 2; round++) {
			// With 1 HP any hit kills, since hurt takes at least 1.
			canvas.player.hp = 1;
			Phone.place(530, 288);
			Phone.waitUntil(() -> canvas.gameState == 1);
			assertEquals(0, canvas.player.hp);
			Phone.waitUntil(() -> !canvas.bannerMoving);
			Phone.press(Phone.FIRE);
			Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_CHALLENGES);
			assertEquals(canvas.player.maxHp, canvas.player.hp);
			assertEquals(3, Player.status[5]);
			Phone.press(Phone.FIRE);
			Phone.press(Phone.FIRE);
			Phone.press(Phone.FIRE);
			Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_GAME && canvas.gameState == 2 && canvas.curtain == 164);
			assertTrue(canvas.imgBanner[2] != null);
		}
	}
}
