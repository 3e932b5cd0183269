package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GateTest {
	@Test
	public void challengeThreeIsPlayedThroughByWalkingAndJumping() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(2, 0);
		assertEquals(9, canvas.currentLevel);
		// Level 9's zone leads to level 8.
		Phone.holdUntil(Phone.RIGHT, () -> canvas.currentLevel == 8 && canvas.menuState == GameCanvas.SCENE_GAME && canvas.curtain == 164);
		Player player = canvas.player;
		// A jump onto the platform of the first disc, 48 px above the floor.
		Phone.holdUntil(Phone.RIGHT, () -> player.posX >= 316);
		Phone.press(GameCanvas.KEY_NUM3);
		Phone.waitUntil(() -> player.posY == 240 && player.onGround);
		Phone.holdUntil(Phone.RIGHT, () -> GameEngine.questFlags[2] == 1);
		// The second disc lies on the floor; the zone counts once both are held.
		Phone.holdUntil(Phone.RIGHT, () -> player.posX >= 1330);
		assertEquals(2, GameEngine.questFlags[2]);
		assertEquals(1, GameEngine.questFlags[3]);
		// Through the open gate to the exit and the result.
		Phone.holdUntil(Phone.RIGHT, () -> canvas.gameState == 12);
	}
}
