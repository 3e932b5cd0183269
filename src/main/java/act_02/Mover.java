package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A moving platform of moverTableA (offset 0), which carries the player, or moverTableB (offset
 * 100). Columns: x, y, width, height, distance in x, distance in y, speed, and for table A 1
 * where it runs from the start (0 waits for a switch). It goes to and fro along its distance;
 * one of table B runs while its state is 1.
 */
public class Mover extends Entity {
	boolean enabled;
	byte state;
	int x;
	int y;
	int stepX;
	int travelled;
	int direction = 1;
	short[] data;

	Mover(int row, int offset) {
		data = (offset == 0 ? GameEngine.moverTableA : GameEngine.moverTableB)[row];
		x = data[0];
		y = data[1];
		type = offset;
		enabled = offset == 0 && data[7] == 1;
	}

	int[] getRect() {
		return new int[]{x, y, data[2], data[3]};
	}

	void update() {
		stepX = 0;
		if (type == 0 ? !enabled : state != 1) {
			return;
		}
		int length = Math.max(Math.abs(data[4]), Math.abs(data[5]));
		travelled += direction * data[6];
		if (travelled >= length || travelled <= 0) {
			travelled = Math.max(0, Math.min(length, travelled));
			direction = -direction;
		}
		int newX = data[0] + data[4] * travelled / length;
		stepX = newX - x;
		x = newX;
		y = data[1] + data[5] * travelled / length;
	}

	void draw(Graphics g) {
		g.setClip(x - canvas.camX, y - canvas.camY, data[2], data[3]);
		g.drawImage(canvas.imgSprites[14], x - canvas.camX, y - canvas.camY, 20);
	}
}
