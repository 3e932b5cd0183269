package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A moving platform of moverTableA (offset 0) or moverTableB (offset 100). Columns: x, y, width,
 * height, distance in x, distance in y, speed.
 */
public class Mover extends Entity {
	boolean enabled = true;
	byte state;
	int x;
	int y;
	int[] data;

	Mover(int row, int offset) {
		short[] table = (offset == 0 ? GameEngine.moverTableA : GameEngine.moverTableB)[row];
		data = new int[table.length];
		for (int i = 0; i < data.length; i++) {
			data[i] = table[i];
		}
		x = data[0];
		y = data[1];
		type = offset;
	}

	int[] getRect() {
		return new int[]{x, y, data[2], data[3]};
	}

	void update() {
	}

	void draw(Graphics g) {
		Entity.drawImage(g, 14, x, y);
	}
}
