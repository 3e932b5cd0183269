package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A door of doorTableA..D (group 0, 1, 3, 2). Columns: x, y, width, height, kind. Doors of A
 * block the player until switched; doors of C of kind 5 are walls of illusion that stand until
 * revealed; doors of D always run, shut for 40 frames and open for 40.
 */
public class Door extends Entity {
	static boolean[] revealed = new boolean[8];

	int kind;
	int group;
	int row;
	boolean switched;
	int[] rect;
	int timer;

	Door(int level, int row, int group) {
		short[][] table = group == 0 ? GameEngine.doorTableA : group == 1 ? GameEngine.doorTableB
				: group == 3 ? GameEngine.doorTableC : GameEngine.doorTableD;
		rect = new int[]{table[row][0], table[row][1], table[row][2], table[row][3]};
		kind = table[row][4];
		type = kind;
		this.group = group;
		this.row = row;
		if (group == 3) {
			revealed[row] = false;
		}
	}

	int[] getRect() {
		return group == 0 && switched ? null : rect;
	}

	int[] drawRect() {
		return rect;
	}

	boolean shut() {
		return group == 2 ? timer % 80 < 40 : group == 3 && active && !revealed[row];
	}

	boolean blocks(int[] body) {
		return shut() && Entity.overlaps(rect, body);
	}

	void update() {
		timer++;
	}

	void draw(Graphics g) {
		if (shut()) {
			Entity.drawImage(g, 13, rect[0], rect[1]);
		}
	}
}
