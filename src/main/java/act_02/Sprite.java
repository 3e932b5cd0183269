package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A thing of spriteTable that the player picks up. Columns: x, y, kind (0 a disc, 1 a weapon).
 */
public class Sprite extends Entity {
	int x;
	int y;

	Sprite(int level, int row) {
		short[] data = GameEngine.spriteTable[row];
		x = data[0];
		y = data[1];
		type = data[2];
		active = true;
	}

	int[] getRect() {
		return new int[]{x, y, 20, 20};
	}

	void update() {
	}

	void draw(Graphics g) {
		Entity.drawImage(g, 16, x, y);
	}
}
