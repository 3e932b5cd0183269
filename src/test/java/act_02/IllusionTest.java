/*
 * In challenge 5's level 2, a wall stops the player at x 868 until every illusionist has fallen.
 * Each is killed by magic cast from 60 px to its left, and then the wall opens.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IllusionTest {
	@Test
	public void theWallOfIllusionStandsUntilTheLastIllusionistFalls() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(2, 1);
		assertEquals(2, canvas.currentLevel);
		Player player = canvas.player;
		Phone.place(840, 288);
		Phone.hold(Phone.RIGHT, 600);
		assertEquals(868, player.posX);
		// Magic hits the illusionists on screen; the wall goes with the last one.
		Player.status[5] = 9;
		// Every actor but the last is treated as an illusionist.
		for (int i = 0; i < canvas.actorList.length - 1; i++) {
			Actor illusionist = canvas.actorList[i];
			if (illusionist.alive) {
				assertTrue(!Door.revealed[0]);
				Phone.place(illusionist.posX - 60, 288);
				Phone.pause(200);
				int scrolls = Player.status[5];
				// The key is pressed until a scroll is spent, since one press can be lost between
				// frames.
				Phone.pressUntil(GameCanvas.KEY_NUM0, () -> Player.status[5] < scrolls);
				Phone.waitUntil(() -> !illusionist.alive);
			}
		}
		Phone.waitUntil(() -> Door.revealed[0]);
		Phone.place(840, 288);
		Phone.hold(Phone.RIGHT, 1200);
		assertTrue(player.posX > 900);
	}
}
