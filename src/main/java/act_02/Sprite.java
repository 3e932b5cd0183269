package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A thing of spriteTable that the player takes by walking into it. Columns: x, y, kind (0 a disc,
 * counted in questFlags[2]; 1 a weapon, which opens the weapon choice; 2 a switch), then for a
 * switch the group and index it toggles and its scrollTable row.
 */
public class Sprite extends Entity {
	static final int[] IMAGES = {16, 7, 18};

	int x;
	int y;
	short[] data;

	Sprite(int level, int row) {
		data = GameEngine.spriteTable[row];
		x = data[0];
		y = data[1];
		type = data[2];
		active = true;
	}

	int[] getRect() {
		return new int[]{x, y, 20, 20};
	}

	void pickUp() {
		switch (type) {
		case 0:
			active = false;
			GameEngine.questFlags[2]++;
			break;
		case 1:
			active = false;
			canvas.selectCol = 0;
			canvas.changeGameState((byte) 11);
			break;
		default:
			// A switch pans the camera to what it opened, the first time in a game.
			canvas.toggleState(data[3], data[4]);
			if (GameEngine.scrollDone[data[5]] == 0) {
				canvas.scrollIndex = data[5];
				canvas.changeGameState((byte) 8);
			}
			break;
		}
	}

	void update() {
	}

	void draw(Graphics g) {
		Entity.drawImage(g, IMAGES[type], x, y);
	}
}
