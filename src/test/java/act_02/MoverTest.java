package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoverTest {
	@Test
	public void theSecondSwitchStartsTheLiftThatCarriesThePlayerUp() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(0, 2);
		Mover lift = canvas.moversA[0];
		Phone.place(1020, 288);
		Phone.pause(1000);
		assertEquals(272, canvas.player.posY);
		assertEquals(272, lift.y);
		Phone.place(870, 288);
		Phone.hold(Phone.RIGHT, 400);
		Phone.waitUntil(() -> canvas.gameState == 2 && lift.enabled);
		Phone.place(1030, 272);
		// Only the lift reaches the ledge; a jump from the floor rises 72 px.
		Phone.waitUntil(() -> canvas.player.posY <= 170);
	}
}
