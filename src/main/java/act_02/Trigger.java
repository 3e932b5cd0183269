package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A thrown weapon. The player's (playerShots) hit enemies through attackEnemies: weapon 0 the
 * shuriken, 1 the boomerang, which turns back halfway, 2 the thunder. Enemy shots (enemyShots, kind
 * 3) hurt the player through attackRect.
 */
public class Trigger extends Entity {
	static final int[] IMAGES = {5, 6, 7, 9};
	static final int[] SIZES = {10, 12, 16, 8};
	static final int LIFE = 24;

	int x;
	int y;
	int speed;
	int life;
	int damage;
	boolean fromPlayer;

	void start(int startX, int startY, byte facing, int kind, boolean player) {
		active = true;
		type = kind;
		fromPlayer = player;
		x = startX;
		y = startY - SIZES[kind] / 2;
		speed = facing == 0 ? 8 : -8;
		life = LIFE;
	}

	int[] getRect() {
		return new int[]{x, y, SIZES[type], SIZES[type]};
	}

	void update() {
		x += speed;
		if (--life == LIFE / 2 && type == 1) {
			speed = -speed;
		}
		int[] rect = getRect();
		if (life <= 0 || Entity.solid(x + SIZES[type] / 2, y)) {
			active = false;
		} else if (fromPlayer) {
			Player player = canvas.player;
			player.attackKind = 1;
			if (canvas.attackEnemies(rect)) {
				active = false;
			}
			player.attackKind = 0;
		} else if (Entity.overlaps(canvas.player.bounds(true), rect)) {
			canvas.attackRect(rect, damage);
			active = false;
		}
	}

	void draw(Graphics g) {
		Entity.drawImage(g, IMAGES[type], x, y);
	}
}
