/*
 * The left soft key switches between play (state 2) and a tabbed info menu (state 15). The menu
 * opens on the stats tab, right moves to skills, and down presses scroll the list. A tap on the
 * on-screen button also opens the menu.
 */
package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScrollMenuTest {
	@Test
	public void statsAndSkillsTabsTheListScrollsBackToPlay() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(0, 0);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(15, canvas.gameState);
		assertEquals(GameCanvas.TAB_STATS, GameCanvas.scrollTab);
		Phone.press(Phone.RIGHT);
		assertEquals(GameCanvas.TAB_SKILLS, GameCanvas.scrollTab);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		// After two down presses the list scroll settles at 54.
		Phone.waitUntil(() -> canvas.listScroll == 54);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(2, canvas.gameState);
		// The 信息 button opens it by touch.
		Phone.tap(90, 310);
		assertEquals(15, canvas.gameState);
	}
}
