package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A figure of one of the npc tables. Columns: x, y, dialog line.
 */
public class NpcState extends Entity {
	int x;
	int y;
	int dx;
	int line;

	NpcState(int level, int row, int code) {
		short[][] table = code == 1 ? GameEngine.npcTableA : code == 4 ? GameEngine.npcTableB
				: code == 2 ? GameEngine.npcTableC : code == 3 ? GameEngine.npcTableD : GameEngine.npcTableE;
		x = table[row][0];
		y = table[row][1];
		line = table[row][2];
		type = code;
		active = true;
	}

	int[] getRect() {
		return new int[]{x, y, 24, 40};
	}

	void update() {
	}

	void draw(Graphics g) {
		if (active) {
			Entity.drawImage(g, 17, x, y);
		}
	}
}
