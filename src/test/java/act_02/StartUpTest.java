/*
 * Started with sound enabled, startup ends on the title scene with sound on, 35 UI strings loaded
 * and the first title background image present.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartUpTest {
	@Test
	public void logoLoadingPromptThenTitleWithSound() {
		GameCanvas canvas = Phone.start(true);
		assertTrue(canvas.soundOn);
		assertEquals(GameCanvas.SCENE_TITLE, canvas.menuState);
		assertEquals(35, GameEngine.uiTexts.length);
		assertTrue(canvas.imgTitleBg[0] != null);
	}
}
