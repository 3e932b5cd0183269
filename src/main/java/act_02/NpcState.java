package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A figure of one of the npc tables (type: the code 1..5 of table A..E). Columns: x, y, dialog
 * line, face. Those of table C speak their line once when the player meets them; they switch on
 * when they come into view.
 */
public class NpcState extends Entity {
	int x;
	int y;
	/** -1 takes a figure of table E away. */
	int dx;
	short[] data;
	boolean spoken;

	NpcState(int level, int row, int code) {
		short[][] table = code == 1 ? GameEngine.npcTableA : code == 4 ? GameEngine.npcTableB
				: code == 2 ? GameEngine.npcTableC : code == 3 ? GameEngine.npcTableD : GameEngine.npcTableE;
		data = table[row];
		x = data[0];
		y = data[1];
		type = code;
		active = code != 2;
	}

	int[] getRect() {
		return new int[]{x, y, 24, 40};
	}

	void talk() {
		if (!spoken) {
			spoken = true;
			canvas.dialogFace = data[3];
			canvas.startDialog(data[2]);
			canvas.changeGameState((byte) 3);
		}
	}

	void update() {
	}

	void draw(Graphics g) {
		if (active) {
			Entity.drawImage(g, 17, x, y);
		}
	}
}
