/*
 * Starts challenge 0, 0 with its bonus counter preset, puts the player at the exit and waits for
 * the result screen (state 12). Confirming the result must return to the challenge list with
 * challenge [0][1] opened and the player's marks, attributes and skills unchanged.
 */
package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultTest {
	@Test
	public void theExitJudgesTheBonusShowsTheResultAndOpensTheNextChallenge() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(0, 0);
		// Six shuriken kills in a row meet challenge 1's bonus.
		GameEngine.challengeProgress[0] = 6;
		Phone.place(1400, 288);
		Phone.waitUntil(() -> canvas.gameState == 12);
		assertEquals(0, canvas.player.challengeMarks[0][0]);
		assertEquals(3, canvas.player.attributes[3]);
		assertEquals(0, canvas.player.skillSlots[0]);
		// Fire is pressed only once fadeHeight has reached 30.
		Phone.waitUntil(() -> canvas.fadeHeight >= 30);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_CHALLENGES);
		// A lock value of 0 means the challenge is open; SaveTest shows -1 as the locked value.
		assertEquals(0, GameCanvas.challengeLocks[0][1]);
		assertEquals(0, canvas.player.challengeMarks[0][0]);
	}
}
