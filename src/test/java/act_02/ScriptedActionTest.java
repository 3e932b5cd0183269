/*
 * Challenge 1, 3 loads level 7, which opens with a scripted action (11) shown in dialog state 5
 * with a letterbox. Fire presses skip it back to play (state 2). At the exit, action 41 plays
 * before the result screen opens the next challenge.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptedActionTest {
	@Test
	public void theCurseMastersLevelOpensAndEndsWithAScriptedActionAndItsLine() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(1, 3);
		assertEquals(7, canvas.currentLevel);
		Phone.waitUntil(() -> canvas.gameState == 5);
		assertEquals(11, canvas.player.currentAction);
		assertEquals(1, canvas.dialogPos);
		// A letterbox above 0 frames the scripted scene, and it returns to 0 when play resumes.
		assertTrue(canvas.letterbox > 0);
		Phone.pressUntil(Phone.FIRE, () -> canvas.gameState != 5);
		Phone.waitUntil(() -> canvas.gameState == 2);
		assertEquals(0, canvas.letterbox);
		// At the exit prepareLevel's action 41 speaks, then the result opens challenge 12.
		Phone.place(750, 288);
		Phone.waitUntil(() -> canvas.gameState == 5);
		assertEquals(41, canvas.player.currentAction);
		Phone.pressUntil(Phone.FIRE, () -> canvas.gameState != 5);
		Phone.waitUntil(() -> canvas.gameState == 12);
		// Index 11 of the first row is challenge 12, and a value of 0 means it is open.
		assertEquals(0, GameCanvas.challengeLocks[0][11]);
	}
}
