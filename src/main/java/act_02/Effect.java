/*
 * Places a 16 by 16 spark centred on the given point, counts it down one frame per update and
 * draws sprite image 10 until the count reaches zero.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A hit spark, shown for six frames.
 */
public class Effect extends Entity {
	int x;
	int y;
	int timer;

	void start(int startX, int startY, byte kind) {
		active = true;
		type = kind;
		x = startX - 8;
		y = startY - 8;
		timer = 6;
	}

	int[] getRect() {
		return new int[]{x, y, 16, 16};
	}

	void update() {
		if (--timer <= 0) {
			active = false;
		}
	}

	void draw(Graphics g) {
		Entity.drawImage(g, 10, x, y);
	}
}
