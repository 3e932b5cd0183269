package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A figure that walks, falls and is animated from the anim tables: posX is the middle of its
 * feet, posY the pixel row under them. Solid tiles (a non-zero attribute) stop it.
 */
public abstract class Actor extends Entity {
	static final int GRAVITY = 2;
	static final int MAX_FALL = 12;

	boolean alive = true;
	int hitType;
	int posX;
	int posY;
	int viewX;
	int viewY;
	int hp;
	int maxHp;
	/** 0 faces right, 1 left. */
	byte facing;
	short currentAction;
	/** The parts of the current frame: image, module, dx, dy for each. */
	short[] frameData;
	int frame;
	int sheet;
	int width = 24;
	int height = 40;
	int reach = 24;
	int velX;
	int velY;
	boolean onGround;

	void setAction(byte action) {
		currentAction = action;
		frame = 0;
		frameData = GameEngine.animFrames[sheet][GameEngine.animSequences[sheet][action][0]];
	}

	/**
	 * Steps the current action; true when its last frame has been shown.
	 */
	boolean nextFrame() {
		byte[] sequence = GameEngine.animSequences[sheet][currentAction];
		boolean done = ++frame >= sequence.length;
		if (done) {
			frame = 0;
		}
		frameData = GameEngine.animFrames[sheet][sequence[frame]];
		return done;
	}

	void setOrientation(byte axis, byte direction) {
		if (axis == 0) {
			facing = direction;
		}
	}

	/**
	 * true: the body. false: the reach of an attack in front of it.
	 */
	int[] bounds(boolean body) {
		if (body) {
			return new int[]{posX - width / 2, posY - height, width, height};
		}
		return new int[]{facing == 0 ? posX + width / 2 : posX - width / 2 - reach, posY - height, reach, height};
	}

	int[] getRect() {
		return bounds(true);
	}

	boolean solidRow(int py) {
		return solid(posX - width / 2, py) || solid(posX, py) || solid(posX + width / 2 - 1, py);
	}

	boolean solidColumn(int px) {
		for (int py = posY - height; py < posY; py += 15) {
			if (solid(px, py)) {
				return true;
			}
		}
		return solid(px, posY - 1);
	}

	/**
	 * Whether objects of the level stop a body at rect; only the player is stopped by them.
	 */
	boolean blocked(int[] rect) {
		return false;
	}

	/**
	 * Moves by dx, then falls or rises by velY, stopping at solid tiles and the level's sides.
	 */
	void move(int dx) {
		if (dx != 0) {
			int edge = dx > 0 ? posX + dx + width / 2 - 1 : posX + dx - width / 2;
			if (solidColumn(edge)) {
				posX = dx > 0 ? canvas.tileCellX(edge) * 16 - width / 2 : canvas.tileCellX(edge) * 16 + 16 + width / 2;
			} else if (!blocked(new int[]{posX + dx - width / 2, posY - height, width, height})) {
				posX += dx;
			}
			posX = Math.max(width / 2, Math.min(canvas.levelW * 16 - width / 2, posX));
		}
		velY = Math.min(velY + GRAVITY, MAX_FALL);
		onGround = false;
		int oldY = posY;
		posY += velY;
		if (velY > 0 && solidRow(posY - 1)) {
			posY = canvas.tileCellY(posY - 1) * 16;
			velY = 0;
			onGround = true;
		} else if (velY < 0 && solidRow(posY - height)) {
			posY = canvas.tileCellY(posY - height) * 16 + 16 + height;
			velY = 0;
		}
		if (posY > canvas.levelH * 16) {
			posY = canvas.levelH * 16;
			velY = 0;
			onGround = true;
		}
		if (posY < oldY && posY < height) {
			posY = height;
		}
		viewX = posX;
		viewY = posY;
	}

	void draw(Graphics g) {
		if (!active || frameData == null) {
			return;
		}
		for (int i = 0; i + 3 < frameData.length; i += 4) {
			short[] module = GameEngine.animModules[sheet][Math.abs(frameData[i + 1]) - 1];
			int mirror = Entity.transformOf(frameData[i], frameData[i + 1]) ^ facing;
			int x = mirror == 1 ? viewX - frameData[i + 2] - module[2] : viewX + frameData[i + 2];
			g.setClip(0, 0, GameCanvas.SCREEN_W, GameCanvas.SCREEN_H);
			GameEngine.drawModule(g, module, x - canvas.camX, viewY + frameData[i + 3] - canvas.camY, mirror,
					canvas.imgSprites[Math.abs(frameData[i]) % 100]);
		}
	}
}
