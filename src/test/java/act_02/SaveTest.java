/*
 * Round-trips a Player through the engine's save and load. A fresh canvas has no save, so defaults
 * are set and checked by hand. Then instance fields and static unlock tables are changed and saved
 * and the statics are scrambled. A new Player loaded from the save must bring all of them back.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {
	@Test
	public void aNewPlayerGetsDefaultsAndASavedOneComesBack() {
		GameCanvas canvas = Phone.start(false);
		Player player = new Player();
		// loadPlayer returns false when nothing has been stored yet.
		assertFalse(canvas.engine.loadPlayer(player));
		player.initDefaults();
		assertEquals(3, Player.status[5]);
		assertEquals(Player.status[10], Player.status[9]);
		// The default for status[11] must be greater than 6.
		assertTrue(Player.status[11] - 6 > 0);
		assertEquals(-1, player.challengeMarks[2][11]);
		assertEquals(-1, player.skillSlots[0]);
		player.hp = 42;
		player.challengeMarks[1][3] = 0;
		player.attributes[2] = 5;
		player.skillSlots[0] = 7;
		GameCanvas.challengeLocks[0][1] = 0;
		GameCanvas.unlockedLevels[1] = 0;
		canvas.engine.savePlayer(player);
		// Zeroing a static status slot shows that loading restores shared static state as well as
		// instance fields.
		Player.status[5] = 0;
		// A restart locks all but the first challenge and difficulty again; the save opens them.
		GameCanvas.challengeLocks[0][1] = -1;
		GameCanvas.unlockedLevels[1] = -1;
		Player loaded = new Player();
		assertTrue(canvas.engine.loadPlayer(loaded));
		assertEquals(42, loaded.hp);
		assertEquals(0, loaded.challengeMarks[1][3]);
		assertEquals(5, loaded.attributes[2]);
		assertEquals(7, loaded.skillSlots[0]);
		assertEquals(3, Player.status[5]);
		assertEquals(0, GameCanvas.challengeLocks[0][1]);
		assertEquals(0, GameCanvas.unlockedLevels[1]);
	}
}
