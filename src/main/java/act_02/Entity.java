package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * Every object of a level: a rect in world pixels, an update per frame and a draw.
 */
public abstract class Entity {
	static GameCanvas canvas;
	static GameEngine engine;

	boolean active;
	int type;

	static void init(GameCanvas gameCanvas, GameEngine gameEngine) {
		canvas = gameCanvas;
		engine = gameEngine;
	}

	abstract void update();

	abstract void draw(Graphics g);

	/**
	 * {x, y, width, height} in world pixels.
	 */
	abstract int[] getRect();

	/**
	 * Whether the tile under world point (px, py) is solid (a non-zero attribute).
	 */
	static boolean solid(int px, int py) {
		return canvas.tileAt(canvas.tileCellX(px), canvas.tileCellY(py)) != 0;
	}

	/**
	 * Whether this object stops the player's body at rect; most objects never do.
	 */
	boolean blocks(int[] rect) {
		return false;
	}

	static boolean anyBlocks(Entity[] list, int[] rect) {
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i] != null && list[i].blocks(rect)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Strict overlap of two {x, y, w, h} rects; a null rect never overlaps.
	 */
	static boolean overlaps(int[] rectA, int[] rectB) {
		return GameCanvas.rectsOverlap(rectA, rectB);
	}

	static boolean overlapsBox(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x1 + w1 > x2 && y1 < y2 + h2 && y1 + h1 > y2;
	}

	static boolean overlapsRect(int x, int y, int w, int h, int[] rect) {
		return rect != null && overlapsBox(x, y, w, h, rect[0], rect[1], rect[2], rect[3]);
	}

	/**
	 * 1 (mirrored) when either part of a frame entry is negative, else 0.
	 */
	static byte transformOf(short image, short module) {
		return image < 0 || module < 0 ? (byte) 1 : (byte) 0;
	}

	/**
	 * Draws image with its top left at world point (x, y).
	 */
	static void drawImage(Graphics g, int index, int x, int y) {
		g.setClip(0, 0, GameCanvas.SCREEN_W, GameCanvas.SCREEN_H);
		g.drawImage(canvas.imgSprites[index], x - canvas.camX, y - canvas.camY, 20);
	}
}
