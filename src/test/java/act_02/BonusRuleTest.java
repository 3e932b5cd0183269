package act_02;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusRuleTest {
	static boolean met(int challenge, int progress) {
		GameEngine.challengeProgress[challenge] = progress;
		return Player.bonusMet(challenge);
	}

	@Test
	public void eachBonusTextIsJudgedByItsOwnRule() {
		new GameEngine().loadTables();
		// Kills in a row: at least the goal.
		assertTrue(met(0, 6));
		assertFalse(met(0, 5));
		// Hits taken: fewer than the goal.
		assertTrue(met(4, 2));
		assertFalse(met(4, 3));
		// Seconds: at most the goal.
		assertTrue(met(2, 180));
		assertFalse(met(2, 181));
		// No ranged (or close) attack used.
		assertTrue(met(5, 0));
		assertFalse(met(7, 1));
	}
}
