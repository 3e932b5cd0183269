package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NpcDialogTest {
	@Test
	public void meetingTheMasterStartsHisLineAKeyAtItsEndClosesIt() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(0, 1);
		assertEquals(14, canvas.currentLevel);
		// A line of four rows: the window of three rows scrolls by one before a key closes it.
		GameEngine.dialogTexts[0] = "0123456789AB0123456789AB0123456789AB0123456789AB";
		Phone.place(770, 288);
		Phone.hold(Phone.RIGHT, 500);
		Phone.waitUntil(() -> canvas.gameState == 3);
		assertTrue(canvas.dialogVisible);
		assertEquals(0, canvas.dialogPos);
		Phone.pressUntil(Phone.FIRE, () -> canvas.gameState == 2);
		assertTrue(!canvas.dialogVisible);
		assertEquals(1, canvas.dialogRow);
		// He speaks once.
		Phone.place(770, 288);
		Phone.hold(Phone.RIGHT, 500);
		assertEquals(2, canvas.gameState);
	}
}
