package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GateTest {
	@Test
	public void levelNinesZoneLeadsToTheDiscsThatOpenTheGate() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(2, 0);
		assertEquals(9, canvas.currentLevel);
		Phone.place(880, 288);
		Phone.hold(Phone.RIGHT, 300);
		Phone.waitUntil(() -> canvas.menuState == 5 && canvas.currentLevel == 8 && canvas.curtain == 164);
		Player player = canvas.player;
		Phone.place(1420, 288);
		Phone.hold(Phone.RIGHT, 500);
		assertEquals(1444, player.posX);
		// The zone counts only once both discs are held.
		Phone.place(1290, 288);
		Phone.hold(Phone.RIGHT, 300);
		assertEquals(0, GameEngine.questFlags[3]);
		Phone.place(980, 288);
		Phone.hold(Phone.RIGHT, 300);
		Phone.place(380, 224);
		Phone.hold(Phone.RIGHT, 300);
		assertEquals(2, GameEngine.questFlags[2]);
		Phone.place(1290, 288);
		Phone.hold(Phone.RIGHT, 300);
		assertEquals(1, GameEngine.questFlags[3]);
		Phone.place(1420, 288);
		Phone.hold(Phone.RIGHT, 800);
		assertTrue(player.posX > 1460);
	}
}
