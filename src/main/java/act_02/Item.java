package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A drop that falls to the ground and is picked up by the player: kind 0 gives HP, 1 MP, 2 a
 * scroll. It goes after 200 frames.
 */
public class Item extends Entity {
	int x;
	int y;
	int timer;

	void drop(int dropX, int dropY, int kind) {
		active = true;
		type = kind;
		x = dropX - 6;
		y = dropY;
		timer = 200;
	}

	int[] getRect() {
		return new int[]{x, y, 12, 12};
	}

	void update() {
		if (!Entity.solid(x + 6, y + 12) && y + 12 < canvas.levelH * 16) {
			y += 4;
		}
		if (--timer <= 0) {
			active = false;
		}
	}

	void pickUp(Player player) {
		active = false;
		if (type == 0) {
			player.hp = Math.min(player.maxHp, player.hp + 30);
		} else if (type == 1) {
			Player.status[9] = Player.status[10];
		} else {
			Player.status[5]++;
		}
		player.showPopup(Player.POPUP_ITEM);
	}

	void draw(Graphics g) {
		// The last 50 frames blink.
		if (timer > 50 || timer % 4 < 2) {
			Entity.drawImage(g, 11, x, y);
		}
	}
}
