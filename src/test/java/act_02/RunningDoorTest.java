/*
 * Challenge 2, 2 loads level 12, whose first door shuts and reopens on its own. Walking at the
 * shut door must not pass x 788, and once the door is open the player gets past 800.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RunningDoorTest {
	@Test
	public void theRunningDoorShutsAndOpensByItself() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(2, 2);
		assertEquals(12, canvas.currentLevel);
		Door door = canvas.doorsD[0];
		Phone.waitUntil(() -> door.shut());
		Phone.place(770, 288);
		Phone.hold(Phone.RIGHT, 200);
		// Either the door opened during the hold or the player was stopped at or before 788.
		assertTrue(!door.shut() || canvas.player.posX <= 788);
		Phone.waitUntil(() -> !door.shut());
		Phone.holdUntil(Phone.RIGHT, () -> canvas.player.posX > 800);
	}
}
