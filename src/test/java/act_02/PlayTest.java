/*
 * Plays challenge 0, 0 with simulated key holds and direct placements. It checks a walk against
 * the left limit, a jump's rise and landing, the camera following the player, the hint timer
 * starting, and stops against the level's platform and block.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
	@Test
	public void walkJumpLandStopAtWallsCameraFollowsHintsShow() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(0, 0);
		Player player = canvas.player;
		// The player begins at x 40 on ground row y 288, and holding left from there ends at 28,
		// the left limit.
		assertEquals(40, player.posX);
		assertEquals(288, player.posY);
		Phone.hold(Phone.LEFT, 400);
		assertEquals(28, player.posX);
		Phone.hold(Phone.UP, 150);
		Phone.waitUntil(() -> player.posY < 250);
		Phone.waitUntil(() -> player.posY == 288 && player.onGround);
		Phone.hold(Phone.RIGHT, 2500);
		assertTrue(player.posX > 200);
		// While the player walks, the camera stays 130 pixels left of viewX.
		assertEquals(player.viewX - 130, canvas.camX);
		Phone.place(360, 288);
		Phone.waitUntil(() -> canvas.hintTick > 0);
		// Onto the platform at row 14, and against the side of the block at columns 30-31.
		Phone.place(600, 150);
		Phone.waitUntil(() -> player.posY == 224 && player.onGround);
		Phone.place(440, 288);
		Phone.hold(Phone.RIGHT, 600);
		// From 440, walking right halts at 468 against the block.
		assertEquals(468, player.posX);
	}
}
