/*
 * In challenge 0, 0, a tap at x 180 must land the player right of x 80, and a tap at x 50 must
 * land it at least 40 pixels left of where it stood.
 */
package act_02;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchJumpTest {
	@Test
	public void theTouchZonesJumpRightAndLeft() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(0, 0);
		Player player = canvas.player;
		Phone.tap(180, 190);
		Phone.waitUntil(() -> player.onGround);
		assertTrue(player.posX > 80);
		int x = player.posX;
		Phone.tap(50, 190);
		Phone.waitUntil(() -> player.onGround);
		assertTrue(player.posX < x - 40);
	}
}
