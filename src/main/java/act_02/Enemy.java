package act_02;

/**
 * An enemy of enemyTable (1) or the level's extraEnemyTable (2). Columns: 0 kind (0 fights close,
 * 1 throws), 1 x, 2 y, 3 HP, 4 damage, 5 hitType (1 knocked back, 2 staggers), 6 level, 7 facing,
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

	int knockedBack;
	int damage;
	int cooldown;
	int row;

	Enemy(int table, int row) {
		short[] data = (table == 1 ? GameEngine.enemyTable : GameEngine.extraEnemyTable)[row];
		this.row = row;
		sheet = 1 + data[0];
		type = data[0];
		posX = viewX = data[1];
		posY = viewY = data[2];
		maxHp = hp = data[3];
		damage = data[4];
		hitType = data[5];
		facing = (byte) data[7];
		if (type == 1) {
			width = 28;
			height = 44;
		}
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
			Item item = (Item) canvas.findFree(canvas.itemsArr);
			if (item != null) {
				item.drop(posX, posY - height / 2, row % 3);
			}
		}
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
		switch (currentAction) {
		case KNOCKED:
			step = dx > 0 ? -6 : 6;
			if (nextFrame()) {
				knockedBack = 0;
				setAction(STAND);
			}
			break;
		case STAGGER:
		case 10:
			if (nextFrame()) {
				setAction(STAND);
			}
			break;
		case ATTACK:
			if (frame == 3) {
				canvas.attackRect(bounds(false), damage);
			}
			if (nextFrame()) {
				setAction(STAND);
			}
			break;
		case THROW:
			if (frame == 3) {
				Trigger shot = (Trigger) canvas.findFree(canvas.savesArr);
				if (shot != null) {
					shot.start(posX, posY - height / 2, facing, 3, false);
					shot.damage = damage;
				}
			}
			if (nextFrame()) {
				setAction(STAND);
			}
			break;
		default:
			nextFrame();
			if (Math.abs(dx) > 220 || Math.abs(player.posY - posY) > 64 || player.hp <= 0) {
				if (currentAction != STAND) {
					setAction(STAND);
				}
				break;
			}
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
			break;
		}
		move(step);
	}
}
