package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A door of doorTableA..D (group 0, 1, 3, 2). Columns: x, y, width, height, kind.
 */
public class Door extends Entity {
	static boolean[] revealed = new boolean[8];

	int kind;
	boolean switched;
	int[] rect;

	Door(int level, int row, int group) {
		short[][] table = group == 0 ? GameEngine.doorTableA : group == 1 ? GameEngine.doorTableB
				: group == 3 ? GameEngine.doorTableC : GameEngine.doorTableD;
		rect = new int[]{table[row][0], table[row][1], table[row][2], table[row][3]};
		kind = table[row][4];
		type = kind;
	}

	int[] getRect() {
		return switched ? null : rect;
	}

	int[] drawRect() {
		return rect;
	}

	void update() {
	}

	void draw(Graphics g) {
		if (!switched) {
			Entity.drawImage(g, 13, rect[0], rect[1]);
		}
	}
}
