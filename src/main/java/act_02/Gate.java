package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A gate of gateTable that stops the player until its quest flag is set. Columns: x, y, width,
 * height, quest flag.
 */
public class Gate extends Entity {
	int[] rect;
	int flag;

	Gate(byte row) {
		short[] data = GameEngine.gateTable[row];
		rect = new int[]{data[0], data[1], data[2], data[3]};
		flag = data[4];
		active = true;
	}

	int[] getRect() {
		return rect;
	}

	boolean blocks(int[] body) {
		return GameEngine.questFlags[flag] == 0 && Entity.overlaps(rect, body);
	}

	void update() {
	}

	void draw(Graphics g) {
		if (GameEngine.questFlags[flag] == 0) {
			Entity.drawImage(g, 15, rect[0], rect[1]);
		}
	}
}
