package act_02;

/**
 * The player: walks, jumps, fights with the close attack, thrown weapons and magic, picks things
 * up and ends the mission at the level's exit.
 */
public class Player extends Actor {
	static final byte STAND = 0;
	static final byte WALK = 1;
	static final byte JUMP = 2;
	static final byte ATTACK = 3;
	static final byte THROW = 4;
	static final byte HURT = 5;
	static final byte MAGIC = 6;
	/** Popup texts: uiTexts[12 + n]. */
	static final int POPUP_NO_MP = 0;
	static final int POPUP_NO_SCROLL = 1;
	static final int POPUP_ITEM = 2;
	/** The streak challenge of each thrown weapon (TEXTS[12], [15] and [20]). */
	static final int[] STREAK_CHALLENGES = {0, 3, 8};
	/** Lines of the scripted actions: action, frame, dialog line, face. */
	static final short[][] ACTION_LINES = {{11, 10, 1, 1}, {12, 10, 2, 2}, {41, 10, 3, 0}};

	/**
	 * 0 kills, 3 the figure after "/", 5 scrolls, 8 weapon choice, 9 MP, 10 max MP, 11 attack, 12
	 * defence.
	 */
	static byte[] status = new byte[13];
	static boolean inputLocked;
	static int weaponPower;

	boolean controllable = true;
	boolean visible = true;
	boolean attacking;
	boolean hitLanded;
	byte weaponType;
	int comboCount;
	int actionTimer;
	int hitFrame;
	int popup = -1;
	int popupText;
	short queuedAction = -1;
	byte[] skillSlots = new byte[12];
	/** [difficulty][challenge]: 0 achieved, -1 not. */
	byte[][] challengeMarks = new byte[3][12];
	/**
	 * 0-2 MP cost of weapons 0-2, 3-5 their extra attack, 6 extra close attack, 7 HP and 8 MP
	 * regained every second.
	 */
	int[] attributes = new int[9];
	/** The player's own attack; status[11] is less the cut of the difficulty being played. */
	int attack;
	/** 0 close, 1 thrown, 2 magic: the kind of the hit being dealt. */
	int attackKind;
	int invulnerable;
	int ticks;
	/** The scripted action that prepareLevel set at the exit leads to the result. */
	boolean resultAfterAction;
	boolean spoke;

	Player() {
		sheet = 0;
		active = true;
		setAction(STAND);
	}

	void initDefaults() {
		maxHp = 100;
		hp = maxHp;
		status[3] = 50;
		status[5] = 3;
		status[10] = 30;
		status[9] = status[10];
		status[11] = 10;
		attack = status[11];
		status[12] = 2;
		attributes[0] = 3;
		attributes[1] = 5;
		attributes[2] = 8;
		for (int i = 0; i < skillSlots.length; i++) {
			skillSlots[i] = -1;
		}
		for (int i = 0; i < challengeMarks.length; i++) {
			for (int j = 0; j < challengeMarks[i].length; j++) {
				challengeMarks[i][j] = -1;
			}
		}
	}

	/**
	 * Starts currentAction, set by the canvas for a scripted action.
	 */
	void beginAction() {
		setAction((byte) currentAction);
		actionTimer = 0;
		spoke = false;
	}

	/**
	 * A scripted action (state 4): its line is spoken in state 5 at its frame; at its end the
	 * letterbox fades back to play, or the result shows. Action 23 ends when paintLetterbox
	 * teleports the player.
	 */
	void playScript() {
		for (int i = 0; i < ACTION_LINES.length && !spoke; i++) {
			if (ACTION_LINES[i][0] == currentAction && ACTION_LINES[i][1] == frame) {
				spoke = true;
				canvas.dialogFace = ACTION_LINES[i][3];
				canvas.startDialog(ACTION_LINES[i][2]);
				canvas.changeGameState((byte) 5);
				return;
			}
		}
		if (nextFrame() && currentAction != 23) {
			if (resultAfterAction) {
				resultAfterAction = false;
				canvas.changeGameState((byte) 12);
			} else {
				canvas.fadingOut = true;
			}
		}
	}

	boolean busy() {
		return currentAction == ATTACK || currentAction == THROW || currentAction == HURT || currentAction == MAGIC;
	}

	/**
	 * Key states of the canvas, held across frames: 0 none, 1 up, 2 down, 3 left, 4 right, 7 fire,
	 * 8 magic, 9/10 jump left/right.
	 */
	void handleKey(int key) {
		if (!controllable || busy()) {
			return;
		}
		switch (key) {
		case 1:
			jump(velX);
			break;
		case 2:
			throwWeapon();
			break;
		case 3:
		case 4:
			turn((byte) (key == 3 ? 1 : 0));
			if (onGround) {
				velX = key == 3 ? -4 : 4;
				if (currentAction != WALK) {
					setAction(WALK);
				}
			}
			break;
		case 7:
			setAction(ATTACK);
			GameEngine.challengeProgress[7]++;
			break;
		case 8:
			castMagic();
			break;
		case 9:
		case 10:
			turn((byte) (key == 9 ? 1 : 0));
			jump(key == 9 ? -4 : 4);
			break;
		default:
			// A jump that has not left the ground yet keeps its velX.
			if (onGround && currentAction != JUMP) {
				velX = 0;
				if (currentAction == WALK) {
					setAction(STAND);
				}
			}
			break;
		}
	}

	void turn(byte direction) {
		if (facing != direction) {
			setOrientation((byte) 0, direction);
			canvas.flipCamera();
		}
	}

	void jump(int dx) {
		if (onGround) {
			velY = -16;
			velX = dx;
			setAction(JUMP);
		}
	}

	void throwWeapon() {
		if (status[9] < attributes[weaponType]) {
			showPopup(POPUP_NO_MP);
			return;
		}
		Trigger shot = (Trigger) canvas.findFree(canvas.playerShots);
		if (shot != null) {
			status[9] -= attributes[weaponType];
			GameEngine.challengeProgress[5]++;
			GameEngine.challengeProgress[11]++;
			shot.start(posX, posY - height / 2, facing, weaponType, true);
			setAction(THROW);
		}
	}

	/**
	 * Spends a scroll to hit every enemy on screen.
	 */
	void castMagic() {
		if (status[5] <= 0) {
			showPopup(POPUP_NO_SCROLL);
			return;
		}
		status[5]--;
		attackKind = 2;
		canvas.attackEnemies(canvas.screenRect());
		attackKind = 0;
		setAction(MAGIC);
	}

	void showPopup(int text) {
		popup = 1;
		popupText = text;
	}

	int damageFor(int weapon) {
		switch (attackKind) {
		case 1:
			return status[11] + attributes[3 + weapon] + weaponPower;
		case 2:
			return status[11] * 3;
		default:
			return status[11] + attributes[6];
		}
	}

	/**
	 * A kill by the given kind of attack: thrown kills in a row with one weapon count for its
	 * streak challenge, any other kill ends the streak.
	 */
	void countKill(int weapon) {
		status[0]++;
		int[] counters = engine.counters;
		if (attackKind != 1) {
			counters[0] = 0;
			return;
		}
		counters[0] = counters[1] == weapon ? counters[0] + 1 : 1;
		counters[1] = weapon;
		int challenge = STREAK_CHALLENGES[weapon];
		GameEngine.challengeProgress[challenge] = Math.max(GameEngine.challengeProgress[challenge], counters[0]);
	}

	void hurt(int damage) {
		if (invulnerable > 0 || canvas.gameState != 2 || hp <= 0) {
			return;
		}
		hp -= Math.max(1, damage - status[12]);
		GameEngine.challengeProgress[1]++;
		GameEngine.challengeProgress[4]++;
		GameEngine.challengeProgress[9]++;
		invulnerable = 20;
		if (hp <= 0) {
			hp = 0;
			canvas.changeGameState((byte) 1);
			return;
		}
		setAction(HURT);
		velX = facing == 0 ? -3 : 3;
	}

	void teleport(int x, int y) {
		posX = viewX = x;
		posY = viewY = y;
		canvas.changeGameState((byte) 12);
	}

	void update() {
		if (canvas.gameState == 4) {
			playScript();
			return;
		}
		if (canvas.gameState != 2) {
			return;
		}
		int[] before = bounds(true);
		move(velX);
		Mover mover = canvas.findMover(new int[]{posX - width / 2, posY - 4, width, 8});
		if (mover != null && velY >= 0) {
			posX = viewX = posX + mover.stepX;
			posY = viewY = mover.y;
			velY = 0;
			onGround = true;
		}
		if (invulnerable > 0) {
			invulnerable--;
		}
		if (++ticks % 20 == 0) {
			GameEngine.challengeProgress[2]++;
			GameEngine.challengeProgress[6]++;
			GameEngine.challengeProgress[10]++;
			hp = Math.min(maxHp, hp + attributes[7]);
			status[9] = (byte) Math.min(status[10], status[9] + 1 + attributes[8]);
		}
		switch (currentAction) {
		case ATTACK:
			if (frame == 2) {
				attackKind = 0;
				canvas.attackEnemies(bounds(false));
			}
			break;
		case JUMP:
			if (onGround && velY == 0) {
				velX = 0;
				setAction(STAND);
			}
			break;
		case WALK:
		case STAND:
			if (!onGround) {
				setAction(JUMP);
			}
			break;
		default:
			break;
		}
		if (nextFrame() && busy()) {
			velX = 0;
			attacking = false;
			hitLanded = false;
			setAction(STAND);
		}
		touch(before);
	}

	boolean blocked(int[] rect) {
		return canvas.hitDoors(rect) || Entity.anyBlocks(canvas.doorsC, rect) || Entity.anyBlocks(canvas.doorsD, rect)
				|| Entity.anyBlocks(canvas.gatesArr, rect);
	}

	/**
	 * What the player's body meets: zones, hints, items, and on entering them sprites and NPCs;
	 * then the exit.
	 */
	void touch(int[] before) {
		int[] body = bounds(true);
		canvas.checkEvents(body);
		if (canvas.hitHints(body)) {
			canvas.showHint = true;
		}
		Item item = (Item) canvas.findEntityAt(body, canvas.itemsArr);
		if (item != null) {
			item.pickUp(this);
		}
		if (canvas.spritesArr != null) {
			Sprite sprite = canvas.findSprite(body, before);
			if (sprite != null && sprite.active) {
				sprite.pickUp();
			}
		}
		if (canvas.npcG != null) {
			NpcState npc = canvas.findNpc(body, before);
			if (npc != null && npc.active) {
				npc.talk();
			}
		}
		if (canvas.gameState == 2 && Entity.overlaps(body, canvas.findExit())) {
			finishMission();
		}
	}

	/**
	 * At the exit: the challenge's bonus is judged, the next challenge opens and the result shows,
	 * after the scripted action that prepareLevel may set.
	 */
	void finishMission() {
		canvas.prepareLevel();
		int challenge = canvas.challengeIndex;
		byte[] marks = challengeMarks[canvas.difficulty];
		// prepareLevel itself judges challenges 10 and 11.
		if (challenge < 10 && marks[challenge] == -1 && bonusMet(challenge)) {
			marks[challenge] = 0;
			applySkill(challenge, GameEngine.challengeGoals[challenge][1]);
		}
		if (challenge + 1 < 12) {
			GameCanvas.challengeLocks[canvas.difficulty][challenge + 1] = 0;
		}
		if (canvas.pendingAction == -1) {
			canvas.changeGameState((byte) 12);
		} else {
			resultAfterAction = true;
		}
	}

	/**
	 * The rule of each bonus text TEXTS[12 + i]: kills in a row, hits taken, seconds, or uses of
	 * a kind of attack, against challengeGoals[i][0].
	 */
	static boolean bonusMet(int challenge) {
		int progress = GameEngine.challengeProgress[challenge];
		int goal = GameEngine.challengeGoals[challenge][0];
		switch (challenge) {
		case 0:
		case 3:
		case 8:
			return progress >= goal;
		case 1:
		case 4:
		case 9:
			return progress < goal;
		case 2:
		case 6:
		case 10:
			return progress <= goal;
		default:
			return progress == goal;
		}
	}

	/**
	 * The skill of TEXTS[46 + i] raised by amount.
	 */
	void applySkill(int skill, int amount) {
		final int[] attribute = {3, -1, 7, 4, -1, 8, 7, 6, 5, 1, 0, 2};
		for (int i = 0; i < skillSlots.length; i++) {
			if (skillSlots[i] == -1) {
				skillSlots[i] = (byte) skill;
				break;
			}
		}
		if (skill == 1) {
			maxHp += amount;
		} else if (skill == 4) {
			status[12] += amount;
		} else if (skill >= 9) {
			attributes[attribute[skill]] -= amount;
		} else {
			attributes[attribute[skill]] += amount;
		}
	}
}
