/*
 * Loads each of thirteen levels in turn and checks that its map data matches its size. It also
 * checks that its spawn point, exit zones and event zones lie inside the map, and that every level
 * but one has an exit.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelsTest {
	static void assertInside(int[] rect, int width, int height) {
		assertTrue(rect[0] >= 0 && rect[1] >= 0 && rect[0] + rect[2] <= width && rect[1] + rect[3] <= height);
	}

	@Test
	public void everyLevelsSpawnExitAndZonesLieInsideItsMap() {
		GameCanvas canvas = Phone.start(false);
		canvas.engine.loadTables();
		byte[] levels = {0, 4, 9, 8, 14, 17, 2, 5, 10, 12, 19, 7, 3};
		int exits = 0;
		for (int i = 0; i < levels.length; i++) {
			byte level = levels[i];
			canvas.nextLevel = level;
			canvas.engine.loadLevelAssets((byte) 2);
			// Rows sit at [2] and columns at [3], in 16 px tiles, and mapData has one entry per
			// tile. For example, 20 by 15 tiles give 320 by 240 px, so 76800 / 256 = 300.
			int width = GameEngine.levelSizes[level][3] * 16;
			int height = GameEngine.levelSizes[level][2] * 16;
			assertEquals(width * height / 256, canvas.mapData.length);
			// x is packed in bits 21-31 and y in bits 10-20, and the 40 px above the feet must
			// also fit.
			int spawnX = GameEngine.spawnPoints[0] >> 21 & 0x7ff;
			int spawnY = GameEngine.spawnPoints[0] >> 10 & 0x7ff;
			assertInside(new int[]{spawnX, spawnY - 40, 1, 40}, width, height);
			for (int j = 0; j < GameEngine.exitZones.length; j++) {
				short[] exit = GameEngine.exitZones[j];
				// An exit row names its level plus one at [0].
				if (exit[0] == level + 1) {
					assertInside(new int[]{exit[1], exit[2], exit[3], exit[4]}, width, height);
					exits++;
				}
			}
			for (int j = 0; GameEngine.eventZones != null && j < GameEngine.eventZones.length; j++) {
				short[] zone = GameEngine.eventZones[j];
				assertInside(new int[]{zone[0], zone[1], zone[2], zone[3]}, width, height);
			}
		}
		// Level 9 leaves by its zone to level 8.
		assertEquals(levels.length - 1, exits);
	}
}
