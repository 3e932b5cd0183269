/*
 * Reads the game's resource files and keeps what they give in static fields that the entities and
 * the canvas read directly. Number tables all take one path: loadSections splits a file into named
 * lists of rows, table turns one list into int rows, and shorts or bytes narrow those rows into
 * the arrays that level objects index by row. Each call of loadLevelAssets with target 2 replaces
 * the level tables, after loadImages has filled any image slot that is still null. The sound
 * setting and the player's progress each live as record 1 of their own record store, and
 * loadPlayer must read the fields in exactly the order savePlayer writes them. At most one MIDI
 * player exists at a time, and play tracks the current and previous tune so resumeMusic can return
 * to the previous one.
 */
package act_02;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * Loads texts, images, tables and levels from /res/, plays the music and keeps the save data.
 */
public class GameEngine {
	static String[] uiTexts;
	static String[] helpTexts;
	static String[] aboutTexts;
	static String[] storyTexts;
	static String[] creditTexts;
	static String[] hintTexts;
	static String[] dialogTexts;

	/**
	 * Indexed by Actor.sheet. A sequence lists frame indices into animFrames, and each frame holds
	 * groups of four values whose module value is 1-based, since Actor.draw subtracts one from its
	 * absolute value.
	 */
	static byte[][][] animSequences = new byte[8][][];
	static short[][][] animFrames = new short[8][][];
	static short[][][] animModules = new short[8][][];
	/** Read only by GameCanvas.paintHero, which nothing calls. */
	static byte[][][] heroSequences;
	static short[][][] heroFrames;
	static short[][] heroModules;

	static byte[][] levelSizes;
	static byte[][] scrollTable;
	static byte[] controlFlags;
	static byte[] scrollDone = new byte[36];
	static byte[] levelFlags = new byte[8];
	static int[] spawnPoints;
	static int[] packedZones;
	static int[] challengeProgress = new int[12];
	static int[] questFlags = new int[11];
	static int[] inventory = new int[4];
	static short[][] challengeGoals;
	static short[][] enemyTable;
	static short[][] extraEnemyTable;
	static short[][] eventZones;
	static short[][] exitZones;
	static short[][] doorTableA;
	static short[][] doorTableB;
	static short[][] doorTableC;
	static short[][] doorTableD;
	static short[][] gateTable;
	static short[][] moverTableA;
	static short[][] moverTableB;
	static short[][] npcTableA;
	static short[][] npcTableB;
	static short[][] npcTableC;
	static short[][] npcTableD;
	static short[][] npcTableE;
	static short[][] spriteTable;
	static short[][] markerPositions;

	static boolean fastLoad;
	static boolean needsReload;

	int[] counters = new int[4];

	/**
	 * Only one player object exists at a time, because play always calls stopMusic before it
	 * creates a new one.
	 */
	private static javax.microedition.media.Player music;
	private static String currentTune;
	private static String lastTune;

	void loadSettings() {
		// A missing or empty store gives null, so sound then starts off; only the first byte is
		// read, and only the value 1 turns sound on.
		byte[] data = readRecord("settings");
		GameCanvas.instance.soundOn = data != null && data[0] == 1;
	}

	void saveSettings() {
		writeRecord("settings", new byte[]{(byte) (GameCanvas.instance.soundOn ? 1 : 0)});
	}

	void loadResources() {
		// The six text arrays are sections 0 to 5 of one file, and each loadStrings call reads and
		// splits the whole file again.
		uiTexts = loadStrings("/res/text", 0);
		helpTexts = loadStrings("/res/text", 1);
		aboutTexts = loadStrings("/res/text", 2);
		storyTexts = loadStrings("/res/text", 3);
		creditTexts = loadStrings("/res/text", 4);
		hintTexts = loadStrings("/res/text", 5);
		loadImageList(GameCanvas.instance.imgLogo, "logo");
		Hashtable anim = loadSections("/res/anim");
		for (int sheet = 0; sheet < animSequences.length; sheet++) {
			// Sheet n reads the tables seqn, framen and modulen; a missing table reaches here as
			// null and leaves that sheet null.
			animSequences[sheet] = bytes(table(anim, "seq" + sheet));
			animFrames[sheet] = shorts(table(anim, "frame" + sheet));
			animModules[sheet] = shorts(table(anim, "module" + sheet));
		}
	}

	/**
	 * Every img* array of the canvas, from /res/NAME + index + .png: what is missing, as the
	 * images that startGame and releaseBanners let go; an index with no file stays null.
	 */
	void loadImages() {
		GameCanvas c = GameCanvas.instance;
		loadImageList(c.imgSprites, "sprite");
		loadImageList(c.imgStory, "story");
		loadImageList(c.imgTitleBg, "title");
		loadImageList(c.imgMarks, "marks");
		loadImageList(c.imgIntro, "intro");
		loadImageList(c.imgHud, "hud");
		loadImageList(c.imgDialog, "dialog");
		loadImageList(c.imgPause, "pause");
		loadImageList(c.imgBanner, "banner");
		loadImageList(c.imgChallenge, "challenge");
		loadImageList(c.imgScroll, "scroll");
		// The setup sliders stop at the start, middle and end of the bar.
		int bar = c.imgChallenge[14].getWidth();
		for (int i = 0; i < 3; i++) {
			GameCanvas.barWidths[0][i] = bar * i / 2;
			GameCanvas.barWidths[1][i] = bar * i / 2;
		}
	}

	static void loadImageList(Image[] list, String name) {
		// Only empty slots are loaded, so images already held are kept. Slot i of "sprite" comes
		// from /res/sprite3.png when i is 3, and a slot whose file fails to load stays null.
		for (int i = 0; i < list.length; i++) {
			try {
				if (list[i] == null) {
					list[i] = Image.createImage("/res/" + name + i + ".png");
				}
			} catch (Exception e) {
				list[i] = null;
			}
		}
	}

	void loadTables() {
		Hashtable t = loadSections("/res/tables");
		levelSizes = bytes(table(t, "levelSizes"));
		// Only row 0 of the table is kept.
		controlFlags = bytes(table(t, "controlFlags"))[0];
		markerPositions = shorts(table(t, "markerPositions"));
		exitZones = shorts(table(t, "exitZones"));
		scrollTable = bytes(table(t, "scrollTable"));
		challengeGoals = shorts(table(t, "challengeGoals"));
		enemyTable = shorts(table(t, "enemyTable"));
	}

	/**
	 * 7: the title's images. 2: level GameCanvas.nextLevel, its map and its tables.
	 */
	void loadLevelAssets(byte target) {
		GameCanvas c = GameCanvas.instance;
		loadImages();
		// Every target loads images first; only target 2 goes on to the level data.
		if (target != 2) {
			return;
		}
		Hashtable t = loadSections("/res/level" + c.nextLevel);
		int[][] map = table(t, "map");
		// The map is flattened row by row, with the width taken from row 0. With a width of 50,
		// cell (3, 2) lands at index 2 * 50 + 3 = 103. A row shorter than row 0 leaves zeros at
		// its end, and each value is cast to a byte.
		c.mapData = new byte[map.length * map[0].length];
		for (int y = 0; y < map.length; y++) {
			for (int x = 0; x < map[y].length; x++) {
				c.mapData[y * map[0].length + x] = (byte) map[y][x];
			}
		}
		c.tileFlags = bytes(table(t, "tileFlags"))[0];
		c.tileIndex = bytes(table(t, "tileIndex"))[0];
		c.levelTable = bytes(table(t, "levelTable"));
		// A new array sized to the tile index drops the previous level's tile images, so
		// loadImageList loads tile0.png onward afresh.
		GameCanvas.imagesList = new Image[c.tileIndex.length];
		loadImageList(GameCanvas.imagesList, "tile");
		int[][] spawns = table(t, "spawnPoints");
		spawnPoints = new int[spawns.length];
		for (int i = 0; i < spawns.length; i++) {
			// Each spawn row becomes one int: column 0 from bit 21 up, column 1 in bits 10 to 20
			// and column 2 in bits 0 to 9. For example, 3, 5, 7 gives 6291456 + 5120 + 7 =
			// 6296583. Column 1 must stay below 2048 and column 2 below 1024 for the fields to
			// stay apart.
			spawnPoints[i] = spawns[i][0] << 21 | spawns[i][1] << 10 | spawns[i][2];
		}
		eventZones = shorts(table(t, "eventZones"));
		extraEnemyTable = shorts(table(t, "extraEnemyTable"));
		spriteTable = shorts(table(t, "spriteTable"));
		npcTableA = shorts(table(t, "npcTableA"));
		npcTableB = shorts(table(t, "npcTableB"));
		npcTableC = shorts(table(t, "npcTableC"));
		npcTableD = shorts(table(t, "npcTableD"));
		npcTableE = shorts(table(t, "npcTableE"));
		doorTableA = shorts(table(t, "doorTableA"));
		doorTableB = shorts(table(t, "doorTableB"));
		doorTableC = shorts(table(t, "doorTableC"));
		doorTableD = shorts(table(t, "doorTableD"));
		moverTableA = shorts(table(t, "moverTableA"));
		moverTableB = shorts(table(t, "moverTableB"));
		gateTable = shorts(table(t, "gateTable"));
		// The two screen buffers are made once and then kept for every later level.
		if (c.sceneBuffer == null) {
			c.sceneBuffer = Image.createImage(GameCanvas.SCREEN_W, GameCanvas.SCREEN_H);
			c.sceneGraphics = c.sceneBuffer.getGraphics();
			c.backBuffer = Image.createImage(GameCanvas.SCREEN_W, GameCanvas.SCREEN_H);
			c.backGraphics = c.backBuffer.getGraphics();
		}
	}

	/**
	 * A fresh game starts with full HP and MP.
	 */
	void preparePlayer(Player player) {
		// The flag is cleared after use, so later calls change nothing until it is set again.
		if (needsReload) {
			player.hp = player.maxHp;
			Player.status[9] = Player.status[10];
			needsReload = false;
		}
	}

	/**
	 * The sizes of the arrays come from the objects already in memory, not from the record. A
	 * short or broken record returns false, but it leaves changed whatever fields were read before
	 * the failure.
	 */
	boolean loadPlayer(Player player) {
		byte[] data = readRecord("player");
		if (data == null) {
			return false;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			player.hp = in.readInt();
			player.maxHp = in.readInt();
			in.readFully(Player.status);
			for (int i = 0; i < player.attributes.length; i++) {
				player.attributes[i] = in.readInt();
			}
			in.readFully(player.skillSlots);
			for (int i = 0; i < player.challengeMarks.length; i++) {
				in.readFully(player.challengeMarks[i]);
			}
			for (int i = 0; i < GameCanvas.challengeLocks.length; i++) {
				// Play only opens challenges and difficulties (0 open, -1 not): what the record
				// opened opens again, and nothing open is locked.
				for (int j = 0; j < GameCanvas.challengeLocks[i].length; j++) {
					GameCanvas.challengeLocks[i][j] &= in.readByte();
				}
				// The level masks are combined with AND in the same way, so a bit survives only
				// when it is set both in memory and in the record.
				GameCanvas.unlockedLevels[i] &= in.readShort();
				GameCanvas.clearedLevels[i] &= in.readShort();
			}
			player.attack = in.readInt();
			if (GameCanvas.instance.menuState == GameCanvas.SCENE_TITLE) {
				// A game started from the title starts from the player's own attack, before the
				// cut of a difficulty; within a game the cut stays.
				Player.status[11] = (byte) player.attack;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Writes, in order: hp, maxHp, the status bytes, each attribute int, the skill slots, each row
	 * of challenge marks, then for each lock row its bytes and two shorts, and last the attack. On
	 * a null player nothing is written, and on an error the old record stays.
	 */
	void savePlayer(Player player) {
		if (player == null) {
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(player.hp);
			out.writeInt(player.maxHp);
			out.write(Player.status);
			for (int i = 0; i < player.attributes.length; i++) {
				out.writeInt(player.attributes[i]);
			}
			out.write(player.skillSlots);
			for (int i = 0; i < player.challengeMarks.length; i++) {
				out.write(player.challengeMarks[i]);
			}
			for (int i = 0; i < GameCanvas.challengeLocks.length; i++) {
				out.write(GameCanvas.challengeLocks[i]);
				out.writeShort(GameCanvas.unlockedLevels[i]);
				out.writeShort(GameCanvas.clearedLevels[i]);
			}
			out.writeInt(player.attack);
			writeRecord("player", bytes.toByteArray());
		} catch (Exception e) {
			System.out.println("save error = " + e);
		}
	}

	static byte[] readRecord(String name) {
		try {
			// The false argument opens only an existing store, so a missing store, an empty store
			// or any error gives null.
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	static void writeRecord(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			// The first write adds the store's record and later writes overwrite record 1, so each
			// store keeps a single record.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("record error = " + e);
		}
	}

	/**
	 * true stops the tune and turns sound off; false only stops it, as when the game is hidden.
	 */
	void setSound(boolean off) {
		stopMusic();
		if (off) {
			GameCanvas.instance.soundOn = false;
			saveSettings();
		}
	}

	/**
	 * Starts the current screen's tune when none plays and turns sound on, else stops it and turns
	 * sound off.
	 */
	void toggleSound() {
		// A null player also covers a failed start. If currentTune is still null, sound turns on
		// but nothing plays.
		if (music == null) {
			GameCanvas.instance.soundOn = true;
			play(currentTune);
		} else {
			stopMusic();
			GameCanvas.instance.soundOn = false;
		}
		saveSettings();
	}

	/**
	 * Makes tune the current screen's tune, remembering the one before for resumeMusic, and
	 * starts it while sound is on.
	 */
	static void play(String tune) {
		// Asking for the same tune again does not change lastTune, and a null tune leaves both
		// names as they are and only stops the music.
		if (tune != null && !tune.equals(currentTune)) {
			lastTune = currentTune;
			currentTune = tune;
		}
		stopMusic();
		// The music stops and currentTune is set even while sound is off, so toggleSound can start
		// the right tune later.
		if (GameCanvas.instance == null || !GameCanvas.instance.soundOn || tune == null) {
			return;
		}
		try {
			InputStream in = GameEngine.class.getResourceAsStream("/res/" + tune + ".mid");
			music = Manager.createPlayer(in, "audio/midi");
			// A loop count of -1 repeats the tune until it is closed.
			music.setLoopCount(-1);
			music.start();
		} catch (Throwable e) {
			// No sound device: the game goes on without music.
			music = null;
		}
	}

	static void stopMusic() {
		if (music != null) {
			try {
				music.close();
			} catch (Throwable e) {
			}
			music = null;
		}
	}

	static void resumeMusic() {
		// This swaps the two names. With current "pause" and last "level", the call plays "level"
		// and leaves last as "pause", so two calls in a row go back and forth.
		play(lastTune);
	}

	static void finishStoryMusic() {
		playTitleMusic();
	}

	static void playLogoMusic() {
		play("logo");
	}

	static void playLoadingMusic() {
		play("loading");
	}

	static void playTitleMusic() {
		play("title");
	}

	static void playChallengeMusic() {
		play("challenge");
	}

	static void playLevelMusic() {
		play("level");
	}

	static void playBattleMusic() {
		play("battle");
	}

	static void playPauseMusic() {
		play("pause");
	}

	static void playScrollMusic() {
		play("scroll");
	}

	static void playGameOverMusic() {
		play("gameover");
	}

	static void playIntroMusic() {
		play("intro");
	}

	static void playStoryMusic() {
		play("story");
	}

	/**
	 * module is {x, y, width, height} in image; transform 1 mirrors it.
	 */
	static void drawModule(Graphics g, short[] module, int x, int y, int transform, Image image) {
		drawRegion(g, module[0], module[1], module[2], module[3], x, y, transform, image);
	}

	static void drawRegion(Graphics g, int sx, int sy, int w, int h, int x, int y, int transform, Image image) {
		// Transform 1 maps to the MIDP mirror transform 2 and any other value draws unmirrored;
		// anchor 20 is TOP | LEFT.
		g.drawRegion(image, sx, sy, w, h, transform == 1 ? 2 : 0, x, y, 20);
	}

	static String readText(String path) {
		try {
			// A missing resource gives a null stream, and the read on it throws, so the method
			// returns null. The loop ends when read returns -1.
			InputStream in = GameEngine.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	static Vector readLines(String path) {
		Vector lines = new Vector();
		String text = readText(path);
		if (text != null) {
			int start = 0;
			// Splits on '\n' and drops one trailing '\r', so CRLF files read the same. Text ending
			// in a newline gives a last empty line, and a missing file gives an empty Vector.
			for (int i = 0; i <= text.length(); i++) {
				if (i == text.length() || text.charAt(i) == '\n') {
					String line = text.substring(start, i);
					lines.addElement(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
					start = i + 1;
				}
			}
		}
		return lines;
	}

	/**
	 * The lines of the given section; sections are parted by a line "==".
	 */
	static String[] loadStrings(String path, int section) {
		Vector lines = readLines(path);
		Vector result = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			// Each "==" line counts the section down, so section 2 takes the lines between the
			// second and third markers; the markers are never kept. The empty last line that a
			// final newline leaves is skipped.
			if (line.equals("==")) {
				section--;
			} else if (section == 0 && !(i == lines.size() - 1 && line.length() == 0)) {
				result.addElement(line);
			}
		}
		String[] strings = new String[result.size()];
		result.copyInto(strings);
		return strings;
	}

	/**
	 * Tables of numbers: "[name]" starts one, each following line is a row of numbers parted by
	 * commas or spaces; "n:" before a row puts it at index n. '#' starts a comment.
	 */
	static Hashtable loadSections(String path) {
		Hashtable tables = new Hashtable();
		Vector lines = readLines(path);
		Vector rows = null;
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			// A '#' anywhere cuts the rest of the line, even inside a table name.
			if (line.indexOf('#') >= 0) {
				line = line.substring(0, line.indexOf('#'));
			}
			line = line.trim();
			// The name is the text between '[' and the first ']'; a header with no ']' throws. A
			// repeated name replaces the earlier table, and lines before the first header are
			// ignored.
			if (line.startsWith("[")) {
				rows = new Vector();
				tables.put(line.substring(1, line.indexOf(']')), rows);
			} else if (line.length() > 0 && rows != null) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					// "n:" pads the row list with nulls up to size n, so the next row lands at
					// index n. For example, with 2 rows, "5:" pads to size 5 and the row goes to
					// index 5. If n is below the current size, the row is simply appended.
					rows.setSize(Math.max(rows.size(), Integer.parseInt(line.substring(0, colon).trim())));
					line = line.substring(colon + 1);
				}
				rows.addElement(parseRow(line));
			}
		}
		return tables;
	}

	static int[] parseRow(String line) {
		Vector values = new Vector();
		int start = -1;
		for (int i = 0; i <= line.length(); i++) {
			// Every character except a comma, space or tab belongs to a number, so runs of
			// separators collapse. "4, 10  -2" gives {4, 10, -2}, and any other text makes
			// parseInt throw.
			boolean digit = i < line.length() && line.charAt(i) != ',' && line.charAt(i) != ' ' && line.charAt(i) != '\t';
			if (digit && start < 0) {
				start = i;
			} else if (!digit && start >= 0) {
				values.addElement(line.substring(start, i));
				start = -1;
			}
		}
		int[] row = new int[values.size()];
		for (int i = 0; i < row.length; i++) {
			row[i] = Integer.parseInt((String) values.elementAt(i));
		}
		return row;
	}

	/**
	 * The named table, null when there is none; a row left out by "n:" is an empty row.
	 */
	static int[][] table(Hashtable tables, String name) {
		Vector rows = (Vector) tables.get(name);
		if (rows == null) {
			return null;
		}
		int[][] result = new int[rows.size()][];
		for (int i = 0; i < result.length; i++) {
			// Rows skipped by "n:" are null in the Vector and become empty arrays, so callers
			// never meet a null row.
			result[i] = rows.elementAt(i) == null ? new int[0] : (int[]) rows.elementAt(i);
		}
		return result;
	}

	static short[][] shorts(int[][] rows) {
		if (rows == null) {
			return null;
		}
		short[][] result = new short[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			result[i] = new short[rows[i].length];
			for (int j = 0; j < rows[i].length; j++) {
				// Values outside the short range wrap: 40000 becomes -25536.
				result[i][j] = (short) rows[i][j];
			}
		}
		return result;
	}

	static byte[][] bytes(int[][] rows) {
		if (rows == null) {
			return null;
		}
		byte[][] result = new byte[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			result[i] = new byte[rows[i].length];
			for (int j = 0; j < rows[i].length; j++) {
				// Values outside the byte range wrap: 200 becomes -56.
				result[i][j] = (byte) rows[i][j];
			}
		}
		return result;
	}
}
