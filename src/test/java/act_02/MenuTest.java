/*
 * Moves through the title by keys into help, whose page stops at 2, and back by LEFT_SOFT. It then
 * opens about by two taps and leaves it by a tap.
 */
package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {
	@Test
	public void titleByKeysAndTapsHelpPagesAndAbout() {
		GameCanvas canvas = Phone.start(false);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(2, canvas.menuCursor);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_HELP);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		// The third DOWN stays on page 2, the last page.
		assertEquals(2, canvas.selectCount);
		Phone.press(Phone.UP);
		assertEquals(1, canvas.selectCount);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_TITLE);
		// The first tap on "about" moves the highlight there, the second opens it.
		Phone.tap(100, 260);
		assertEquals(3, canvas.menuCursor);
		Phone.tap(100, 260);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_ABOUT);
		// A tap at the lower left returns to the title.
		Phone.tap(10, 300);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_TITLE);
	}
}
