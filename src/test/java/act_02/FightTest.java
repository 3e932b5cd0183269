package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {
	@Test
	public void enemiesHurtTheCloseAttackThrownWeaponAndMagicKill() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(0, 0);
		Player player = canvas.player;
		Phone.place(520, 288);
		Phone.waitUntil(() -> player.hp < player.maxHp);
		player.setOrientation((byte) 0, (byte) 0);
		Phone.pressUntil(Phone.FIRE, () -> Player.status[0] == 1);
		// The shuriken costs attributes[0] MP; with less, nothing is thrown.
		Phone.place(690, 288);
		int mp = Player.status[9];
		Phone.press(Phone.DOWN);
		assertTrue(canvas.playerShots[0].active);
		assertTrue(Player.status[9] <= mp - player.attributes[0] + 1);
		Phone.pressUntil(Phone.DOWN, () -> Player.status[0] == 2);
		assertEquals(1, GameEngine.challengeProgress[0]);
		Player.status[9] = 0;
		Phone.waitUntil(() -> !canvas.playerShots[0].active && !canvas.playerShots[1].active);
		Phone.press(Phone.DOWN);
		assertFalse(canvas.playerShots[0].active);
		assertEquals(Player.POPUP_NO_MP, player.popupText);
		// Magic by key 0 and by the touch button hits every enemy on screen.
		Phone.place(900, 288);
		Phone.pause(200);
		Phone.press(GameCanvas.KEY_NUM0);
		assertEquals(2, Player.status[5]);
		Phone.waitUntil(() -> Player.status[0] == 3);
		// A kill by magic ends the streak of thrown kills.
		assertEquals(0, canvas.engine.counters[0]);
		Phone.place(1220, 288);
		Phone.pause(200);
		Phone.tap(150, 310);
		assertEquals(1, Player.status[5]);
		Phone.waitUntil(() -> Player.status[0] == 5);
	}
}
