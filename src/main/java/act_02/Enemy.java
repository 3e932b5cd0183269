package act_02;

/**
 * An enemy of enemyTable (1) or the level's extraEnemyTable (2). Columns: 0 kind (0 fights close,
 * 1 throws, 2 an illusionist, 3 an abyss beast, 4 the curse-master, 5 the demon king), 1 x, 2 y, 3 HP, 4 damage, 5 hitType (1 knocked back, 2 staggers), 6 level, 7 facing,
 * 8 the level's opening action or -1.
 */
public class Enemy extends Actor {
	static final byte STAND = 0;
	static final byte WALK = 1;
	static final byte ATTACK = 2;
	static final byte THROW = 3;
	static final byte STAGGER = 13;
	static final byte KNOCKED = 17;
	static final byte DIE = 20;
	/** Animation sheet, width and height of each kind. */
	static final int[] SHEETS = {1, 2, 3, 5, 6, 7};
	static final int[] WIDTHS = {24, 28, 24, 40, 32, 40};
	static final int[] HEIGHTS = {40, 44, 40, 40, 52, 64};
	static final int ILLUSIONIST = 2;
	/** The curse-master and the demon king open their level's gate (questFlags[8]) by dying. */
	static final int FIRST_BOSS = 4;

	int knockedBack;
	int damage;
	int cooldown;
	int row;

	Enemy(int table, int row) {
		short[] data = (table == 1 ? GameEngine.enemyTable : GameEngine.extraEnemyTable)[row];
		this.row = row;
		type = data[0];
		sheet = SHEETS[type];
		width = WIDTHS[type];
		height = HEIGHTS[type];
		posX = viewX = data[1];
		posY = viewY = data[2];
		maxHp = hp = data[3];
		damage = data[4];
		hitType = data[5];
		facing = (byte) data[7];
		active = true;
		setAction(STAND);
	}

	void takeDamage(int amount, int hits, int weapon) {
		if (!alive) {
			return;
		}
		hp -= amount * hits;
		canvas.spawnEffect(posX, posY - height / 2, (byte) 0);
		if (hp <= 0) {
			hp = 0;
			alive = false;
			setAction(DIE);
			canvas.player.countKill(weapon);
			if (type >= FIRST_BOSS) {
				GameEngine.questFlags[8] = 1;
			}
			if (type == ILLUSIONIST && !anyAlive(ILLUSIONIST)) {
				// The walls of illusion go with the last illusionist.
				for (int i = 0; i < Door.revealed.length; i++) {
					Door.revealed[i] = true;
				}
			}
			Item item = (Item) canvas.findFree(canvas.itemsArr);
			if (item != null) {
				item.drop(posX, posY - height / 2, row % 3);
			}
		}
	}

	static boolean anyAlive(int kind) {
		Actor[] actors = canvas.actorList;
		for (int i = 0; i < actors.length; i++) {
			if (actors[i].alive && actors[i].type == kind && actors[i] instanceof Enemy) {
				return true;
			}
		}
		return false;
	}

	void update() {
		if (!alive) {
			if (nextFrame()) {
				active = false;
			}
			return;
		}
		Player player = canvas.player;
		int dx = player.posX - posX;
		int step = 0;
		if (cooldown > 0) {
			cooldown--;
		}
		if (currentAction != STAND && currentAction != WALK) {
			// An attack hits or throws on its fourth frame; a knock back pushes it away from the
			// player. Each goes back to standing at its end.
			if (currentAction == ATTACK && frame == 3) {
				canvas.attackRect(bounds(false), damage);
			} else if (currentAction == THROW && frame == 3) {
				Trigger shot = (Trigger) canvas.findFree(canvas.enemyShots);
				if (shot != null) {
					shot.start(posX, posY - height / 2, facing, 3, false);
					shot.damage = damage;
				}
			} else if (currentAction == KNOCKED) {
				step = dx > 0 ? -6 : 6;
			}
			if (nextFrame()) {
				knockedBack = 0;
				setAction(STAND);
			}
		} else if (Math.abs(dx) > 220 || Math.abs(player.posY - posY) > 64 || player.hp <= 0) {
			nextFrame();
			if (currentAction != STAND) {
				setAction(STAND);
			}
		} else {
			nextFrame();
			facing = dx < 0 ? (byte) 1 : (byte) 0;
			if (type == 1 && cooldown == 0 && Math.abs(dx) < 160) {
				setAction(THROW);
				cooldown = 40;
			} else if (Math.abs(dx) < width / 2 + reach && cooldown == 0) {
				setAction(ATTACK);
				cooldown = 20;
			} else if (Math.abs(dx) >= width / 2 + reach) {
				step = dx < 0 ? -2 : 2;
				if (currentAction != WALK) {
					setAction(WALK);
				}
			}
		}
		move(step);
	}
}
