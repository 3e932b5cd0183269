/*
 * Challenge 1, 2 loads level 10, where walking onto a weapon pickup opens the choice screen (state
 * 11). Right keys move the selection to column 1, and fire confirms, returning to play with weapon
 * type 2.
 */
package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WeaponChoiceTest {
	@Test
	public void aWeaponPickUpOpensTheChoiceLeftRightChooseFireConfirms() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(1, 2);
		assertEquals(10, canvas.currentLevel);
		Phone.place(480, 288);
		Phone.hold(Phone.RIGHT, 300);
		Phone.waitUntil(() -> canvas.gameState == 11);
		// A walking key still held may already have moved the choice.
		Phone.pressUntil(Phone.RIGHT, () -> canvas.selectCol == 1);
		Phone.press(Phone.FIRE);
		assertEquals(2, canvas.gameState);
		assertEquals(2, canvas.player.weaponType);
		// The chosen weapon is also written to status[8].
		assertEquals(2, Player.status[8]);
	}
}
