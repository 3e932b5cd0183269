/*
 * Runs a MIDP game screen. The constructor starts a thread whose run loop, at most once per 50 ms,
 * handles the pending key (handleKeyAction), advances the current screen (updateFrame) and draws
 * it (paint). Two bytes choose what happens: menuState picks the screen (logo, title, loading,
 * challenge menus, game and so on) and is set through changeScene, while gameState picks the phase
 * inside the game screen (play, dialog, cutscene, camera scroll, pause, scroll menu, result) and
 * is set through changeGameState. Key and pointer callbacks mostly store a keyState code, which
 * handlers clear with keyReleased(0) once they have used it. loadLevel builds entity arrays from
 * GameEngine tables; each play frame updates active entities, moves a clamped camera and repaints
 * the tile map incrementally, then layers entities, HUD, dialog and transitions on top. Methods
 * begin by comparing a guard field with an entry of Guard.KEYS and return early when they differ.
 */
package act_02;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

import unnamed.Guard;

/**
 * Fields are read and written both by the loop thread and by the MIDP event callbacks (keyPressed,
 * pointerPressed, hideNotify); pointerPressed also calls player and dialog methods directly
 * instead of going through keyState.
 */
public class GameCanvas extends Canvas implements Runnable {
	/**
	 * menuState values. changeScene stores them after running per-screen setup, and paint,
	 * updateFrame, handleKeyAction and pointerPressed each switch on them.
	 */
	static final byte SCENE_LOGO = 0;
	static final byte SCENE_TITLE = 1;
	static final byte SCENE_HELP = 2;
	static final byte SCENE_ABOUT = 3;
	static final byte SCENE_EXIT = 4;
	static final byte SCENE_GAME = 5;
	static final byte SCENE_LOADING = 6;
	static final byte SCENE_SOUND_PROMPT = 7;
	static final byte SCENE_HIDDEN = 8;
	static final byte SCENE_SOUND = 9;
	static final byte SCENE_STORY = 10;
	static final byte SCENE_INTRO = 12;
	static final byte SCENE_DIFFICULTY = 13;
	static final byte SCENE_CHALLENGES = 14;
	/**
	 * These two are gameState values, not menuState ones. PLAY_PAUSED has the same number as
	 * SCENE_SOUND_PROMPT, so each may only be compared with its own field; the other gameState
	 * numbers (0 to 5 and 8 to 12) appear as bare literals.
	 */
	static final byte PLAY_PAUSED = 7;
	static final byte PLAY_SCROLL_MENU = 15;

	static final byte ACTION_ZERO = 0;
	static final byte ACTION_ONE = 1;
	static final byte ACTION_TWO = 2;
	static final byte ACTION_THREE = 3;
	static final byte ACTION_FOUR = 4;
	static final byte ACTION_FIVE = 5;
	static final byte ACTION_SEVEN = 7;
	static final byte ACTION_EIGHT = 8;
	static final byte ACTION_NINE = 9;
	static final byte ACTION_TEN = 10;
	static final byte ACTION_ELEVEN = 11;
	static final byte ACTION_TWELVE = 12;

	static final byte MENU_ZERO = 0;
	static final byte MENU_ONE = 1;
	static final byte MENU_TWO = 2;
	static final byte MENU_THREE = 3;
	static final byte MENU_FOUR = 4;
	static final byte MENU_FIVE = 5;
	static final byte MENU_SIX = 6;
	static final byte MENU_SEVEN = 7;
	static final byte MENU_EIGHT = 8;
	static final byte MENU_NINE = 9;
	static final byte MENU_TEN = 10;
	static final byte MENU_ELEVEN = 11;
	static final byte MENU_THIRTEEN = 13;

	static VolumeControl volume;

	static final byte VOL_ONE = 1;
	static final byte VOL_TWO = 2;
	static final byte VOL_THREE = 3;
	static final byte VOL_SIXTEEN = 16;
	static final byte VOL_SIXTEEN_B = 16;

	/**
	 * Screen size in pixels. With facing 1, updateCamera and resetCamera put the player cameraLead
	 * pixels from the right edge, otherwise cameraLead pixels from the left edge; CAMERA_LEAD
	 * (130) is the largest lead, so the player sits 110 or 130 pixels from the left.
	 */
	static final short SCREEN_W = 240, SCREEN_H = 320, CAMERA_LEAD = 130;

	/**
	 * Tile images; paintTile draws imagesList[tileIndex[id] - 1], so tileIndex holds 1-based image
	 * numbers and its length also splits plain tile ids from composite ones.
	 */
	static Image[] imagesList;

	/**
	 * mapData is levelW * levelH bytes, row-major. A cell value c selects the pair at (|c| - 1) *
	 * 2 in tileFlags: the first byte is a tile id (negated when c is negative) and the second is
	 * the attribute that tileAt returns. Ids with |id| below tileIndex.length draw one image; ids
	 * at or below -tileIndex.length pick row 127 - |id| of levelTable, whose entries 1 and 2 are
	 * two layers and entry 0 decides whether paintOverlayTile redraws layer 2.
	 */
	byte[] tileIndex;
	byte[] mapData;
	byte[][] levelTable;
	byte[] tileFlags;
	byte[] tileSource;
	byte[] tileBlock;

	/**
	 * Setting exit ends the run loop, which then saves the player and destroys the app. redrawMap
	 * makes the next paintMap repaint every visible tile instead of shifting the previous frame.
	 */
	boolean exit = false;
	boolean redrawMap = true;
	/**
	 * run performs a pass only while one of these is set; keyPressed sets repaintFlag and run
	 * clears it after each pass, while continuousUpdate keeps passes running every frame.
	 */
	boolean repaintFlag = true;
	boolean continuousUpdate = true;
	boolean continueFlag = false;
	boolean stageDone = false;
	boolean pendingLoad = false;
	static boolean cameraLocked;

	byte spareState;
	byte menuState;
	byte loadTarget;
	byte gameState;
	byte levelH;
	byte levelW;
	/**
	 * Per-tick shake step in pixels; applyShake negates it after each use so the offset alternates
	 * sign. shakeXTicks and shakeYTicks count the ticks left.
	 */
	byte shakeX;
	byte shakeY;
	/**
	 * Player action to start through changeGameState(4); applyPendingAction runs it on the next
	 * visibility update and puts it back to -1, which means none.
	 */
	byte pendingAction = -1;
	/**
	 * currentLevel is the loaded level, spawnPoint indexes GameEngine.spawnPoints for loadScene,
	 * and any nextLevel other than -1 makes checkLevelChange reload at the end of the next world
	 * update.
	 */
	byte currentLevel = -1;
	byte spawnPoint = -1;
	byte nextLevel = -1;
	/**
	 * Sub-screen of the pause state: 1 is the menu, 2 the sound screen and 3 the help pages, read
	 * by paintPause, handlePauseKey and pointerPressed.
	 */
	byte pauseView;
	byte spareIndex;
	/**
	 * Snapshot taken by hideNotify or suspendGame and written back by finishHide when play
	 * resumes.
	 */
	byte savedGameState = 0;
	byte savedMenuState = 0;

	short spareTimer = 0;
	/**
	 * Index into GameEngine.dialogTexts for the open dialog; paintDialog draws nothing while it is
	 * -1.
	 */
	short dialogPos;
	/**
	 * Frame counter reset by every changeScene and changeGameState call; updateLogo and paintLogo
	 * time the logo screen with it.
	 */
	short frameTimer = 0;
	short shakeXTicks;
	short shakeYTicks;
	/**
	 * Current horizontal lead; updateCamera grows it by 6 per frame up to CAMERA_LEAD and
	 * flipCamera mirrors it.
	 */
	short cameraLead;
	short scrollTick = 0;
	/**
	 * Top y of scrolling text; scrollText moves it up and wraps it back to SCREEN_H.
	 */
	short textY = SCREEN_H;
	short scrollIndex;
	short spareOffset = 0;

	int animCounter = 0;
	/**
	 * Half-height in pixels of the opening curtain. paintCurtain adds 9 per frame and stops at 164
	 * (9, 18 ... 162, then 171 is clamped), and in-game and sound-prompt key handling wait for
	 * exactly 164.
	 */
	int curtain = 9;
	/**
	 * Frames spent in gameState 9; updateScrollEnd starts the fade-out when it reaches 10.
	 */
	int scrollEndTimer;
	/**
	 * Number of dialog characters shown so far; paintTyping adds one per frame.
	 */
	int typedChars = 0;
	/**
	 * camX and camY are the world pixel at the screen's top-left. prevCamX and prevCamY hold the
	 * camera as last painted, and paintMap compares them to find the strip that needs new tiles.
	 */
	int camX;
	int camY;
	int prevCamX;
	int prevCamY;
	/**
	 * Tile range covering the screen, filled by updateCameraRange; the max values are exclusive
	 * and clamped to the level size.
	 */
	int cameraMinX;
	int cameraMaxX;
	int cameraMinY;
	int cameraMaxY;
	/**
	 * keyState codes from mapKey: 1 up, 2 down, 3 left, 4 right, 7 fire, 8, 9 and 10 for number
	 * keys 0, 1 and 3, and 5 and 6 from fixed raw codes or the bottom-right and bottom-left touch
	 * corners; 0 means no key.
	 */
	int keyState;
	int keyCode;
	int targetIndex = -1;
	/**
	 * menuCursor is the highlighted entry on title and pause menus. moveSelection clamps
	 * selectCount (rows) and wraps selectCol (columns); selectPos and selectLoop keep the two
	 * choices of the challenge setup view.
	 */
	int menuCursor;
	int selectCol;
	int selectCount;
	int selectPos;
	int selectLoop;
	/**
	 * When true, paintFade and paintLetterbox shrink their black bars instead of growing them and
	 * end the transition at zero height.
	 */
	boolean fadingOut = false;

	/**
	 * The one live canvas, set by the constructor before Entity.init so entities can reach it.
	 */
	static GameCanvas instance;
	static Font font;

	GameEngine engine;
	/**
	 * Built by initActors with the level's enemies first and the player last; attackEnemies relies
	 * on that order to skip the player.
	 */
	Actor[] actorList;
	Enemy[] enemies;
	Player player;
	Sprite[] spritesArr;
	/**
	 * Fixed pools of 10 shots each. startGame fills both arrays, and resetActors, clearTriggers
	 * and prepareLevel index them, so they need startGame to have run first.
	 */
	Trigger[] playerShots = new Trigger[10];
	Trigger[] enemyShots = new Trigger[10];
	/**
	 * Seven NPC groups; loadNpcs makes npcG the same array as npcC.
	 */
	NpcState[] npcA;
	NpcState[] npcB;
	NpcState[] npcC;
	NpcState[] npcD;
	NpcState[] npcE;
	NpcState[] npcF;
	NpcState[] npcG;
	/**
	 * Four door groups built by loadObjects; doorsD entries start active and are updated whether
	 * active or not.
	 */
	Door[] doorsA;
	Door[] doorsB;
	Door[] doorsD;
	Door[] doorsC;
	Mover[] moversA;
	Mover[] moversB;
	Gate[] gatesArr;
	/**
	 * Pools of five items and five effects. startGame fills itemsArr and createGates refills
	 * effectsArr on each level; spawnEffect takes the first inactive effect.
	 */
	Item[] itemsArr = new Item[5];
	Effect[] effectsArr = new Effect[5];

	/**
	 * Off-screen map buffers: paintMap keeps the visible map in sceneBuffer and uses backBuffer as
	 * a scratch copy while scrolling.
	 */
	Image sceneBuffer = null;
	Graphics sceneGraphics = null;
	Image backBuffer = null;
	Graphics backGraphics = null;
	Image bgImage;
	Image[] imgSprites = new Image[23];
	Image[] imgLogo = new Image[13];
	Image[] imgStory = new Image[1];
	Image[] imgTitleBg = new Image[2];
	Image[] imgMarks = new Image[4];
	Image[] imgIntro = new Image[2];
	Image[] imgHud = new Image[4];
	Image[] imgDialog = new Image[2];
	Image[] imgPause = new Image[4];
	Image[] imgBanner = new Image[4];
	Image[] imgChallenge = new Image[18];
	Image[] imgScroll = new Image[6];
	Image imgShade;

	String shownText = null;
	boolean stageFresh = true;
	byte difficulty = 0;
	boolean scrollForward = false;
	byte doorCount;
	boolean spareFlag = false;
	// 触摸按钮区域
	int[] touchButtons = {27, 151, 157, 151, 60, 80};
	/**
	 * Set once the current dialog page is fully typed, or by a key press; while set, paintTyping
	 * shows the text up to lastChar.
	 */
	boolean pageDone = false;
	/**
	 * Number of extra rows typed so far; each page raises paintTyping's limit by charsPerLine
	 * characters.
	 */
	byte dialogPage = 0;
	/**
	 * Height of the transition bars in paintFade. On the result and help screens it also counts
	 * frames, and keys are accepted once it reaches 30.
	 */
	short fadeHeight = 0;
	/**
	 * dialogRow is the first row shown in the dialog box; paintDialogBox recomputes dialogLines as
	 * the last row index on every paint, and advanceDialog compares the two.
	 */
	byte dialogRow;
	byte dialogLines;
	boolean dialogVisible = false;
	boolean soundOn = false;
	/**
	 * When true, the next loadScene leaves the player where it is and then clears the flag.
	 */
	boolean keepPosition = false;
	byte spareCount = 0;
	/**
	 * Applied per difficulty when a difficulty is confirmed: status[11] is lowered by the offset
	 * and status[3] is set to the cost, for example difficulty 2 gives -6 and 70.
	 */
	private byte[] stageOffsets = {0, 4, 6};
	private byte[] stageCosts = {50, 60, 70};
	/**
	 * Set after a game over so the next challenge start rebuilds the player from saved data
	 * through createPlayer.
	 */
	boolean resetPending = false;
	boolean stageOpen = false;
	boolean storyDone = false;
	/**
	 * Pixels per call that scrollText moves text up.
	 */
	short scrollSpeed = 2;
	/**
	 * Per difficulty, 0 means unlocked or cleared and -1 means not yet; changeGameState(0) updates
	 * both.
	 */
	static short[] unlockedLevels;
	static short[] clearedLevels;
	/**
	 * Set to 64 by paintLoading when the bar fills on the intro screen; updateIntro leaves the
	 * intro once it sees that value.
	 */
	int introProgress = 0;
	/**
	 * markerBlink hides the level marker one frame in five; popupTick times the rising popup text
	 * in paintMarkers.
	 */
	int markerBlink = 0;
	int popupTick = 0;
	int heroFrame = 0;
	int cursorFrame = 0;
	boolean heroLanded = false;
	int heroAnim = 1;
	int heroOffset = 0;
	boolean heroLeaving = false;
	int spareCounter = 0;
	int promptBlink;
	/**
	 * Nine-step on/off cycle: text is drawn on steps 4 to 8, so it shows for five of every nine
	 * frames.
	 */
	byte[] blinkPattern = {0, 0, 0, 0, 1, 1, 1, 1, 1};
	int storyStep = 0;
	/**
	 * storyImageY slides the story image up to -64 and storyScroll moves the credit lines; both
	 * are reset by endStory.
	 */
	int storyImageY;
	int storyScroll;
	int[] promptPattern = {0, 0, 0, 0, 1, 1, 1, 1, 1};
	/**
	 * Banner slide position; paintResult and paintGameOver add 8 per frame and stop it at 184,
	 * which takes 23 frames from 0.
	 */
	int bannerX = 0;
	boolean bannerMoving;
	/**
	 * Colour cycle with each entry doubled, so the colour changes every second frame.
	 */
	static final int[] BLINK_COLORS;
	/**
	 * Pixel offset of the skill list in the scroll menu; updateListScroll moves it toward
	 * selectCount * 27.
	 */
	int listScroll;
	/**
	 * Challenge locks indexed [difficulty][challenge]: 0 open, -1 locked. Challenges 0 to 11 are
	 * reachable from the 3 by 4 grid.
	 */
	static byte[][] challengeLocks;
	/**
	 * challengeView values; changeScene(SCENE_CHALLENGES) sets VIEW_LIST, and keys move list to
	 * detail to setup and back.
	 */
	static final byte VIEW_LIST = 1;
	static final byte VIEW_DETAIL = 2;
	static final byte VIEW_SETUP = 3;
	byte challengeView = 0;
	/**
	 * Segments end with '&' for splitText. By use: 0 to 11 feed goalLines and 12 to 23 bonusLines
	 * for each challenge, 24 and 25 are the labels paintLabels draws, 26 is the setup row label,
	 * 27 plus 28 to 39 form each challenge title, 40 to 43 are stat names, 46 to 57 skill
	 * descriptions and 58 to 59 scroll tab titles.
	 */
	static final String[] TEXTS;
	/**
	 * Lines of the selected challenge, split when the list view opens its detail view.
	 */
	static String[] goalLines;
	static String[] bonusLines;
	static final int[] PANEL_COLORS;
	int challengeTimer;
	/**
	 * Level loaded for each challenge when the setup view is confirmed; for example challenge 3
	 * starts level 14.
	 */
	static final byte[] CHALLENGE_LEVELS;
	/**
	 * Fill width in pixels of the setup bars, row 0 indexed by selectPos and row 1 by selectLoop;
	 * a width of 0 draws no fill.
	 */
	static int[][] barWidths;
	/**
	 * The two setup choices as confirmed for the challenge being started: [0] is selectPos, [1] is
	 * selectLoop.
	 */
	static byte[] settings;
	/**
	 * 3 * row + column of the chosen list cell, 0 to 11.
	 */
	int challengeIndex;
	static byte scrollTab;
	static final byte TAB_STATS = 1;
	static final byte TAB_SKILLS = 2;
	/**
	 * Eight-frame offset cycle, -2 for four frames then 0 for four; callers add it on one side and
	 * subtract it on the mirrored side so paired arrows move in and out.
	 */
	byte[] wobble = {-2, -2, -2, -2, 0, 0, 0, 0};
	static final int[] PROMPT_COLORS;
	/**
	 * Characters per dialog row, shared by paintTyping's page limit and paintDialogBox's wrapping.
	 */
	byte charsPerLine = 12;
	int lastChar = 0;
	short dialogFace;
	/**
	 * Set to 10 by paintLoading when the bar is full; checkLoading then enters the game screen and
	 * puts it back to 0.
	 */
	int loadProgress = 0;
	int loadStep = 0;
	/**
	 * Loading bar end in pixels, grown by paintLoading until 274.
	 */
	int loadBarX = 0;
	boolean hideLoading = false;
	/**
	 * Four (dx, dy) pairs: (-1, 0), (1, 0), (0, -1), (0, 1); paintOutlined draws its ring with
	 * them.
	 */
	public static final int[] DIRS;
	/**
	 * Foreground tiles to redraw over sprites this frame, indexed [column - camX / 16][row - camY
	 * / 16]; markOverlay ignores cells outside 12 by 14 and clearOverlay empties it each frame.
	 */
	boolean[][] overlay = new boolean[12][14];
	/**
	 * Returned by tileRect and overwritten on every call, so a caller must use the result before
	 * calling tileRect again.
	 */
	int[] cellRect = new int[4];
	/**
	 * Height of the cutscene bars drawn by paintLetterbox.
	 */
	int letterbox = 0;
	int storyBlink = 0;
	boolean hitAny = false;
	int exitIndex;
	int spareValue;
	boolean showHint = false;
	boolean hintActive = true;
	/**
	 * Rows of {x, y, w, h, hint text index, level}; hitHints only tests rows whose last entry
	 * equals currentLevel.
	 */
	private int[][] hintAreas = {{336, 204, 64, 84, 0, 0}, {688, 97, 80, 79, 1, 0}, {1024, 97, 64, 64, 2, 0},
			{1195, 150, 45, 80, 3, 0}, {1274, 114, 45, 108, 4, 0}, {1376, 224, 64, 64, 5, 8}};
	/**
	 * Filled by hitHints with the matching row's first five values; paintHint reads the y and text
	 * index from it.
	 */
	int[] hintRect = new int[6];
	int hintTick = 0;
	int hintCount = 0;
	boolean bossFlag = false;

	/**
	 * Compared with Guard.KEYS by the method guards; a mismatch makes a method return its early
	 * default (null, false, 0 or nothing).
	 */
	public static int guardA = 34351;
	public static int guardB = 20747;
	public static int guardC = 6498;
	public static int guardD = 15917;
	public static int guardE = 54272;
	public static int guardF = 62347;
	public static int guardG = 3293;
	public static int guardH = 46426;

	static {
		// Starting progress: only difficulty 0 is unlocked, none is cleared, and challenge 0 is
		// the only open challenge on each difficulty.
		cameraLocked = false;
		instance = null;
		unlockedLevels = new short[]{0, -1, -1};
		clearedLevels = new short[]{-1, -1, -1};
		BLINK_COLORS = new int[]{16711680, 16711680, 65280, 65280, 255, 255, 16776960, 16776960};
		challengeLocks = new byte[][]{{0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
				{0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
				{0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
		TEXTS = new String[]{"\u4e0e\u5e08\u5085\u534a\u85cf\u5206\u5934\u6f5c\u5165\u8840&\u8272\u9ad8\u5854\u5e76\u5728\u51fa\u53e3\u4f1a\u5408\u3002&",
				"\u6d88\u706d\u5854\u5185\u5de1\u903b\u7684\u56db\u53ea\u6df1&\u6e0a\u5de8\u517d\u3002&",
				"\u627e\u5230\u4e24\u5f20\u8eab\u4efd\u9a8c\u8bc1\u5149\u76d8&\u5e76\u5f00\u542f\u5927\u95e8\u3002&",
				"\u627e\u5bfb\u5e08\u5085\u534a\u85cf\u7684\u8e2a\u8ff9\u5e76&\u5546\u91cf\u4e0b\u4e00\u6b65\u8ba1\u5212\u3002&",
				"\u5728\u5854\u7684\u9876\u5c42\u548c\u5e95\u5c42\u5206\u79bb&\u524d\u5230\u8fbe\u5854\u9876\u3002&",
				"\u6d88\u706d\u6240\u6709\u5e7b\u672f\u5e08\u4ee5\u89e3\u9664&\u8ff7\u5e7b\u7ed3\u754c\u3002&",
				"\u627e\u5230\u5e76\u5173\u95ed\u6240\u6709\u4e3a\u9b54\u5854&\u63d0\u4f9b\u52a8\u529b\u7684\u5f00\u5173\u3002&",
				"\u63a2\u7d22\u5f3a\u5927\u9b54\u529b\u7684\u6765\u6e90\u5e76&\u627e\u5230\u89e3\u9664\u7684\u65b9\u6cd5\u3002&",
				"\u4e0e\u5e08\u5085\u534a\u85cf\u5206\u5934\u884c\u52a8\u5e76&\u627e\u5230\u6f5c\u5165\u5929\u53f0\u7684\u5165\u53e3\u3002&",
				"\u5c3d\u5feb\u627e\u5230\u5e76\u63f4\u52a9\u53ea\u8eab\u9762&\u5bf9\u9b54\u738b\u7684\u5e08\u5085\u534a\u85cf\u3002&",
				"\u6253\u5012\u5b88\u62a4\u9b54\u738b\u7684\u5492\u6028\u672f&\u58eb\u3002&",
				"\u4e0e\u9b54\u738b\u8fdc\u5415\u667a\u51b3\u4e00\u6b7b\u6218\u3002&",
				"\u8fde\u7eed\u7528\u5fcd\u8005\u9556\u6d88\u706d6\u4e2a&\u654c\u4eba\u3002&",
				"\u53d7\u4f24\u6b21\u6570\u5c0f\u4e8e1\u6b21\u3002&",
				"\u6574\u4e2a\u4efb\u52a1\u4f7f\u7528\u65f6\u95f4\u4f4e\u4e8e&3\u5206\u949f\u3002&",
				"\u8fde\u7eed\u7528\u56de\u65cb\u9556\u6d88\u706d5\u4e2a&\u654c\u4eba\u3002&",
				"\u53d7\u4f24\u6b21\u6570\u5c0f\u4e8e3\u6b21\u3002&",
				"\u6574\u4e2a\u4efb\u52a1\u672a\u4f7f\u7528\u8fdc\u7a0b\u6b66&\u5668\u3002&",
				"\u6574\u4e2a\u4efb\u52a1\u4f7f\u7528\u65f6\u95f4\u4f4e\u4e8e&3\u5206\u949f\u3002&",
				"\u6574\u4e2a\u4efb\u52a1\u672a\u4f7f\u7528\u8fd1\u6218\u6b66&\u5668\u3002&",
				"\u8fde\u7eed\u7528\u7206\u708e\u96f7\u6d88\u706d6\u4e2a&\u654c\u4eba\u3002&",
				"\u53d7\u4f24\u6b21\u6570\u5c0f\u4e8e3\u6b21\u3002&",
				"\u6574\u4e2a\u4efb\u52a1\u4f7f\u7528\u65f6\u95f4\u4f4e\u4e8e&3\u5206\u949f\u3002&",
				"\u6574\u4e2a\u4efb\u52a1\u672a\u4f7f\u7528\u8fdc\u7a0b\u6b66&\u5668\u3002&", "\u6267\u884c",
				"\u53d6\u6d88", "\u719f\u7ec3\u5ea6", "\u4efb\u52a1", "\u6f5c\u5165\u8840\u8272\u9ad8\u5854",
				"\u6d88\u706d\u56db\u4e2a\u6df1\u6e0a\u5de8\u517d", "\u627e\u52302\u5f20\u9a8c\u8bc1\u5149\u76d8",
				"\u4e0e\u534a\u85cf\u4f1a\u5408", "\u5feb\u901f\u5230\u8fbe\u5854\u9876",
				"\u6d88\u706d\u6240\u6709\u5e7b\u672f\u5e08", "\u5173\u95ed\u6240\u6709\u52a8\u529b\u5f00\u5173",
				"\u63a2\u7d22\u9b54\u529b\u7684\u6765\u6e90", "\u627e\u5230\u5929\u53f0\u7684\u5165\u53e3",
				"\u4e0e\u534a\u85cf\u4f1a\u5408", "\u6253\u5012\u5492\u6028\u672f\u58eb",
				"\u6253\u5012\u9b54\u738b\u8fdc\u5415\u667a", "\u4f53\u529b", "\u5fcd\u672f", "\u653b\u51fb",
				"\u9632\u5fa1", "12", "/", "\u589e\u52a0\u5fcd\u8005\u9556&\u7684\u653b\u51fb\u529b\u3002&",
				"\u589e\u52a0\u6700\u5927\u751f&\u547d\u503c\u3002&",
				"\u589e\u52a0\u751f\u547d\u6062&\u590d\u901f\u5ea6&",
				"\u589e\u52a0\u56de\u65cb\u9556&\u7684\u653b\u51fb\u529b\u3002&",
				"\u589e\u52a0\u9632\u5fa1\u529b\u3002&", "\u589e\u52a0\u9b54\u6cd5\u6062&\u590d\u901f\u5ea6\u3002&",
				"\u589e\u52a0\u751f\u547d\u6062&\u590d\u901f\u5ea6\u3002&",
				"\u589e\u52a0\u8fd1\u6218\u653b\u51fb&\u529b\u3002&",
				"\u589e\u8fdb\u7206\u708e\u96f7&\u7684\u653b\u51fb\u529b\u3002&",
				"\u51cf\u5c11\u56de\u65cb\u9556&\u7684\u9b54\u6cd5\u6d88\u8017&",
				"\u51cf\u5c11\u5fcd\u8005\u9556&\u7684\u9b54\u6cd5\u6d88\u8017\u3002&",
				"\u51cf\u5c11\u7206\u708e\u96f7&\u7684\u9b54\u6cd5\u6d88\u8017\u3002&", "\u57fa\u672c\u5c5e\u6027",
				"\u67e5\u770b\u5377\u8f74"};
		PANEL_COLORS = new int[]{12170663, 10326645, 8416336, 10326645};
		CHALLENGE_LEVELS = new byte[]{0, 4, 9, 14, 17, 2, 5, 10, 12, 19, 7, 3};
		barWidths = new int[2][3];
		settings = new byte[2];
		PROMPT_COLORS = new int[]{16711680, 16711680, 65280, 65280, 255, 255, 16776960, 16776960};
		DIRS = new int[]{-1, 0, 1, 0, 0, -1, 0, 1};
	}

	/**
	 * The scene is set to the logo before the thread starts so the first loop pass has a valid
	 * screen. engine.loadResources runs on the constructing thread while the loop is already
	 * running.
	 */
	GameCanvas() {
		this.setFullScreenMode(true);
		instance = this;
		engine = new GameEngine();
		Entity.init(instance, engine);
		// Face 0, style 0 and size 8 are Font.FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
		font = Font.getFont(0, 0, 8);
		keyCode = 0;
		keyState = 0;
		changeScene(SCENE_LOGO, 0);
		engine.loadSettings();
		new Thread(this).start();
		engine.loadResources();
	}

	/**
	 * Returns the canvas the constructor stored, or null before construction.
	 */
	static GameCanvas getInstance() {
		if (guardA != Guard.KEYS[0]) {
			return null;
		}
		return instance;
	}

	/**
	 * Returns the first element whose active flag is false, or null when every element is active;
	 * elements must not be null.
	 */
	Entity findFree(Entity[] list) {
		if (guardC != Guard.KEYS[2]) {
			return null;
		}
		for (int i = 0; i < list.length; i++) {
			if (!list[i].active) {
				return list[i];
			}
		}
		return null;
	}

	/**
	 * Rects are {x, y, w, h} with strict comparisons, so rects that only touch do not overlap: {0,
	 * 0, 10, 10} and {10, 0, 5, 5} give 10 > 10 false. A null rect gives false.
	 */
	static boolean rectsOverlap(int[] rectA, int[] rectB) {
		if (guardD != Guard.KEYS[3]) {
			return false;
		}
		if (rectA != null && rectB != null) {
			int RLEFT = 0, RTOP = 1, RWIDTH = 2, RHEIGHT = 3;
			return rectA[RLEFT] < rectB[RLEFT] + rectB[RWIDTH] && rectA[RLEFT] + rectA[RWIDTH] > rectB[RLEFT]
					&& rectA[RTOP] < rectB[RTOP] + rectB[RHEIGHT] && rectA[RTOP] + rectA[RHEIGHT] > rectB[RTOP];
		}
		return false;
	}

	/**
	 * Builds a new array each call holding the visible area in world pixels.
	 */
	int[] screenRect() {
		if (guardC != Guard.KEYS[2]) {
			return null;
		}
		int[] r = new int[4];
		r[0] = camX;
		r[1] = camY;
		r[2] = SCREEN_W;
		r[3] = SCREEN_H;
		return r;
	}

	/**
	 * Starts 100 pixels left of and above the camera; with width 340 and height 420 its right and
	 * bottom edges match the screen's, so it only widens the area to the left and above.
	 */
	int[] expandedRect() {
		if (guardC != Guard.KEYS[2]) {
			return null;
		}
		int[] r = new int[4];
		r[0] = camX - 100;
		r[1] = camY - 100;
		r[2] = 340;
		r[3] = 420;
		return r;
	}

	/**
	 * Runs setup for the state being entered, then stores it and clears frameTimer. Case 0 marks
	 * the current difficulty cleared the first time and moves on: at difficulty 0 with
	 * clearedLevels[0] == -1 it sets clearedLevels[0] = 0, difficulty = 1 and unlockedLevels[1] =
	 * 0; at difficulty 2 it only unlocks 2 again.
	 */
	void changeGameState(byte newState) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		switch (newState) {
		case 0:
			textY = 160;
			if (difficulty < 2 && clearedLevels[difficulty] == -1) {
				clearedLevels[difficulty] = 0;
				difficulty++;
			}
			unlockedLevels[difficulty] = 0;
			GameEngine.playIntroMusic();
			break;
		case 1:
			bannerX = 0;
			bannerMoving = true;
			GameEngine.playGameOverMusic();
			break;
		case 2:
			// Loads nextLevel; level 13 opens with a 1-pixel shake on both axes for 1400 ticks.
			loadLevel(nextLevel);
			switch (nextLevel) {
			case 13:
				startShake(1, 1, 1400, 1400);
				break;
			default:
				break;
			}
			// The first enemyTable row placed in this level (column 6) queues its column 8 as the
			// opening player action, which applyPendingAction starts on the next update.
			for (int i = 0; i < GameEngine.enemyTable.length; i++) {
				if (nextLevel == GameEngine.enemyTable[i][6]) {
					stageFresh = false;
					pendingAction = (byte) GameEngine.enemyTable[i][8];
					break;
				}
			}
			break;
		case 3:
			pageDone = false;
			player.setAction(Player.STAND);
			GameEngine.playBattleMusic();
			break;
		case 4:
			// Entering the cutscene state clears shots and effects, then starts pendingAction on
			// the player with nothing queued after it.
			resetActors();
			player.currentAction = pendingAction;
			player.queuedAction = -1;
			player.beginAction();
			break;
		case 5:
			GameEngine.playBattleMusic();
			break;
		case PLAY_PAUSED:
			GameEngine.playPauseMusic();
			openPauseMenu();
			break;
		case 8:
			frameTimer = 0;
			fadeHeight = 0;
			break;
		case 12:
			// The result screen refills and saves the player before resetting the banner slide.
			player.hp = player.maxHp;
			engine.savePlayer(player);
			frameTimer = 0;
			animCounter = 0;
			resetIntro();
			break;
		case PLAY_SCROLL_MENU:
			scrollTab = TAB_STATS;
			scrollForward = false;
			listScroll = 0;
			selectCount = 0;
			selectCol = 0;
			GameEngine.playScrollMusic();
			break;
		default:
			break;
		}
		this.gameState = newState;
		frameTimer = 0;
	}

	/**
	 * effectsArr entries are created by createGates, so this also needs a level to have been
	 * loaded.
	 */
	private void resetActors() {
		if (guardA != Guard.KEYS[0]) {
			return;
		}
		// playerShots and enemyShots must have the same length and be filled by startGame before
		// this runs. clearTriggers relies on the same.
		for (int i = 0; i < playerShots.length; i++) {
			playerShots[i].active = false;
			enemyShots[i].active = false;
		}
		for (int i = 0; i < effectsArr.length; i++) {
			effectsArr[i].active = false;
		}
	}

	/**
	 * Resets every typing counter so paintTyping starts the page from the first character; with
	 * both counters just zeroed, the check passes and dialogPos takes textIndex.
	 */
	void startDialog(int textIndex) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		dialogVisible = true;
		fadeHeight = 0;
		pageDone = false;
		typedChars = 0;
		dialogPage = 0;
		dialogRow = 0;
		dialogLines = 0;
		if (dialogRow == 0 && dialogLines == 0) {
			dialogPos = (short) textIndex;
		}
	}

	// 放置玩家并重置关卡状态
	void loadScene(int level) {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		if (!keepPosition) {
			player.posX = GameEngine.spawnPoints[spawnPoint] >> 21 & 0x7ff;
			player.posY = GameEngine.spawnPoints[spawnPoint] >> 10 & 0x7ff;
			player.setOrientation((byte) 0, (byte) (GameEngine.spawnPoints[spawnPoint] & 1));
			player.viewX = player.posX;
			player.viewY = player.posY;
		}
		keepPosition = false;
		pendingLoad = false;
		fadingOut = false;
		// loadObjects rebuilds both mover groups afterwards, so loadLevel must run it after
		// initActors.
		moversA = null;
		moversB = null;
		// A level whose controlFlags entry is -1 starts with player control off.
		player.controllable = GameEngine.controlFlags[level] != -1;
		player.setAction(Player.STAND);
		// The weapon comes from the challenge setup row 0 choice.
		player.weaponType = (byte) selectPos;
		resetCamera();
		redrawMap = true;
		selectCol = 0;
		player.comboCount = 0;
		player.visible = true;
		GameEngine.questFlags[7] = 0;
		player.actionTimer = 0;
		GameEngine.questFlags[6] = 0;
		frameTimer = 0;
		letterbox = 0;
		pendingAction = -1;
		loadProgress = 0;
	}

	void resetIntro() {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		bannerX = 0;
		fadeHeight = 0;
		bannerMoving = true;
	}

	/**
	 * Waits until paintResult has counted 30 frames after the banner stopped. Outside level 3 it
	 * returns to the challenge list, restores status[9] from status[10], reloads the player and
	 * clears counters and quest flags; handleKeyAction then clears the key because menuState is no
	 * longer SCENE_GAME. Level 3 enters gameState 0 instead.
	 */
	void handleResultKey() {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		if (keyState != 0 && fadeHeight >= 30) {
			if (currentLevel != 3) {
				challengeTimer = 0;
				selectCount = 0;
				selectCol = 0;
				changeScene(SCENE_CHALLENGES, 0);
				Player.status[9] = Player.status[10];
				engine.loadPlayer(player);
				player.hp = player.maxHp;
				for (int i = 0; i < engine.counters.length; i++) {
					engine.counters[i] = 0;
				}
				for (int i = 0; i < GameEngine.questFlags.length; i++) {
					GameEngine.questFlags[i] = 0;
				}
				return;
			}
			changeGameState((byte) 0);
			keyReleased(0);
		}
	}

	// 挑战菜单
	private void handleChallengeKey(int key) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		switch (key) {
		case 1:
		case 2:
			switch (challengeView) {
			case VIEW_SETUP:
				moveSelection(0, 1, key);
				break;
			default:
				moveSelection(0, 3, key);
				break;
			}
			break;
		case 3:
		case 4:
			switch (challengeView) {
			case VIEW_SETUP:
				// moveSelection only edits selectCol, so the row's value is copied into selectCol,
				// moved, and copied back; for example selectPos 2 with right becomes 0.
				switch (selectCount) {
				case 0:
					selectCol = selectPos;
					moveSelection(0, 2, key);
					selectPos = selectCol;
					break;
				case 1:
					selectCol = selectLoop;
					moveSelection(0, 2, key);
					selectLoop = selectCol;
					break;
				default:
					break;
				}
				break;
			default:
				moveSelection(0, 2, key);
				break;
			}
			break;
		case 5:
		case 7:
		// 53 equals Canvas.KEY_NUM5, so a raw key code reaching this method confirms as well.
		case 53:
			switch (challengeView) {
			case VIEW_LIST:
				// Example: row 2, column 1 gives challenge 7; a locked challenge leaves the view
				// unchanged.
				challengeIndex = 3 * selectCount + selectCol;
				if (challengeLocks[difficulty][challengeIndex] == 0) {
					challengeView = VIEW_DETAIL;
					selectCol = 0;
					goalLines = splitText(TEXTS[challengeIndex]);
					bonusLines = splitText(TEXTS[challengeIndex + 12]);
				}
				break;
			case VIEW_DETAIL:
				challengeView = VIEW_SETUP;
				selectCount = 0;
				selectCol = 0;
				selectLoop = 0;
				selectPos = 0;
				break;
			case VIEW_SETUP:
				// Confirming the setup saves both choices, rebuilds the player after a game over,
				// clears challenge progress and loads the challenge's level through the loading
				// screen with spawn point 0.
				for (int i = 0; i < engine.counters.length; i++) {
					engine.counters[i] = 0;
				}
				settings[0] = (byte) selectPos;
				settings[1] = (byte) selectLoop;
				if (resetPending) {
					createPlayer();
					resetPending = false;
				}
				for (int i = 0; i < GameEngine.challengeProgress.length; i++) {
					GameEngine.challengeProgress[i] = 0;
				}
				// Challenge 6 starts with every skill slot empty.
				if (challengeIndex == 6) {
					for (int i = 0; i < player.skillSlots.length; i++) {
						player.skillSlots[i] = -1;
					}
				}
				nextLevel = CHALLENGE_LEVELS[challengeIndex];
				spawnPoint = 0;
				startLoading((byte) 2);
				break;
			default:
				break;
			}
			break;
		case 6:
			switch (challengeView) {
			case VIEW_LIST:
				GameEngine.playTitleMusic();
				changeScene(SCENE_TITLE, 0);
				selectCount = 0;
				selectCol = 0;
				break;
			case VIEW_DETAIL:
				challengeView = VIEW_LIST;
				challengeTimer = 0;
				selectCount = 0;
				selectCol = 0;
				listScroll = 0;
				break;
			case VIEW_SETUP:
				challengeView = VIEW_DETAIL;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		keyReleased(0);
	}

	// 卷轴菜单
	private void handleScrollKey(int key) {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		switch (key) {
		case 1:
		case 2:
			switch (scrollTab) {
			case TAB_SKILLS:
				moveSelection(0, 11, key);
				scrollForward = key == 2;
				keyReleased(0);
				return;
			default:
				keyReleased(0);
				return;
			}
		case 3:
		case 4:
			moveSelection(0, 1, key);
			scrollTab = selectCol == 1 ? (byte) 2 : (byte) 1;
			selectCount = 0;
			break;
		case 6:
			GameEngine.playLevelMusic();
			gameState = 2;
			scrollForward = false;
			break;
		default:
			break;
		}
		keyReleased(0);
	}

	/**
	 * The order matters: loadLevelData sets the level size that resetCamera needs inside
	 * initActors, initActors places the player and nulls the mover groups before loadObjects
	 * rebuilds them, and createGates also builds the effects that resetActors and spawnEffect use.
	 * An exception stops the remaining steps and is printed.
	 */
	void loadLevel(byte level) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		try {
			loadLevelData(level);
			initActors(level);
			loadNpcs(level);
			loadObjects(level);
			createGates();
			clearTriggers();
			this.currentLevel = level;
			engine.preparePlayer(player);
		} catch (Exception e) {
			System.out.println("init game error = " + e);
		}
	}

	void clearTriggers() {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		for (int i = 0; i < playerShots.length; i++) {
			playerShots[i].active = false;
			enemyShots[i].active = false;
		}
	}

	/**
	 * levelSizes rows hold the height in tiles at index 2 and the width at index 3.
	 */
	void loadLevelData(int level) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		levelH = GameEngine.levelSizes[level][2];
		levelW = GameEngine.levelSizes[level][3];
	}

	// 初始化角色
	void initActors(int level) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		// progress is only a marker printed in the error log.
		int progress = 0;
		try {
			Vector vector = new Vector();
			loadScene(level);
			for (int i = 0; i < GameEngine.enemyTable.length; i++) {
				if (level == GameEngine.enemyTable[i][6]) {
					vector.addElement(new Enemy(1, i));
				}
			}
			if (GameEngine.extraEnemyTable != null) {
				for (int i = 0; i < GameEngine.extraEnemyTable.length; i++) {
					vector.addElement(new Enemy(2, i));
				}
			}
			vector.addElement(player);
			if (GameEngine.spriteTable != null) {
				spritesArr = new Sprite[GameEngine.spriteTable.length];
				for (int i = 0; i < spritesArr.length; i++) {
					spritesArr[i] = new Sprite(level, i);
				}
			} else {
				spritesArr = null;
			}
			progress = 7;
			actorList = new Actor[vector.size()];
			for (int i = 0; i < actorList.length; i++) {
				actorList[i] = (Actor) vector.elementAt(i);
			}
			return;
		} catch (Exception ex) {
			System.out.println("init actor ex   =" + ex + "progress =  " + progress);
		}
	}

	/**
	 * Builds each group from its GameEngine table, passing a group code (1, 4, 2, 3, 5) to
	 * NpcState; a null table leaves that group null, and npcC and npcG are set to the same array.
	 */
	void loadNpcs(int level) {
		if (guardG != Guard.KEYS[6]) {
			return;
		}
		try {
			if (GameEngine.npcTableA != null) {
				npcA = new NpcState[GameEngine.npcTableA.length];
				for (int i = 0; i < npcA.length; i++) {
					npcA[i] = new NpcState(level, i, 1);
				}
			} else {
				npcA = null;
			}
			if (GameEngine.npcTableB != null) {
				npcB = new NpcState[GameEngine.npcTableB.length];
				for (int i = 0; i < npcB.length; i++) {
					npcB[i] = new NpcState(level, i, 4);
				}
			} else {
				npcB = null;
			}
			if (GameEngine.npcTableC != null) {
				npcG = npcC = new NpcState[GameEngine.npcTableC.length];
				for (int i = 0; i < npcC.length; i++) {
					npcC[i] = new NpcState(level, i, 2);
				}
			} else {
				npcG = npcC = null;
			}
			if (GameEngine.npcTableD != null) {
				npcD = new NpcState[GameEngine.npcTableD.length];
				for (int i = 0; i < npcD.length; i++) {
					npcD[i] = new NpcState(level, i, 3);
				}
			} else {
				npcD = null;
			}
			if (GameEngine.npcTableE != null) {
				npcE = new NpcState[GameEngine.npcTableE.length];
				for (int i = 0; i < npcE.length; i++) {
					npcE[i] = new NpcState(level, i, 5);
				}
				return;
			}
			npcE = null;
		} catch (Exception ex) {
			System.out.println("---------->ex= " + ex);
		}
	}

	/**
	 * doorCount keeps the size of door group B. doorsD start active while the other groups wait
	 * for activateVisible; moversB are built with 100 as second argument instead of 0.
	 */
	void loadObjects(int level) {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		if (GameEngine.doorTableA != null) {
			doorsA = new Door[GameEngine.doorTableA.length];
			for (int i = 0; i < doorsA.length; i++) {
				doorsA[i] = new Door(level, i, 0);
			}
		} else {
			doorsA = null;
		}
		if (GameEngine.doorTableB != null) {
			doorsB = new Door[GameEngine.doorTableB.length];
			doorCount = (byte) GameEngine.doorTableB.length;
			for (int i = 0; i < doorsB.length; i++) {
				doorsB[i] = new Door(level, i, 1);
			}
		} else {
			doorsB = null;
		}
		if (GameEngine.doorTableC != null) {
			doorsC = new Door[GameEngine.doorTableC.length];
			for (int i = 0; i < doorsC.length; i++) {
				doorsC[i] = new Door(level, i, 3);
			}
		} else {
			doorsC = null;
		}
		if (GameEngine.doorTableD != null) {
			doorsD = new Door[GameEngine.doorTableD.length];
			for (int i = 0; i < doorsD.length; i++) {
				doorsD[i] = new Door(level, i, 2);
				doorsD[i].active = true;
			}
		} else {
			doorsD = null;
		}
		if (GameEngine.moverTableA != null) {
			moversA = new Mover[GameEngine.moverTableA.length];
			for (int i = 0; i < moversA.length; i++) {
				moversA[i] = new Mover(i, 0);
			}
		} else {
			moversA = null;
		}
		if (GameEngine.moverTableB != null) {
			moversB = new Mover[GameEngine.moverTableB.length];
			for (int i = 0; i < moversB.length; i++) {
				moversB[i] = new Mover(i, 100);
			}
			return;
		}
		moversB = null;
	}

	/**
	 * Besides gates, replaces all five Effect objects, so effects from the previous level do not
	 * carry over.
	 */
	void createGates() {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		if (GameEngine.gateTable != null) {
			gatesArr = new Gate[GameEngine.gateTable.length];
			for (byte b = 0; b < gatesArr.length; b++) {
				gatesArr[b] = new Gate(b);
			}
		} else {
			gatesArr = null;
		}
		for (int i = 0; i < effectsArr.length; i++) {
			effectsArr[i] = new Effect();
		}
	}

	void openPauseMenu() {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		pauseView = 1;
		selectCount = 0;
		selectCol = 0;
		cursorFrame = 0;
	}

	/**
	 * Runs per-screen setup, then stores the screen and clears frameTimer. SCENE_EXIT sets exit,
	 * so the run loop stops after its current pass.
	 */
	void changeScene(byte newState, int cursor) {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		switch (newState) {
		case SCENE_LOGO:
			GameEngine.playLogoMusic();
			break;
		case SCENE_TITLE:
			animCounter = 0;
			this.menuCursor = 0;
			selectCount = 0;
			break;
		case SCENE_HELP:
		case SCENE_ABOUT:
			selectCount = 0;
			this.menuCursor = cursor;
			textY = 316;
			break;
		case SCENE_EXIT:
			exit = true;
			break;
		case SCENE_LOADING:
			loadBarX = 0;
			curtain = 9;
			GameEngine.playLoadingMusic();
			break;
		case SCENE_STORY:
			GameEngine.playStoryMusic();
			break;
		case SCENE_DIFFICULTY:
			challengeTimer = 0;
			selectCount = 0;
			break;
		case SCENE_CHALLENGES:
			challengeTimer = 0;
			selectCol = 0;
			selectCount = 0;
			challengeView = VIEW_LIST;
			listScroll = 0;
			GameEngine.playChallengeMusic();
			break;
		default:
			break;
		}
		this.menuState = newState;
		frameTimer = 0;
	}

	/**
	 * Called by MIDP when the canvas is hidden. The menuState check keeps a second call from
	 * overwriting the saved states with SCENE_HIDDEN itself.
	 */
	public void hideNotify() {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		if (soundOn) {
			engine.setSound(false);
		}
		if (menuState != SCENE_HIDDEN) {
			savedGameState = gameState;
			savedMenuState = menuState;
			changeScene(SCENE_HIDDEN, 0);
		}
	}

	/**
	 * Same steps as hideNotify, for callers outside the canvas.
	 */
	public void suspendGame() {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		if (soundOn) {
			engine.setSound(false);
		}
		if (menuState != SCENE_HIDDEN) {
			savedGameState = gameState;
			savedMenuState = menuState;
			changeScene(SCENE_HIDDEN, 0);
		}
	}

	/**
	 * Repeats are treated as new presses, so held keys keep moving menus.
	 */
	public void keyRepeated(int keyCode) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		keyPressed(keyCode);
	}

	/**
	 * Sets repaintFlag so run performs a pass even when continuousUpdate is off; mapKey leaves
	 * keyState unchanged for unmapped keys.
	 */
	public void keyPressed(int keyCode) {
		if (guardA != Guard.KEYS[0]) {
			return;
		}
		repaintFlag = true;
		this.keyCode = keyCode;
		mapKey(this.keyCode);
	}

	/**
	 * The argument is ignored; handlers call keyReleased(0) to consume the key after acting on it.
	 */
	public void keyReleased(int keyCode) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		this.keyCode = 0;
		keyState = 0;
	}

	/**
	 * Turns taps into keyState codes or direct calls: a 30 by 30 corner at the bottom-left gives 6
	 * and one at the bottom-right gives 5. On menus, tapping the highlighted entry confirms (5)
	 * and tapping another entry only moves the highlight.
	 */
	public void pointerPressed(int px, int py) {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		int SELECT_WIDTH = 30;
		int SELECT_HEIGHT = 30;
		switch (menuState) {
		case SCENE_TITLE:
			if (menuCursor == hitTestTitle(px, py, 94, 21)) {
				keyState = 5;
				break;
			}
			if (hitTestTitle(px, py, 94, 21) != -1) {
				menuCursor = selectCount = hitTestTitle(px, py, 94, 21);
			}
			break;
		case SCENE_HELP:
		case SCENE_ABOUT:
			if (pointInRect(px, py, 0, 292, SELECT_WIDTH, SELECT_HEIGHT)) {
				keyState = 6;
			}
			break;
		case SCENE_GAME:
			switch (gameState) {
			case 1:
				if (pointInRect(px, py, 0, 0, SCREEN_W, SCREEN_H)) {
					keyState = 6;
				}
				break;
			// During play the corners act as keys; the strips at y 302 cast magic or open the
			// scroll menu, and the two touchButtons areas send keys 9 and 10 straight to the
			// player.
			case 2:
				if (pointInRect(px, py, 0, 292, SELECT_WIDTH, SELECT_HEIGHT)) {
					keyState = 6;
					break;
				}
				if (pointInRect(px, py, SCREEN_W - SELECT_WIDTH, SCREEN_H - SELECT_HEIGHT, SELECT_WIDTH, SELECT_HEIGHT)) {
					keyState = 5;
					break;
				}
				if (pointInRect(px, py, 137, 302, 42, 20)) {
					player.castMagic();
					break;
				}
				if (pointInRect(px, py, 77, 302, 42, 20)) {
					keyState = 6;
					break;
				}
				if (pointInRect(px, py, touchButtons[0], touchButtons[1], touchButtons[4], touchButtons[5])) {
					player.handleKey(9);
					break;
				}
				if (pointInRect(px, py, touchButtons[2], touchButtons[3], touchButtons[4], touchButtons[5])) {
					player.handleKey(10);
				}
				break;
			case 3:
			// Any tap during dialog or cutscene states advances the dialog at once.
			case 4:
			case 5:
				advanceDialog();
				break;
			case PLAY_PAUSED:
				switch (pauseView) {
				case 1:
					if (pointInRect(px, py, 0, 292, SELECT_WIDTH, SELECT_HEIGHT)) {
						keyState = 6;
					} else if (pointInRect(px, py, SCREEN_W - SELECT_WIDTH, SCREEN_H - SELECT_HEIGHT, SELECT_WIDTH, SELECT_HEIGHT)) {
						keyState = 5;
					}
					if (selectCount == hitTestSlot(px, py, 98, 28)) {
						keyState = 5;
						break;
					}
					if (hitTestSlot(px, py, 98, 28) != -1) {
						menuCursor = selectCount = hitTestSlot(px, py, 98, 28);
					}
					break;
				case 2:
					if (pointInRect(px, py, 0, 292, SELECT_WIDTH, SELECT_HEIGHT)) {
						keyState = 6;
						break;
					}
					if (pointInRect(px, py, SCREEN_W - SELECT_WIDTH, SCREEN_H - SELECT_HEIGHT, SELECT_WIDTH, SELECT_HEIGHT)
							|| pointInRect(px, py, 120, 135, SELECT_WIDTH, SELECT_HEIGHT)) {
						keyState = 5;
					}
					break;
				case 3:
					if (pointInRect(px, py, 0, 292, SELECT_WIDTH, SELECT_HEIGHT)) {
						keyState = 6;
						break;
					}
					if (pointInRect(px, py, SCREEN_W - SELECT_WIDTH, SCREEN_H - SELECT_HEIGHT, SELECT_WIDTH, SELECT_HEIGHT)) {
						keyState = 5;
					}
					break;
				default:
					break;
				}
				break;
			case 12:
				// The result screen only takes taps after 30 frames, matching handleResultKey.
				if (fadeHeight >= 30 && pointInRect(px, py, 0, 0, SCREEN_W, SCREEN_H)) {
					keyState = 6;
				}
				break;
			case PLAY_SCROLL_MENU:
				if (pointInRect(px, py, 0, 292, SELECT_WIDTH, SELECT_HEIGHT)) {
					keyState = 6;
				}
				break;
			default:
				break;
			}
			break;
		case SCENE_SOUND_PROMPT:
		case SCENE_HIDDEN:
			if (pointInRect(px, py, 0, 292, SELECT_WIDTH, SELECT_HEIGHT)) {
				keyState = 6;
			}
			if (pointInRect(px, py, SCREEN_W - SELECT_WIDTH, SCREEN_H - SELECT_HEIGHT, SELECT_WIDTH, SELECT_HEIGHT)) {
				keyState = 5;
			}
			break;
		case SCENE_SOUND:
			if (pointInRect(px, py, 0, 292, SELECT_WIDTH, SELECT_HEIGHT)) {
				keyState = 6;
			}
			if (pointInRect(px, py, SCREEN_W - SELECT_WIDTH, SCREEN_H - SELECT_HEIGHT, SELECT_WIDTH, SELECT_HEIGHT)
					|| pointInRect(px, py, 120, 135, SELECT_WIDTH, SELECT_HEIGHT)) {
				keyState = 5;
			}
			break;
		case SCENE_DIFFICULTY:
			if (pointInRect(px, py, 0, 292, SELECT_WIDTH, SELECT_HEIGHT)) {
				keyState = 6;
			}
			if (pointInRect(px, py, SCREEN_W - SELECT_WIDTH, SCREEN_H - SELECT_HEIGHT, SELECT_WIDTH, SELECT_HEIGHT)) {
				keyState = 5;
			}
			if (selectCount == hitTestMenu(px, py, 58, 18)) {
				keyState = 5;
				break;
			}
			if (hitTestMenu(px, py, 58, 18) != -1) {
				selectCount = hitTestMenu(px, py, 94, 26);
			}
			break;
		case SCENE_CHALLENGES:
			if (pointInRect(px, py, 0, 292, SELECT_WIDTH, SELECT_HEIGHT)) {
				keyState = 6;
			}
			if (pointInRect(px, py, SCREEN_W - SELECT_WIDTH, SCREEN_H - SELECT_HEIGHT, SELECT_WIDTH, SELECT_HEIGHT)) {
				keyState = 5;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Bounds are exclusive on every side: with x 0 and w 30, px must be 1 to 29.
	 */
	boolean pointInRect(int px, int py, int x, int y, int w, int h) {
		if (guardF != Guard.KEYS[5]) {
			return false;
		}
		if (px > x && px < x + w && py > y && py < y + h) {
			return true;
		}
		return false;
	}

	// 主菜单选项
	int hitTestTitle(int px, int py, int w, int h) {
		if (guardC != Guard.KEYS[2]) {
			return 0;
		}
		if (px > 71 && px < 71 + w && py > 181 && py < 181 + h) {
			return 0;
		}
		if (px > 71 && px < 71 + w && py > 206 && py < 206 + h) {
			return 1;
		}
		if (px > 71 && px < 71 + w && py > 229 && py < 229 + h) {
			return 2;
		}
		if (px > 71 && px < 71 + w && py > 253 && py < 253 + h) {
			return 3;
		}
		if (px > 71 && px < 71 + w && py > 277 && py < 277 + h) {
			return 4;
		}
		return -1;
	}

	// 难度选择
	int hitTestMenu(int xpos, int ypos, int w, int h) {
		if (guardE != Guard.KEYS[4]) {
			return 0;
		}
		if (xpos > 91 && xpos < 91 + w && ypos > 191 && ypos < 191 + h) {
			return 0;
		}
		if (xpos > 91 && xpos < 91 + w && ypos > 219 && ypos < 219 + h) {
			return 1;
		}
		if (xpos > 91 && xpos < 91 + w && ypos > 249 && ypos < 249 + h) {
			return 2;
		}
		return -1;
	}

	// 暂停菜单选项
	int hitTestSlot(int xpos, int ypos, int w, int h) {
		if (guardA != Guard.KEYS[0]) {
			return 0;
		}
		if (xpos > 70 && xpos < 70 + w && ypos > 109 && ypos < 109 + h) {
			return 0;
		}
		if (xpos > 70 && xpos < 70 + w && ypos > 151 && ypos < 151 + h) {
			return 1;
		}
		if (xpos > 70 && xpos < 70 + w && ypos > 192 && ypos < 192 + h) {
			return 2;
		}
		if (xpos > 70 && xpos < 70 + w && ypos > 233 && ypos < 233 + h) {
			return 3;
		}
		return -1;
	}

	// 按键码转换为按键状态
	void mapKey(int keyCode) {
		if (guardE != Guard.KEYS[4]) {
			return;
		}
		int gameAction = getGameAction(keyCode);
		if (keyCode == KEY_NUM2 || gameAction == UP) {
			keyState = 1;
		} else if (keyCode == KEY_NUM8 || gameAction == DOWN) {
			keyState = 2;
		} else if (keyCode == KEY_NUM4 || gameAction == LEFT) {
			keyState = 3;
		} else if (keyCode == KEY_NUM6 || gameAction == RIGHT) {
			keyState = 4;
		} else if (keyCode == KEY_NUM5 || gameAction == FIRE) {
			keyState = 7;
		} else if (keyCode == KEY_NUM0 || gameAction == 48) {
			keyState = 8;
		} else if (keyCode == KEY_NUM3 || gameAction == 51) {
			keyState = 10;
		} else if (keyCode == KEY_NUM1 || gameAction == 49) {
			keyState = 9;
		} else if (keyCode == -6 || keyCode == -22 || keyCode == 22) {
			keyState = 6;
		} else if (keyCode == -7 || keyCode == -21 || keyCode == 21) {
			keyState = 5;
		}
	}

	/**
	 * In dialog and cutscene states only up, down and fire advance the text; any key is consumed.
	 */
	void tryAction(int key) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		switch (key) {
		case 1:
		case 2:
		case 7:
			advanceDialog();
			break;
		default:
			break;
		}
		keyReleased(0);
	}

	/**
	 * Works with paintTyping and paintDialogBox: those set pageDone and dialogLines while
	 * painting, and this method reads them. The catch prints failures such as a dialogPos outside
	 * dialogTexts.
	 */
	void advanceDialog() {
		if (guardE != Guard.KEYS[4]) {
			return;
		}
		try {
			// The window shows three rows in every state (paintDialog).
			int maxLine = 3;
			// While rows remain below the visible window, one key press scrolls the window by one
			// row. Otherwise the page is marked done. In states 3 and 5 the dialog closes only when
			// every character is typed and the page was already done.
			if (dialogRow + maxLine - 1 < dialogLines) {
				// 切换文本
				dialogRow++;
				dialogPage++;
				pageDone = false;
			} else {
				// On the last page the dialog closes only when all characters are typed and
				// pageDone was already set, either by paintTyping finishing or by an earlier
				// press; state 5 then returns to 4 and state 3 to play.
				if (gameState == 5 && typedChars == GameEngine.dialogTexts[dialogPos].length() && pageDone) {
					dialogVisible = false;
					gameState = 4;
				}
				if (gameState == 3 && typedChars == GameEngine.dialogTexts[dialogPos].length() && pageDone) {
					dialogVisible = false;
					gameState = 2;
				}
				pageDone = true;
			}
		} catch (Exception e) {
			System.out.println(" update dialog = " + e);
		}
	}

	/**
	 * Drops the two game-over banner images once the game-over screen is left.
	 */
	private void releaseBanners() {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		imgBanner[2] = null;
		imgBanner[3] = null;
	}

	/**
	 * Dispatches keyState to the handler for the current screen and phase. Outside the game screen
	 * the key is cleared at the end, while in play it stays held so player movement continues
	 * every pass until the key is released.
	 */
	void handleKeyAction() {
		if (guardE != Guard.KEYS[4]) {
			return;
		}
		switch (menuState) {
		case SCENE_TITLE:
			switch (keyState) {
			case 1:
			case 2:
				moveSelection(0, 4, keyState);
				menuCursor = selectCount;
				break;
			case 5:
			case 7:
				switch (menuCursor) {
				case 0:
					// Starting from the title loads game resources and a new player, then shows
					// the difficulty screen; level 0 and spawn 0 are set as defaults.
					startGame();
					nextLevel = 0;
					spawnPoint = 0;
					selectCol = 0;
					changeScene(SCENE_DIFFICULTY, 0);
					break;
				case 1:
					changeScene(SCENE_SOUND, menuCursor);
					break;
				case 2:
					changeScene(SCENE_HELP, menuCursor);
					break;
				case 3:
					changeScene(SCENE_ABOUT, menuCursor);
					break;
				case 4:
					exit = true;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case SCENE_HELP:
		case SCENE_ABOUT:
			switch (keyState) {
			case 1:
			case 2:
				System.out.println("keystate= " + keyState);
				switch (menuState) {
				case SCENE_HELP:
					moveSelection(0, 2, keyState);
					break;
				default:
					break;
				}
				break;
			case 6:
				changeScene(SCENE_TITLE, menuCursor);
				selectCount = 0;
				break;
			default:
				break;
			}
			break;
		case SCENE_EXIT:
			engine.setSound(true);
			break;
		case SCENE_GAME:
			switch (gameState) {
			case 0:
				handleStoryKey(keyState);
				break;
			case 1:
				// Game over waits until the banner stops, then refills and saves the player, sets
				// status[5] to 3, returns to the challenge list and flags the player for
				// rebuilding on the next start.
				if (keyState != 0 && !bannerMoving) {
					player.hp = player.maxHp;
					Player.status[5] = 3;
					releaseBanners();
					GameEngine.stopMusic();
					engine.savePlayer(player);
					changeScene(SCENE_CHALLENGES, 0);
					stageDone = false;
					resetPending = true;
					loadProgress = 0;
					GameEngine.needsReload = true;
					Player.inputLocked = false;
					player.comboCount = 0;
					bannerMoving = true;
				}
				keyReleased(0);
				break;
			case 2:
				// Play input only counts once the opening curtain has fully opened at 164.
				if (curtain == 164) {
					if (!Player.inputLocked) {
						player.handleKey(keyState);
					}
					handleGameKey(keyState);
				}
				break;
			case 3:
			case 4:
			case 5:
				tryAction(keyState);
				break;
			case PLAY_PAUSED:
				handlePauseKey(keyState);
				break;
			case 11:
				handleWeaponChoice(keyState);
				break;
			case 12:
				handleResultKey();
				break;
			case PLAY_SCROLL_MENU:
				handleScrollKey(keyState);
				break;
			default:
				break;
			}
			break;
		case SCENE_SOUND_PROMPT:
			if (curtain == 164) {
				switch (keyState) {
				case 5:
					engine.toggleSound();
					changeScene(SCENE_TITLE, menuCursor);
					break;
				case 6:
					changeScene(SCENE_TITLE, menuCursor);
					break;
				default:
					break;
				}
			}
			break;
		case SCENE_HIDDEN:
			finishHide();
			break;
		case SCENE_SOUND:
			switch (keyState) {
			case 5:
			case 7:
				if (soundOn) {
					engine.setSound(true);
					break;
				}
				engine.toggleSound();
				break;
			case 6:
				changeScene(SCENE_TITLE, menuCursor);
				break;
			default:
				break;
			}
			break;
		case SCENE_STORY:
			if (keyState == 6) {
				endStory();
				changeScene(SCENE_TITLE, 0);
			}
			break;
		case SCENE_DIFFICULTY:
			switch (keyState) {
			case 1:
			case 2:
				moveSelection(0, 2, keyState);
				break;
			case 5:
			case 7:
				// Only unlocked difficulties can be chosen; the offset and cost are applied on
				// every confirm.
				if (unlockedLevels[selectCount] == 0) {
					difficulty = (byte) selectCount;
					Player.status[11] -= stageOffsets[selectCount];
					Player.status[3] = stageCosts[selectCount];
					changeScene(SCENE_CHALLENGES, 0);
				}
				break;
			default:
				break;
			}
			break;
		case SCENE_CHALLENGES:
			handleChallengeKey(keyState);
			break;
		default:
			break;
		}
		// In the game screen the key is left for the player, which reads it every pass.
		if (menuState != SCENE_GAME) {
			keyReleased(0);
		}
	}

	// 武器选择
	private void handleWeaponChoice(int key) {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		switch (key) {
		case 3:
		case 4:
			moveSelection(0, 1, key);
			break;
		case 7:
			gameState = 2;
			Player.status[8] = (byte) (selectCol + 1);
			if (selectCol == 0) {
				player.weaponType = 1;
				Player.weaponPower = 1;
			} else if (selectCol == 1) {
				player.weaponType = 2;
				Player.weaponPower = 4;
			}
			player.setAction(Player.STAND);
			break;
		default:
			break;
		}
		keyReleased(0);
	}

	/**
	 * Frees title-screen images before game assets load; System.gc only requests a collection.
	 */
	private void releaseImages() {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		imgSprites[8] = null;
		for (int i = 0; i < imgTitleBg.length; i++) {
			imgTitleBg[i] = null;
		}
		imgShade = null;
		System.gc();
	}

	/**
	 * Key 5 resumes the saved screen and phase, re-enabling sound if it was on; in play it forces
	 * a full map repaint so paintMap does not shift an old buffer. Key 6 exits; any other key is
	 * cleared and the hidden screen stays.
	 */
	void finishHide() {
		if (guardE != Guard.KEYS[4]) {
			return;
		}
		if (keyState == 5) {
			if (soundOn) {
				engine.toggleSound();
			}
			gameState = savedGameState;
			menuState = savedMenuState;
			switch (menuState) {
			case SCENE_GAME:
				switch (gameState) {
				case 2:
					redrawMap = true;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		} else if (keyState == 6) {
			changeScene(SCENE_EXIT, menuCursor);
		}
		keyReleased(0);
	}

	/**
	 * Any key ends the story text, stops its music, saves a refilled player and switches to the
	 * story screen.
	 */
	void handleStoryKey(int key) {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		if (key != 0) {
			GameEngine.stopMusic();
			imgIntro[1] = null;
			GameEngine.playTitleMusic();
			player.hp = player.maxHp;
			engine.savePlayer(player);
			changeScene(SCENE_STORY, 0);
			continueFlag = false;
			stageDone = false;
		}
		keyReleased(0);
	}

	/**
	 * Back from a pause sub-screen to the menu, keeping the column given.
	 */
	void returnToPauseMenu(int col) {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		pauseView = 1;
		this.selectCol = col;
	}

	/**
	 * scrollDone has one entry per scrollTable row: 0 until updateScrollCamera finishes that
	 * camera move, then -1, so each move plays once per game.
	 */
	void resetProgress() {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		// 每个卷轴镜头的状态数据
		GameEngine.scrollDone = new byte[36];
		fillBytes(GameEngine.scrollDone, 0);
		for (int i = 0; i < engine.counters.length; i++) {
			engine.counters[i] = 0;
		}
		for (int i = 0; i < GameEngine.questFlags.length; i++) {
			GameEngine.questFlags[i] = 0;
		}
		for (int i = 0; i < GameEngine.challengeProgress.length; i++) {
			GameEngine.challengeProgress[i] = 0;
		}
	}

	/**
	 * Each byte is val truncated to a byte.
	 */
	void fillBytes(byte[] array, int val) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		for (int i = 0; i < array.length; i++) {
			array[i] = (byte) val;
		}
	}

	/**
	 * Only the transition states 4, 5, 8 and 9 accept this; from any other state the call has no
	 * effect. paintFade and paintLetterbox call it when their bars shrink back to zero.
	 */
	void endTransition(byte state) {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		switch (this.gameState) {
		case 4:
		case 5:
		case 8:
		case 9:
			player.setAction(Player.STAND);
			this.gameState = state;
			player.actionTimer = 0;
			fadingOut = false;
			fadeHeight = 0;
			letterbox = 0;
			scrollEndTimer = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Menu view rows 0 to 3: resume play, sound screen, help pages (textY and page reset), and
	 * quit to title after clearing challenge progress and saving a refilled player.
	 */
	void handlePauseKey(int key) {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		switch (pauseView) {
		case 1:
			switch (key) {
			case 1:
			case 2:
				moveSelection(0, 3, key);
				menuCursor = selectCount;
				break;
			case 5:
			case 7:
				switch (menuCursor) {
				case 0:
					frameTimer = 0;
					GameEngine.resumeMusic();
					gameState = 2;
					break;
				case 1:
					pauseView = 2;
					break;
				case 2:
					textY = 204;
					selectCount = 0;
					pauseView = 3;
					break;
				case 3: {
					frameTimer = 0;
					changeScene(SCENE_TITLE, 0);
					GameEngine.stopMusic();
					GameEngine.playTitleMusic();
					selectCol = 0;
					selectCount = 0;
					menuCursor = 0;
					for (int i = 0; i < GameEngine.challengeProgress.length; i++) {
						GameEngine.challengeProgress[i] = 0;
					}
					player.hp = player.maxHp;
					engine.savePlayer(player);
					break;
				}
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (key) {
			case 5:
			case 7:
				if (soundOn) {
					engine.setSound(true);
					break;
				}
				engine.toggleSound();
				break;
			case 6:
				pauseView = 1;
				selectCount = 0;
				menuCursor = 0;
				selectCol = 1;
				break;
			default:
				break;
			}
			break;
		case 3:
			// Back from help returns to the menu with column 3; the switch below then finds no
			// match for key 6.
			if (key == 6) {
				selectCount = 0;
				menuCursor = 0;
				returnToPauseMenu(3);
				textY = SCREEN_H;
			}
			switch (key) {
			case 1:
			case 2:
				// Up and down turn the help page, 0 to 2, which paintInfoScreen reads from
				// selectCount.
				moveSelection(0, 2, key);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		keyReleased(0);
	}

	// 移动光标
	void moveSelection(int minSelect, int maxSelect, int moveKey) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		switch (moveKey) {
		case 1:
			if (selectCount > minSelect) {
				selectCount--;
			} else {
				selectCount = minSelect;
			}
			break;
		case 2:
			if (selectCount < maxSelect) {
				selectCount++;
			} else {
				selectCount = maxSelect;
			}
			break;
		case 3:
			if (selectCol > minSelect) {
				selectCol--;
			} else {
				selectCol = maxSelect;
			}
			break;
		case 4:
			if (selectCol < maxSelect) {
				selectCol++;
			} else {
				selectCol = minSelect;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only keys 5 and 6 are taken here, opening the pause and scroll menus; other keys stay held
	 * for the player.
	 */
	void handleGameKey(int key) {
		if (guardE != Guard.KEYS[4]) {
			return;
		}
		switch (key) {
		case 5:
			changeGameState(PLAY_PAUSED);
			keyReleased(0);
			break;
		case 6:
			changeGameState(PLAY_SCROLL_MENU);
			keyReleased(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads saved player data; when loadPlayer reports failure the player gets default values.
	 */
	void createPlayer() {
		if (guardG != Guard.KEYS[6]) {
			return;
		}
		player = new Player();
		if (!engine.loadPlayer(player)) {
			player.initDefaults();
		}
	}

	/**
	 * Frees title images before loading, so it must only run when leaving the title. It also
	 * creates the shot and item pools that later level code indexes without null checks, and
	 * resets all progress.
	 */
	void startGame() {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		releaseImages();
		engine.loadResources();
		engine.loadImages();
		engine.loadTables();
		createPlayer();
		GameEngine.dialogTexts = GameEngine.loadStrings("/res/string", 0);
		for (int i = 0; i < playerShots.length; i++) {
			playerShots[i] = new Trigger();
			enemyShots[i] = new Trigger();
		}
		for (int i = 0; i < itemsArr.length; i++) {
			itemsArr[i] = new Item();
		}
		resetProgress();
		GameEngine.needsReload = true;
		stageFresh = true;
		animCounter = 0;
	}

	/**
	 * Movers keep running while waiting. scrollEndTimer runs 0 to 10, so on the eleventh call
	 * doors update once and fadingOut starts; paintFade then shrinks the bars and endTransition
	 * returns to play.
	 */
	private void updateScrollEnd() {
		if (guardG != Guard.KEYS[6]) {
			return;
		}
		updateMovers();
		if (scrollEndTimer++ >= 10) {
			updateDoors();
			fadingOut = true;
			scrollEndTimer = 0;
		}
	}

	/**
	 * Per-screen update. In the game screen states 2, 3 and 10 run the whole world, 4 runs only
	 * the player, camera and items during cutscenes, 8 and 9 run camera scrolls, 11 only items and
	 * 12 only the player. The inner catch keeps a failing game update from skipping the outer
	 * handler's message, and debug marks how far it got.
	 */
	void updateFrame() {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		int debug = 0;
		try {
			switch (menuState) {
			case SCENE_LOGO:
				updateLogo();
				break;
			case SCENE_HELP:
				scrollText(GameEngine.helpTexts);
				break;
			case SCENE_ABOUT:
				scrollText(GameEngine.aboutTexts);
				break;
			case SCENE_GAME:
				try {
					debug = 1;
					switch (gameState) {
					case 2:
					case 3:
						updateWorld();
						break;
					case 4:
						if (gameState != 1 && gameState != 0) {
							// frameTimer counts 0 to 101 and then restarts, for example 101
							// becomes 0.
							frameTimer = frameTimer > 100 ? (short) 0 : (short) (frameTimer + 1);
						}
						player.update();
						updateCamera();
						updateActive(itemsArr);
						break;
					case 8:
						updateScrollCamera();
						break;
					case 9:
						updateScrollEnd();
						break;
					case 10:
						updateWorld();
						break;
					case 11:
						updateEntities(itemsArr);
						break;
					case 12:
						player.update();
						break;
					case PLAY_SCROLL_MENU:
						updateListScroll();
						break;
					default:
						break;
					}
				} catch (Exception ex) {
					System.out.println("ex1 = " + ex + " gameState = " + gameState);
				}
				break;
			case SCENE_LOADING:
				checkLoading();
				break;
			case SCENE_STORY:
				updateStory();
				break;
			case SCENE_INTRO:
				frameTimer = 0;
				updateIntro();
				break;
			default:
				break;
			}
		} catch (Exception ef) {
			System.out.println("update error = " + ef + "state " + menuState + " debug = " + debug);
		}
	}

	/**
	 * Moves listScroll 3 pixels per frame toward selectCount * 27. Going forward it stops at the
	 * target or past 297; going back it stops at the target and flips to forward. From 0 to row 4
	 * (target 108) takes 36 frames.
	 */
	private void updateListScroll() {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		if (scrollForward) {
			if (listScroll >= selectCount * 27 || listScroll > 297) {
				return;
			}
			listScroll += 3;
		} else {
			if (listScroll <= selectCount * 27 || listScroll < 0) {
				scrollForward = true;
				return;
			}
			listScroll -= 3;
		}
	}

	private void updateEntities(Entity[] list) {
		if (guardG != Guard.KEYS[6]) {
			return;
		}
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i] != null && list[i].active) {
					list[i].update();
				}
			}
		}
	}

	/**
	 * storyDone is set by paintStory once the credits have scrolled; this ends the story and
	 * returns to the title.
	 */
	void updateStory() {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		if (storyDone) {
			endStory();
			changeScene(SCENE_TITLE, 0);
		}
	}

	/**
	 * Waits for paintLoading to set introProgress to 64, then sleeps 500 ms on the loop thread
	 * before showing the sound prompt.
	 */
	private void updateIntro() {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		if (introProgress >= 64) {
			GameEngine.fastLoad = false;
			switch (loadTarget) {
			case SCENE_SOUND_PROMPT:
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
				}
				changeScene(SCENE_SOUND_PROMPT, 0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * paintLoading sets loadProgress to 10 when the bar is full. Target 2 loads nextLevel through
	 * changeGameState(2), and nextLevel is then set to -1 so checkLevelChange does not start
	 * loading again.
	 */
	void checkLoading() {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		if (loadProgress == 10) {
			GameEngine.fastLoad = false;
			changeScene(SCENE_GAME, 0);
			switch (loadTarget) {
			case 2:
				changeGameState((byte) 2);
				nextLevel = -1;
				break;
			default:
				break;
			}
			loadProgress = 0;
		}
	}

	// 卷轴镜头移动
	void updateScrollCamera() {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		updateVisibility();
		byte stepX = GameEngine.scrollTable[scrollIndex][1];
		byte stepY = GameEngine.scrollTable[scrollIndex][2];
		byte endTick = GameEngine.scrollTable[scrollIndex][4];
		// Row 30 holds the camera still vertically while the player is at or above y 118.
		if (scrollIndex == 30 && player.viewY <= 118) {
			stepY = 0;
		}
		if (GameEngine.scrollDone[scrollIndex] == 0) {
			scrollTick++;
			if (scrollTick >= GameEngine.scrollTable[scrollIndex][3] && scrollTick <= endTick) {
				if (GameEngine.scrollTable[scrollIndex][2] != -1) {
					camX += stepX;
					camY += stepY;
				} else {
					camX += stepX;
				}
			}
			if (scrollTick >= endTick) {
				GameEngine.scrollDone[scrollIndex] = -1;
				scrollTick = 0;
				gameState = 9;
			}
		}
	}

	/**
	 * frameTimer is tested before it is incremented, so the intro starts on the 42nd call;
	 * paintLogo changes image after 20 frames.
	 */
	void updateLogo() {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		if (frameTimer++ > 40) {
			startIntro(SCENE_SOUND_PROMPT);
			frameTimer = 0;
		}
	}

	/**
	 * The text block is (font height + 5) per line plus 10 pixels; once it has fully passed the
	 * top, textY wraps back to the bottom of the screen.
	 */
	void scrollText(String[] list) {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		// 文字滚动
		if (textY < -((font.getHeight() + 5) * list.length + 10)) {
			textY = SCREEN_H;
		} else {
			textY -= scrollSpeed;
		}
	}

	/**
	 * Visibility runs first so objects that just came on screen update this frame, and it may
	 * switch to the cutscene state. Entities move before the camera follows the player, and
	 * checkLevelChange runs last so a level change takes effect after the frame's updates.
	 */
	void updateWorld() {
		if (guardE != Guard.KEYS[4]) {
			return;
		}
		updateVisibility();
		updateActive(playerShots);
		updateActive(enemyShots);
		updateActive(spritesArr);
		updateActive(actorList);
		updateActive(effectsArr);
		updateDoors();
		updateActive(gatesArr);
		updateActive(npcB);
		updateActive(npcA);
		updateActive(npcD);
		updateActive(npcE);
		updateActive(npcG);
		updateMovers();
		updateActive(itemsArr);
		updateCamera();
		checkLevelChange();
	}

	void checkLevelChange() {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		if (nextLevel != -1) {
			resetLevelState();
			startLoading((byte) 2);
		}
	}

	void updateMovers() {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		updateActive(moversA);
		updateActive(moversB);
	}

	/**
	 * Skips null entries and inactive ones; a null list does nothing.
	 */
	void updateActive(Entity[] list) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i] != null && list[i].active) {
					list[i].update();
				}
			}
		}
	}

	/**
	 * Unlike updateActive, updates entries whether active or not.
	 */
	void updateAllEntities(Entity[] list) {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i] != null) {
					list[i].update();
				}
			}
		}
	}

	void updateDoors() {
		if (guardA != Guard.KEYS[0]) {
			return;
		}
		updateAllEntities(doorsD);
		updateActive(doorsC);
	}

	/**
	 * Does nothing while cameraLocked is set. The camera is clamped to the level (width in tiles
	 * times 16), so in a 30-tile level camX stays between 0 and 240. The shake is added after
	 * clamping so it can push past the edge.
	 */
	void updateCamera() {
		if (guardE != Guard.KEYS[4]) {
			return;
		}
		if (cameraLocked) {
			return;
		}
		// After flipCamera drops the lead from 130 to 110, it returns to 130 in four frames: 116,
		// 122, 128, 134 clamped to 130.
		cameraLead += 6;
		if (cameraLead >= CAMERA_LEAD) {
			cameraLead = CAMERA_LEAD;
		}
		if (player.facing == 1) {
			camX = player.viewX + cameraLead - SCREEN_W;
		} else {
			camX = player.viewX - cameraLead;
		}
		if (camX < 0) {
			camX = 0;
		}
		if (camX + SCREEN_W > levelW * 16) {
			camX = levelW * 16 - SCREEN_W;
		}
		camY = player.viewY - 120;
		if (camY < 0) {
			camY = 0;
		}
		if (camY > levelH * 16 - SCREEN_H) {
			camY = levelH * 16 - SCREEN_H;
		}
		applyShake();
	}

	// 震屏
	void applyShake() {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		if (shakeYTicks > 0) {
			camY += shakeY;
			player.posY += shakeY;
			shakeY *= -1;
			shakeYTicks--;
		}
		if (shakeXTicks > 0) {
			camX += shakeX;
			player.posX += shakeX;
			shakeX *= -1;
			shakeXTicks--;
		}
	}

	/**
	 * Values are truncated to byte steps and short tick counts.
	 */
	void startShake(int stepX, int stepY, int ticksX, int ticksY) {
		if (guardE != Guard.KEYS[4]) {
			return;
		}
		shakeX = (byte) stepX;
		shakeY = (byte) stepY;
		shakeXTicks = (short) ticksX;
		shakeYTicks = (short) ticksY;
	}

	/**
	 * Same placement as updateCamera but with the full lead and no shake; it copies the result
	 * into prevCamX and prevCamY so the next paintMap does not treat the jump as a scroll.
	 */
	void resetCamera() {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		cameraLead = CAMERA_LEAD;
		if (player.facing == 1) {
			camX = player.viewX + cameraLead - SCREEN_W;
		} else {
			camX = player.viewX - cameraLead;
		}
		if (camX < 0) {
			camX = 0;
		}
		if (camX + SCREEN_W > levelW * 16) {
			camX = levelW * 16 - SCREEN_W;
		}
		camY = player.viewY - 120;
		if (camY < 0) {
			camY = 0;
		}
		if (camY > levelH * 16 - SCREEN_H) {
			camY = levelH * 16 - SCREEN_H;
		}
		prevCamX = camX;
		prevCamY = camY;
	}

	void updateVisibility() {
		if (guardG != Guard.KEYS[6]) {
			return;
		}
		activateVisible();
		updateNpcVisibility();
		applyPendingAction();
	}

	/**
	 * changeGameState(4) reads pendingAction, so it is cleared only after that call.
	 */
	void applyPendingAction() {
		if (guardG != Guard.KEYS[6]) {
			return;
		}
		if (pendingAction != -1) {
			changeGameState((byte) 4);
			pendingAction = -1;
		}
	}

	/**
	 * npcE members with dx of -1 are switched off; npcG members (the npcC array) are switched on
	 * once their rect meets the screen and are not switched off here.
	 */
	void updateNpcVisibility() {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		if (npcE != null) {
			for (int i = 0; i < npcE.length; i++) {
				if (npcE[i].dx == -1) {
					npcE[i].active = false;
				}
			}
		}
		if (npcG != null) {
			for (int i = 0; i < npcG.length; i++) {
				if (!npcG[i].active && rectsOverlap(npcG[i].getRect(), screenRect())) {
					npcG[i].active = true;
				}
			}
		}
	}

	// 激活进入屏幕的物件
	void activateVisible() {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		// Most groups are switched on once they reach the screen and are not switched off here.
		if (doorsA != null) {
			for (int i = 0; i < doorsA.length; i++) {
				if (!doorsA[i].active && rectsOverlap(doorsA[i].getRect(), screenRect())) {
					doorsA[i].active = true;
				}
			}
		}
		if (doorsC != null) {
			for (int i = 0; i < doorsC.length; i++) {
				if (doorsC[i].kind != 5 && !doorsC[i].active && rectsOverlap(doorsC[i].getRect(), screenRect())) {
					doorsC[i].active = true;
				}
			}
		}
		// Kind 5 doors in doorsC are switched on whenever Door.revealed[i] is false and switched
		// off whenever they are off screen.
		if (doorsC != null) {
			for (int i = 0; i < doorsC.length; i++) {
				if (doorsC[i].kind == 5 && !doorsC[i].active && !Door.revealed[i]) {
					doorsC[i].active = true;
				}
			}
		}
		if (doorsC != null) {
			for (int i = 0; i < doorsC.length; i++) {
				if (!rectsOverlap(doorsC[i].getRect(), screenRect()) && doorsC[i].kind == 5) {
					doorsC[i].active = false;
				}
			}
		}
		if (doorsB != null) {
			for (int i = 0; i < doorsB.length; i++) {
				if (!doorsB[i].active && rectsOverlap(doorsB[i].getRect(), screenRect())) {
					doorsB[i].active = true;
				}
			}
		}
		if (moversA != null) {
			for (int i = 0; i < moversA.length; i++) {
				if (!moversA[i].active && rectsOverlap(moversA[i].getRect(), screenRect()) && currentLevel != 1
						&& currentLevel != 18 && currentLevel != 20 && currentLevel != 23) {
					moversA[i].active = true;
				}
			}
		}
		// Inactive movers of type 21 and inactive doorsC of type 16 are rebuilt from their tables,
		// which resets them to their starting state.
		if (moversA != null) {
			for (int i = 0; i < moversA.length; i++) {
				if (!moversA[i].active && moversA[i].type == 21) {
					moversA[i] = new Mover(i, 0);
				}
			}
		}
		if (doorsC != null) {
			for (int i = 0; i < doorsC.length; i++) {
				if (!doorsC[i].active && doorsC[i].type == 16) {
					doorsC[i] = new Door(currentLevel, i, 3);
				}
			}
		}
		if (moversB != null) {
			for (int i = 0; i < moversB.length; i++) {
				if (!moversB[i].active) {
					int[] rect = moversB[i].getRect();
					// moversB are tested with Entity.overlapsBox against the camera box instead of
					// rectsOverlap.
					if (Entity.overlapsBox(rect[0], rect[1], rect[2], rect[3], camX, camY, SCREEN_W, SCREEN_H)) {
						moversB[i].active = true;
					}
				}
			}
		}
	}

	/**
	 * Draws the current screen; failures are printed instead of reaching MIDP.
	 */
	public void paint(Graphics g) {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		try {
			switch (menuState) {
			case SCENE_LOGO:
				paintLogo(g);
				break;
			case SCENE_TITLE:
				paintTitleMenu(g);
				break;
			case SCENE_HELP:
				paintInfoScreen(g, 0);
				break;
			case SCENE_ABOUT:
				paintInfoScreen(g, 1);
				break;
			case SCENE_GAME:
				switch (gameState) {
				case 0:
					// updateFrame has no case for state 0, so the story text is scrolled here,
					// once per paint.
					scrollText(GameEngine.storyTexts);
					paintIntroText(g);
					break;
				case 1:
					paintGameOver(g);
					break;
				case 2:
				case 8:
				case 9:
					paintWorld(g);
					break;
				case 3:
					paintWorld(g);
					break;
				case 4:
					paintWorld(g);
					break;
				case 5:
					paintWorld(g);
					break;
				case PLAY_PAUSED:
					paintPause(g);
					break;
				case 11:
					paintWorld(g);
					break;
				case 12:
					paintWorld(g);
					paintResult(g);
					break;
				case PLAY_SCROLL_MENU:
					paintWorld(g);
					paintScrollMenu(g);
					break;
				default:
					break;
				}
				break;
			case SCENE_LOADING:
				paintLoading(g);
				break;
			case SCENE_SOUND_PROMPT:
				paintSoundPrompt(g);
				break;
			case SCENE_HIDDEN:
				paintPaused(g);
				break;
			case SCENE_SOUND:
				paintSoundMenu(g);
				break;
			case SCENE_STORY:
				paintStory(g);
				break;
			case SCENE_INTRO:
				paintLoading(g);
				break;
			case SCENE_DIFFICULTY:
				paintDifficulty(g);
				break;
			case SCENE_CHALLENGES:
				paintChallenge(g);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			System.out.println("main paint errror = " + e + " state = " + menuState);
		}
	}

	/**
	 * The cursor animation comes from animSequences[4][19] and is drawn twice per module, with
	 * transform 0 at x 170 and transform 1 at the left; rows are 31 pixels apart. Locked
	 * difficulties use the second colour.
	 */
	private void paintDifficulty(Graphics g) {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		g.setFont(font);
		g.setColor(0);
		g.drawImage(imgPause[0], 0, 0, 20);
		if (cursorFrame < GameEngine.animSequences[4][19].length - 1) {
			cursorFrame++;
		} else {
			cursorFrame = 0;
		}
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		byte frame = GameEngine.animSequences[4][19][cursorFrame];
		short[] parts = GameEngine.animFrames[4][frame];
		for (int i = 0; i < parts.length / 4; i++) {
			// 模组数据
			short[] module = GameEngine.animModules[4][Math.abs(parts[i * 4 + 1]) - 1];
			GameEngine.drawModule(g, module, 170, 187 + selectCount * 31, 0, imgSprites[19]);
			GameEngine.drawModule(g, module, 35 + parts[i * 4 + 2], 210 + parts[i * 4 + 3] + selectCount * 31, 1,
					imgSprites[19]);
		}
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		g.setColor(0);
		g.drawString(GameEngine.uiTexts[9], getWidth() / 2 + 1, 192, 17);
		g.setColor(16777215);
		g.drawString(GameEngine.uiTexts[9], getWidth() / 2, 191, 17);
		if (unlockedLevels[1] == 0) {
			g.setColor(16777215);
		} else {
			g.setColor(12359318);
		}
		g.drawString(GameEngine.uiTexts[10], getWidth() / 2, 221, 17);
		if (unlockedLevels[2] == 0) {
			g.setColor(16777215);
		} else {
			g.setColor(12359318);
		}
		g.drawString(GameEngine.uiTexts[11], getWidth() / 2, 251, 17);
	}

	/**
	 * The popup text alternates two colours and rises 2 pixels per frame while popupTick goes from
	 * 0 to 15, then is cleared. The level marker is drawn on the remaining levels four frames in
	 * five; of those, levels 5 and 14 draw it through GameEngine.drawRegion with transform 1.
	 */
	private void paintMarkers(Graphics g) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		g.setFont(font);
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		if (gameState != 12) {
			if (player.popup != -1) {
				if (popupTick <= 15) {
					if (popupTick++ % 2 == 0) {
						g.setColor(16711680);
					} else {
						g.setColor(16777215);
					}
					g.drawString(GameEngine.uiTexts[12 + player.popupText], player.viewX - camX - 20,
							player.viewY - camY - 50 - popupTick * 2, 20);
				} else {
					player.popup = -1;
					popupTick = 0;
				}
			}
			// 隐藏事件标志
			if (currentLevel != 1 && currentLevel != 3 && currentLevel != 4 && currentLevel != 7 && currentLevel != 6
					&& currentLevel != 11 && currentLevel != 13 && currentLevel != 15 && currentLevel != 21
					&& currentLevel != 25 && markerBlink++ % 5 != 0) {
				if (currentLevel != 5 && currentLevel != 6 && currentLevel != 13 && currentLevel != 14) {
					g.drawImage(imgMarks[1], GameEngine.markerPositions[currentLevel][0] - camX,
							GameEngine.markerPositions[currentLevel][1] - camY, 20);
				} else {
					GameEngine.drawRegion(g, 0, 0, imgMarks[1].getWidth(), imgMarks[1].getHeight(),
							GameEngine.markerPositions[currentLevel][0] - camX,
							GameEngine.markerPositions[currentLevel][1] - camY, 1, imgMarks[1]);
				}
			}
		}
	}

	/**
	 * Shows uiTexts[16] or uiTexts[15] depending on soundOn, centred on x 120.
	 */
	void paintSoundMenu(Graphics g) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		g.setColor(9219839);
		g.setFont(font);
		if (soundOn) {
			g.drawString(GameEngine.uiTexts[16], 120 - font.stringWidth(GameEngine.uiTexts[16]) / 2, 140, 20);
		} else {
			g.drawString(GameEngine.uiTexts[15], 120 - font.stringWidth(GameEngine.uiTexts[15]) / 2, 140, 20);
		}
		g.drawString("\u9009\u62e9", 205, 300, 20);
		g.drawString("\u8fd4\u56de", 2, 300, 20);
	}

	/**
	 * The strip image scrolls left 2 pixels per frame and is drawn twice side by side, so the wrap
	 * at its width leaves no gap. Cursor rows are 24 pixels apart.
	 */
	void paintTitleMenu(Graphics g) {
		if (guardE != Guard.KEYS[4]) {
			return;
		}
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		animCounter = animCounter >= imgTitleBg[1].getWidth() ? 0 : animCounter + 2;
		for (int i = 0; i < 2; i++) {
			g.drawImage(imgTitleBg[1], i * imgTitleBg[1].getWidth() + 88 - animCounter, 180, 20);
		}
		g.drawImage(imgTitleBg[0], 0, 0, 20);
		if (cursorFrame < GameEngine.animSequences[4][19].length - 1) {
			cursorFrame++;
		} else {
			cursorFrame = 0;
		}
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		byte frame = GameEngine.animSequences[4][19][cursorFrame];
		short[] parts = GameEngine.animFrames[4][frame];
		for (int i = 0; i < parts.length / 4; i++) {
			short[] module = GameEngine.animModules[4][Math.abs(parts[i * 4 + 1]) - 1];
			GameEngine.drawModule(g, module, 172, 179 + menuCursor * 24, 0, imgSprites[19]);
			GameEngine.drawModule(g, module, 35 + parts[i * 4 + 2], 202 + parts[i * 4 + 3] + menuCursor * 24, 1,
					imgSprites[19]);
		}
	}

	public void resetHero() {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		heroFrame = 0;
		heroLanded = false;
		heroOffset = 0;
		cursorFrame = 0;
	}

	/**
	 * Animations 5, 3 and 0 slide the figure 10 pixels per frame: toward 0, which switches to
	 * animation 1, or while leaving down to -50, which switches to 3. Reaching the last frame of
	 * animation 8 sets keyState to 7 as if fire were pressed and marks the figure as landed.
	 */
	void paintHero(Graphics g) {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		if (heroAnim == 5 || heroAnim == 3 || heroAnim == 0) {
			if (heroLeaving) {
				if (heroOffset >= -40) {
					heroOffset -= 10;
				} else {
					heroAnim = 3;
					heroFrame = 0;
					heroLeaving = false;
				}
			} else if (heroOffset >= 0) {
				heroOffset = 0;
				heroAnim = 1;
			} else {
				heroOffset += 10;
			}
		}
		short[] parts = GameEngine.heroFrames[0][GameEngine.heroSequences[0][heroAnim][heroFrame]];
		short[] module = new short[4];
		for (int i = 0; i < parts.length / 4; i++) {
			int base = i * 4;
			int moduleIndex = (Math.abs(parts[base + 1]) - 1) * 4;
			for (int j = 0; j < 4; j++) {
				module[j] = GameEngine.heroModules[0][moduleIndex + j];
			}
			// 是否翻转
			byte transform = Entity.transformOf(parts[base], parts[base + 1]);
			short imageIndex;
			// A part value of -100 selects image 0 (|-100| - 100); other values select image
			// |value|.
			if (parts[base] == -100) {
				imageIndex = (short) (Math.abs(parts[base]) - 100);
			} else {
				imageIndex = (short) Math.abs(parts[i * 4]);
			}
			int offset = 0;
			if (heroAnim == 1) {
				offset = -2;
			} else if (heroAnim == 8) {
				offset = -1;
			}
			GameEngine.drawModule(g, module, parts[base + 2] + 25, parts[base + 3] + 192 - 16 + offset + heroOffset,
					transform, imgLogo[imageIndex]);
		}
		if (heroFrame < GameEngine.heroSequences[0][heroAnim].length - 1) {
			heroFrame++;
			if (heroFrame == GameEngine.heroSequences[0][heroAnim].length - 1 && heroAnim == 8) {
				keyState = 7;
				heroFrame = 0;
				heroLanded = true;
			}
		} else {
			heroFrame = 0;
		}
	}

	/**
	 * The image rises 1 pixel every other frame until -64 while the credit lines rise 1 pixel per
	 * frame from y 184 inside a 160 by 160 window. Black 24-pixel bands mask the top and bottom,
	 * and storyDone is set after 289 frames.
	 */
	void paintStory(Graphics g) {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		g.setFont(font);
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		try {
			storyStep = 1;
			g.drawImage(imgStory[0], 8, 24 - storyImageY, 20);
			g.setColor(16777215);
			g.setClip(8, 24, 160, 160);
			for (int i = 0; i < 7; i++) {
				storyStep = 2;
				g.drawString(GameEngine.creditTexts[i], 17, i * 17 + 184 - storyScroll, 20);
			}
			if (storyImageY > -64 && storyScroll % 2 == 0) {
				storyImageY--;
			}
			storyScroll++;
			g.setClip(0, 0, SCREEN_W, 24);
			g.setColor(0);
			g.fillRect(0, 0, SCREEN_W, 24);
			g.setClip(0, 296, SCREEN_W, 24);
			g.fillRect(0, 296, SCREEN_W, 24);
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			storyStep = 3;
			// 点击继续文字闪烁
			if (storyBlink < blinkPattern.length - 1) {
				storyBlink++;
			} else {
				storyBlink = 0;
			}
			if (blinkPattern[storyBlink] == 1) {
				g.setColor(16777215);
				g.drawString(GameEngine.uiTexts[7], 210, 300, 20);
			}
			if (storyScroll > 288) {
				storyDone = true;
			}
			return;
		} catch (Exception e) {
			System.out.println("drawtell " + e);
		}
	}

	/**
	 * Frames are laid out in rows of sprite width / spriteW. Example: a 116-pixel image with
	 * spriteW 29 has 4 per row, so frame 5 is column 1, row 1. The clip is left set, so callers
	 * reset it afterwards.
	 */
	void paintSpriteRegion(Graphics g, int sx, int sy, int spriteW, int spriteH, int frameIndex, Image sprite) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		int rowSize = sprite.getWidth() / spriteW;
		g.setClip(sx, sy, spriteW, spriteH);
		g.drawImage(sprite, sx - frameIndex % rowSize * spriteW, sy - frameIndex / rowSize * spriteH, 20);
	}

	/**
	 * Same as paintSpriteRegion, but the clip reaches extra pixels below the cell.
	 */
	void paintSpriteRegionTall(Graphics g, int sx, int sy, int spriteW, int spriteH, int frameIndex, Image sprite,
			int extra) {
		if (guardA != Guard.KEYS[0]) {
			return;
		}
		int rowSize = sprite.getWidth() / spriteW;
		g.setClip(sx, sy, spriteW, spriteH + extra);
		g.drawImage(sprite, sx - frameIndex % rowSize * spriteW, sy - frameIndex / rowSize * spriteH, 20);
	}

	/**
	 * The two banners slide in from opposite sides 8 pixels per frame and stop at 184, after which
	 * they are drawn centred. Once stopped, fadeHeight counts frames and the blinking prompt
	 * appears at 30, the same point where handleResultKey starts taking keys.
	 */
	public void paintResult(Graphics g) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		g.setFont(font);
		if (bannerMoving) {
			bannerX += 8;
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			g.drawImage(imgBanner[0], bannerX - 143, 20, 20);
			g.drawImage(imgBanner[1], SCREEN_W - bannerX, 19, 20);
		} else {
			g.drawImage(imgBanner[0], 120, 20, 17);
			g.drawImage(imgBanner[1], 120, 19, 17);
		}
		if (bannerX == 184) {
			bannerMoving = false;
			animCounter = animCounter >= BLINK_COLORS.length - 1 ? 0 : animCounter + 1;
			g.setColor(BLINK_COLORS[animCounter]);
			for (int i = 0; i < player.challengeMarks.length; i++) {
				if (player.challengeMarks[difficulty][challengeIndex] == 0) {
					g.drawString("\u6311\u6218\u76ee\u6807\u8fbe\u6210", getWidth() / 2, getHeight() / 2 + 60, 17);
					g.drawString("\u83b7\u5f97\u65b0\u7684\u5377\u8f74", getWidth() / 2, getHeight() / 2 + 90, 17);
				}
			}
			fadeHeight++;
		}
		if (fadeHeight >= 30) {
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			if (promptBlink < promptPattern.length - 1) {
				promptBlink++;
			} else {
				promptBlink = 0;
			}
			if (promptPattern[promptBlink] == 1) {
				g.setColor(0);
				g.drawString(GameEngine.uiTexts[6], getWidth() / 2, 161, 17);
				g.setColor(16777215);
				g.drawString(GameEngine.uiTexts[6], getWidth() / 2, 160, 17);
			}
		}
	}

	/**
	 * List view: unlocked cells show their frame from a strip split into 12 icons, locked cells a
	 * lock image, and the title line is TEXTS[27], the number (index + 1) and TEXTS[28 + index];
	 * index 4 shows 5. Detail view lists goalLines from y 110 and bonusLines from y 191. Setup
	 * view shows both choice rows, with wobbling arrows on the selected row.
	 */
	private void paintChallenge(Graphics g) {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		g.setFont(font);
		switch (challengeView) {
		case VIEW_LIST: {
			g.setFont(font);
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 5; j++) {
					g.drawImage(imgChallenge[6], i * imgChallenge[6].getWidth() - 8, j * imgChallenge[6].getHeight(), 20);
				}
			}
			g.drawImage(imgChallenge[17], getWidth() / 2, 20, 17);
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 4; j++) {
					g.setClip(0, 0, SCREEN_W, SCREEN_H);
					g.drawImage(imgChallenge[0], i * (imgChallenge[0].getWidth() + 16) + 24,
							j * (imgChallenge[0].getHeight() + 10) + 70, 20);
					if (challengeLocks[difficulty][3 * j + i] == 0) {
						GameEngine.drawRegion(g, (3 * j + i) * (imgChallenge[1].getWidth() / 12), 0,
								imgChallenge[1].getWidth() / 12, imgChallenge[1].getHeight(),
								i * (imgChallenge[1].getWidth() / 12 + 22) + 55 - 28,
								j * (imgChallenge[1].getHeight() + 16) + 73, 0, imgChallenge[1]);
					} else {
						g.drawImage(imgChallenge[5], i * (imgChallenge[0].getWidth() + 16) + 55 + 18 - 27,
								j * (imgChallenge[0].getHeight() + 10) + 70 + 10, 20);
					}
				}
			}
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			g.drawImage(imgChallenge[3], 6 + selectCol * (imgChallenge[0].getWidth() + 16),
					82 + selectCount * (imgChallenge[0].getHeight() + 10), 20);
			g.drawImage(imgChallenge[4], getWidth() / 2, SCREEN_H - imgChallenge[4].getHeight() - 12, 17);
			int indexC = 3 * selectCount + selectCol;
			if (challengeLocks[difficulty][indexC] == 0) {
				g.setColor(5454608);
				g.drawString(TEXTS[27] + (indexC + 1) + "\u3001" + TEXTS[28 + indexC], getWidth() / 2, 285, 17);
			}
			break;
		}
		case VIEW_DETAIL:
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 5; j++) {
					g.drawImage(imgChallenge[6], i * imgChallenge[6].getWidth() - 8, j * imgChallenge[6].getHeight(), 20);
				}
			}
			g.drawImage(imgChallenge[7], 0, 4, 20);
			GameEngine.drawRegion(g, 0, 0, imgChallenge[7].getWidth(), imgChallenge[7].getHeight(),
					imgChallenge[7].getWidth(), 0, 1, imgChallenge[7]);
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			paintSpriteRegion(g, 78, 74, imgChallenge[9].getWidth(), imgChallenge[9].getHeight() / 2, 0, imgChallenge[9]);
			paintSpriteRegion(g, 78, 154, imgChallenge[9].getWidth(), imgChallenge[9].getHeight() / 2, 1, imgChallenge[9]);
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			g.setColor(5651501);
			for (int i = 0; i < goalLines.length; i++) {
				g.drawString(goalLines[i], 40, i * 20 + 70 + 40, 20);
			}
			for (int i = 0; i < bonusLines.length; i++) {
				g.drawString(bonusLines[i], 40, i * 20 + 141 + 50, 20);
			}
			paintLabels(g);
			g.setColor(9075303);
			if (player.challengeMarks[difficulty][challengeIndex] == 0) {
				g.drawString("\u5df2\u8fbe\u6210", 103, 236, 20);
			}
			break;
		case VIEW_SETUP:
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			g.drawImage(imgChallenge[7], 0, 0, 20);
			GameEngine.drawRegion(g, 0, 0, imgChallenge[7].getWidth(), imgChallenge[7].getHeight(),
					imgChallenge[7].getWidth(), 0, 1, imgChallenge[7]);
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			paintSpriteRegion(g, 78, 74, imgChallenge[10].getWidth(), imgChallenge[10].getHeight() / 2, 1, imgChallenge[10]);
			paintSpriteRegion(g, 78, 160, imgChallenge[10].getWidth(), imgChallenge[10].getHeight() / 2, 0, imgChallenge[10]);
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			if (selectCount == 0) {
				animCounter = animCounter >= wobble.length - 1 ? 0 : animCounter + 1;
				g.drawImage(imgChallenge[11], 87 + wobble[animCounter], 111, 20);
				GameEngine.drawRegion(g, 0, 0, imgChallenge[11].getWidth(), imgChallenge[11].getHeight(),
						145 - wobble[animCounter], 111, 1, imgChallenge[11]);
				g.setClip(0, 0, SCREEN_W, SCREEN_H);
			}
			g.setColor(selectCount == 0 ? 16711680 : 16777215);
			paintSpriteRegion(g, 98, 108, imgChallenge[15].getWidth(), imgChallenge[15].getHeight() / 3, selectPos,
					imgChallenge[15]);
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			g.setColor(selectCount == 1 ? 16711680 : 16777215);
			paintSpriteRegion(g, 98, 187, imgChallenge[16].getWidth(), imgChallenge[16].getHeight() / 3, selectLoop,
					imgChallenge[16]);
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			g.drawImage(imgChallenge[12], getWidth() / 2 + 20, 137, 17);
			if (barWidths[0][selectPos] != 0) {
				paintSpriteRegion(g, 100, 139, barWidths[0][selectPos], imgChallenge[14].getHeight(), 0, imgChallenge[14]);
			}
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			g.drawImage(imgChallenge[13], 95 + barWidths[0][selectPos], 134, 20);
			g.drawImage(imgChallenge[12], getWidth() / 2 + 20, 213, 17);
			if (barWidths[1][selectLoop] != 0) {
				paintSpriteRegion(g, 100, 215, barWidths[1][selectLoop], imgChallenge[14].getHeight(), 0, imgChallenge[14]);
			}
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			g.drawImage(imgChallenge[8], 98 + barWidths[1][selectLoop], 209, 17);
			g.setColor(2763314);
			for (int i = 0; i < 2; i++) {
				g.drawString(TEXTS[26], 36, 100 + i * 76 + 30, 20);
			}
			paintLabels(g);
			if (selectCount == 1) {
				animCounter = animCounter >= wobble.length - 1 ? 0 : animCounter + 1;
				g.drawImage(imgChallenge[11], 87 + wobble[animCounter], 190, 20);
				GameEngine.drawRegion(g, 0, 0, imgChallenge[11].getWidth(), imgChallenge[11].getHeight(),
						145 - wobble[animCounter], 190, 1, imgChallenge[11]);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The stats tab shows hp, status[9], status[11] and status[12] under TEXTS[40] to TEXTS[43].
	 * The skills tab shows the selected description only when that challenge's mark is 0, scrolls
	 * the list image by listScroll, covers entries whose mark is -1, and moves a 6-pixel marker 3
	 * pixels per entry.
	 */
	final void paintScrollMenu(Graphics g) {
		if (guardA != Guard.KEYS[0]) {
			return;
		}
		g.drawImage(imgScroll[0], getWidth() / 2, getHeight() / 2 - 60, 17);
		animCounter = animCounter >= wobble.length - 1 ? 0 : animCounter + 1;
		g.drawImage(imgScroll[1], 70 + wobble[animCounter], 125, 20);
		g.setColor(6767944);
		g.drawString(TEXTS[58 + selectCol], 86, 120, 20);
		GameEngine.drawRegion(g, 0, 0, imgScroll[1].getWidth(), imgScroll[1].getHeight(), 170 - wobble[animCounter],
				125, 1, imgScroll[1]);
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		g.setFont(font);
		switch (scrollTab) {
		case TAB_STATS: {
			g.setColor(8016988);
			int[] values = {player.hp, Player.status[9], Player.status[11], Player.status[12]};
			for (int i = 0; i < 4; i++) {
				g.drawString(TEXTS[40 + i], 71, 84 + i * 17 + 50 + 4, 20);
			}
			g.setColor(8016988);
			for (int i = 0; i < 4; i++) {
				g.drawString(": ", 97, 84 + i * 17 + 50 + 4, 20);
			}
			for (int i = 0; i < 4; i++) {
				g.drawString(String.valueOf(values[i]), 111, 86 + i * 17 + 50 + 4, 20);
			}
			break;
		}
		case TAB_SKILLS: {
			g.drawImage(imgScroll[3], 62, 150, 20);
			String[] lines = splitText(TEXTS[46 + selectCount]);
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			g.setColor(4022857);
			for (int i = 0; i < lines.length; i++) {
				if (player.challengeMarks[difficulty][selectCount] == 0) {
					g.drawString(lines[i], 114, 102 + i * 20 + 60, 20);
				}
			}
			g.setClip(64, 152, imgScroll[3].getWidth(), imgScroll[3].getHeight() - 5);
			g.drawImage(imgScroll[5], 70, 105 - listScroll + 60, 20);
			for (int i = 0; i < 12; i++) {
				if (player.challengeMarks[difficulty][i] == -1) {
					g.drawImage(imgScroll[4], 70, 105 + i * imgScroll[4].getHeight() - listScroll + 60, 20);
				}
			}
			g.setColor(4022857);
			g.setColor(8016988);
			g.fillRect(109, 95 + selectCount * 3 + 50, 1, 6);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Draws TEXTS[24] at the bottom-right and TEXTS[25] at the bottom-left.
	 */
	final void paintLabels(Graphics g) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		g.setColor(12170663);
		g.drawString(TEXTS[24], 202, 300, 20);
		g.setColor(12170663);
		g.drawString(TEXTS[25], 10, 300, 20);
	}

	// 按 & 分割字符串
	static String[] splitText(String str) {
		if (guardC != Guard.KEYS[2]) {
			return null;
		}
		try {
			Vector vector = new Vector();
			int count = 0;
			int start = 0;
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) == '&') {
					vector.addElement(str.substring(start, i));
					start = i + 1;
					count++;
				}
			}
			String[] lists = new String[vector.size()];
			vector.copyInto(lists);
			return lists;
		} catch (Exception ex) {
			System.out.println("  retunStr error  = " + ex);
			return null;
		}
	}

	/**
	 * The story lines scroll inside a clip the height of the intro image, so they disappear above
	 * and below it.
	 */
	void paintIntroText(Graphics g) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		g.setFont(font);
		g.setColor(527368);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		g.drawImage(imgIntro[1], 0, 30, 20);
		g.setClip(0, 30, SCREEN_W, imgIntro[1].getHeight());
		g.setColor(16777215);
		paintLines(g, GameEngine.storyTexts, getWidth() / 2, textY, 17);
		g.setClip(0, 30 + imgIntro[1].getHeight(), SCREEN_W, 60);
		g.setColor(16711680);
		g.drawString(GameEngine.uiTexts[3], getWidth() / 2, 290, 17);
	}

	/**
	 * Same slide as paintResult with the two game-over banners; once bannerMoving is false the
	 * return prompt blinks and handleKeyAction starts accepting keys.
	 */
	void paintGameOver(Graphics g) {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		paintWorld(g);
		g.setFont(font);
		if (bannerMoving) {
			bannerX += 8;
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			g.drawImage(imgBanner[2], bannerX - 143, 20, 20);
			g.drawImage(imgBanner[3], SCREEN_W - bannerX, 19, 20);
		} else {
			g.drawImage(imgBanner[2], 120, 20, 17);
			g.drawImage(imgBanner[3], 120, 19, 17);
		}
		if (bannerX == 184) {
			bannerMoving = false;
		}
		if (!bannerMoving) {
			animCounter = animCounter < PROMPT_COLORS.length - 1 ? (short) (animCounter + 1) : 0;
			g.setColor(PROMPT_COLORS[animCounter]);
			g.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de", getWidth() / 2, 280, 17);
		}
	}

	/**
	 * Screen shown while hidden: a message and the two soft-key labels.
	 */
	void paintPaused(Graphics g) {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		g.setFont(font);
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		g.setColor(16777215);
		g.drawString(GameEngine.uiTexts[0], getWidth() / 2, getHeight() / 2, 17);
		g.drawString(GameEngine.uiTexts[1], 10, 290, 20);
		g.drawString(GameEngine.uiTexts[2], 202, 290, 20);
	}

	/**
	 * Layers are drawn back to front. clearOverlay runs before the entity passes because some of
	 * them mark foreground tiles, and paintOverlay runs after the actors so those tiles cover
	 * them. HUD, fades, dialog and hints follow, and the curtain is drawn on top of everything.
	 */
	void paintWorld(Graphics g) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		paintMap(g);
		clearOverlay();
		paintVisibleNpcs(g, npcE);
		paintActiveNpcs(g, npcB);
		paintWithOverlay(g, npcA);
		paintMovers(g, moversB);
		paintMoversWithOverlay(g, moversA);
		paintNearby(g, enemyShots);
		paintGates(g);
		paintAllNpcs(g, npcD);
		paintDoors(g, doorsC);
		paintTallNpcs(g, npcD);
		paintWithOverlay(g, effectsArr);
		paintSprites(g);
		paintActors(g);
		paintWithOverlay(g, playerShots);
		paintVisible(g, doorsD);
		paintOverlay(g);
		paintStatusBar(g);
		paintDiscCount(g);
		paintFade(g);
		paintActive(g, itemsArr);
		paintMarkers(g);
		paintLetterbox(g);
		paintDialog(g);
		paintHint(g);
		paintCurtain(g);
	}

	// 开场上下拉幕
	private void paintCurtain(Graphics g) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		if (curtain >= 164) {
			curtain = 164;
			return;
		}
		curtain += 9;
		g.setColor(16777215);
		g.drawLine(0, 160 - curtain, SCREEN_W, 160 - curtain);
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, 160 - curtain);
		g.setColor(16777215);
		g.drawLine(0, 160 + curtain, SCREEN_W, 160 + curtain);
		g.setColor(0);
		g.fillRect(0, 161 + curtain, SCREEN_W, 161 - curtain);
	}

	private void clearOverlay() {
		if (guardE != Guard.KEYS[4]) {
			return;
		}
		for (int i = 0; i < overlay.length; i++) {
			for (int j = 0; j < overlay[i].length; j++) {
				overlay[i][j] = false;
			}
		}
	}

	/**
	 * On level 8, until questFlags[3] is set, shows questFlags[2] out of 2; y is derived from
	 * getWidth(), giving 300 on a 240-pixel screen.
	 */
	void paintDiscCount(Graphics g) {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		if (currentLevel == 8 && GameEngine.questFlags[3] != 1) {
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			g.setColor(255, 255, 0);
			g.drawString(GameEngine.questFlags[2] + " / 2", getWidth() / 2 - 25, getWidth() / 2 + 105 + 75, 20);
			GameEngine.drawRegion(g, 0, 0, 20, 20, getWidth() / 2 - 50, getWidth() / 2 + 98 + 80, 0, imgSprites[16]);
		}
	}

	private void paintSprites(Graphics g) {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		if (spritesArr != null) {
			for (int i = 0; i < spritesArr.length; i++) {
				if (spritesArr[i] != null && spritesArr[i].active) {
					spritesArr[i].draw(g);
				}
			}
		}
	}

	// 调试用：画出区域框
	private void paintDebugZones(Graphics g) {
		if (guardG != Guard.KEYS[6]) {
			return;
		}
		int[] rect = new int[4];
		for (int i = 0; i < GameEngine.exitZones.length; i++) {
			if (GameEngine.exitZones[i][0] == currentLevel + 1) {
				rect[0] = GameEngine.exitZones[i][1];
				rect[1] = GameEngine.exitZones[i][2];
				rect[2] = GameEngine.exitZones[i][3];
				rect[3] = GameEngine.exitZones[i][4];
				g.setColor(255, 0, 0);
				g.drawRect(rect[0] - camX, rect[1] - camY, rect[2], rect[3]);
			}
		}
		g.setColor(255, 0, 0);
		if (GameEngine.eventZones != null) {
			for (int i = 0; i < GameEngine.eventZones.length; i++) {
				int[] zone = new int[4];
				for (int j = 0; j < 4; j++) {
					zone[j] = GameEngine.eventZones[i][j];
					g.drawRect(zone[0] - camX, zone[1] - camY, zone[2], zone[3]);
				}
			}
		}
		if (GameEngine.packedZones != null) {
			for (int i = 0; i < GameEngine.packedZones.length; i++) {
				int x = GameEngine.packedZones[i] >> 21 & 0x7ff;
				int y = GameEngine.packedZones[i] >> 10 & 0x7ff;
				int size = GameEngine.packedZones[i] >> 1 & 0x1ff;
				int flag = GameEngine.packedZones[i] & 1;
				g.setColor(255, 255, 0);
				g.drawRect(x - camX, y - camY, size, size);
			}
		}
	}

	/**
	 * Draws active movers whose rect meets the screen.
	 */
	private void paintMovers(Graphics g, Mover[] list) {
		if (guardE != Guard.KEYS[4]) {
			return;
		}
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].active && rectsOverlap(list[i].getRect(), screenRect())) {
					list[i].draw(g);
				}
			}
		}
	}

	/**
	 * Draws every entry, with no active or screen check.
	 */
	private void paintAllNpcs(Graphics g, NpcState[] list) {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				list[i].draw(g);
			}
		}
	}

	/**
	 * Types 5, 17 and 18 are drawn a second time here, after doorsC in paintWorld, so they appear
	 * above the doors.
	 */
	private void paintTallNpcs(Graphics g, NpcState[] list) {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].type == 5 || list[i].type == 17 || list[i].type == 18) {
					list[i].draw(g);
				}
			}
		}
	}

	/**
	 * Draws active entries with no screen check.
	 */
	private void paintActiveNpcs(Graphics g, NpcState[] list) {
		if (guardG != Guard.KEYS[6]) {
			return;
		}
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].active) {
					list[i].draw(g);
				}
			}
		}
	}

	private void paintVisibleNpcs(Graphics g, NpcState[] list) {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].active && rectsOverlap(list[i].getRect(), screenRect())) {
					list[i].draw(g);
				}
			}
		}
	}

	/**
	 * Culls with drawRect instead of getRect.
	 */
	private void paintDoors(Graphics g, Door[] list) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].active && rectsOverlap(list[i].drawRect(), screenRect())) {
					list[i].draw(g);
				}
			}
		}
	}

	/**
	 * Type 2 movers mark the foreground tiles they cover so paintOverlay redraws those tiles over
	 * them.
	 */
	private void paintMoversWithOverlay(Graphics g, Mover[] list) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].active && rectsOverlap(list[i].getRect(), screenRect())) {
					list[i].draw(g);
					if (list[i].type == 2) {
						int[] rect = list[i].getRect();
						markOverlay(g, rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3] - 1);
					}
				}
			}
		}
	}

	// 画前景遮挡图块
	void paintOverlay(Graphics g) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		int baseX = camX / 16;
		int baseY = camY / 16;
		for (int i = 0; i < overlay.length; i++) {
			for (int j = 0; j < overlay[i].length; j++) {
				if (overlay[i][j]) {
					paintOverlayTile(g, i + baseX, j + baseY);
				}
			}
		}
	}

	/**
	 * Only composite tiles (id at or below -tileIndex.length) have a foreground layer. Example:
	 * with 40 entries in tileIndex, id -50 uses levelTable row 77, and layer 2 is redrawn unless
	 * that row's entry 0 is 1.
	 */
	void paintOverlayTile(Graphics g, int x, int y) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		byte cell = mapData[y * levelW + x];
		int tileID = cell >= 0 ? tileFlags[(cell - 1) * 2] : -tileFlags[(absIndex(cell) - 1) * 2];
		if (tileID <= -tileIndex.length) {
			int row = 127 - absIndex(tileID);
			byte front = levelTable[row][2];
			byte hidden = levelTable[row][0];
			int drawX = x * 16 - camX;
			int drawY = y * 16 - camY;
			if (hidden != 1) {
				paintTile(g, front, drawX, drawY);
			}
		}
	}

	// 标记需要重画遮挡的图块
	void markOverlay(Graphics g, int x1, int y1, int x2, int y2) {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		int top = tileCellY(y1);
		int bottom = tileCellY(y2);
		int left = tileCellX(x1);
		int right = tileCellX(x2);
		int baseX = camX / 16;
		int baseY = this.camY / 16;
		int[] screen = screenRect();
		for (int row = top; row <= bottom; row++) {
			for (int col = left; col <= right; col++) {
				if (tileAt(col, row) != 0 && rectsOverlap(tileRect(col * 16, row * 16), screen)
						&& col - baseX < overlay.length && row - baseY < overlay[0].length) {
					overlay[col - baseX][row - baseY] = true;
				}
			}
		}
	}

	/**
	 * Type 4 entities mark a region that extends 80 pixels right of their rect.
	 */
	void paintWithOverlay(Graphics g, Entity[] list) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].active && rectsOverlap(list[i].getRect(), screenRect())) {
					list[i].draw(g);
					if (list[i].type == 4) {
						int[] rect = list[i].getRect();
						markOverlay(g, rect[0], rect[1], rect[0] + rect[2] + 80, rect[1] + rect[3] - 1);
					}
				}
			}
		}
	}

	/**
	 * Draws active entries without screen culling.
	 */
	void paintActive(Graphics g, Entity[] list) {
		if (guardE != Guard.KEYS[4]) {
			return;
		}
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].active) {
					list[i].draw(g);
				}
			}
		}
	}

	/**
	 * Culls against expandedRect, so shots up to 100 pixels left of or above the screen are still
	 * drawn.
	 */
	void paintNearby(Graphics g, Entity[] list) {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].active && rectsOverlap(list[i].getRect(), expandedRect())) {
					list[i].draw(g);
				}
			}
		}
	}

	void paintVisible(Graphics g, Entity[] list) {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].active && rectsOverlap(list[i].getRect(), screenRect())) {
					list[i].draw(g);
				}
			}
		}
	}

	/**
	 * The help view also scrolls its text each paint through scrollText.
	 */
	void paintPause(Graphics g) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		switch (pauseView) {
		case 1:
			paintPauseMenu(g);
			break;
		case 2:
			paintSoundMenu(g);
			break;
		case 3:
			scrollText(GameEngine.helpTexts);
			paintInfoScreen(g, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * The world is drawn behind the menu; the cursor rows sit 42 pixels apart from y 110.
	 */
	void paintPauseMenu(Graphics g) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		paintWorld(g);
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		g.setColor(16777215);
		g.drawImage(imgPause[2], 0, 0, 20);
		g.drawImage(imgPause[1], getWidth() / 2, getHeight() / 2 - 50, 17);
		g.drawImage(imgPause[3], 19, 110 + selectCount * 42, 20);
	}

	// 用数字图片画数值
	static void paintNumber(Graphics g, Image image, int x, int y, int digitW, int digitH, int value, int align) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		String text = "" + value;
		int drawX = x;
		if (align == 2) {
			drawX = x + (digitW + 1) * text.length() - digitW / 2;
		}
		do {
			g.setClip(drawX, y, digitW, digitH);
			g.drawImage(image, drawX - value % 10 * digitW, y, 20);
			value /= 10;
			drawX -= digitW + 1;
		} while (value != 0);
	}

	/**
	 * Draws three rows of 19 pixels at (48, 11) with the current face.
	 */
	void paintDialog(Graphics g) {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		if (dialogVisible && dialogPos != -1) {
			paintTyping(g, GameEngine.dialogTexts[dialogPos], 48, 11, 263172, dialogFace, 3, 19);
		}
	}

	// 打字效果
	void paintTyping(Graphics g, String text, int x, int y, int color, int face, int lines, int lineHeight) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		try {
			if (pageDone) {
				typedChars = lastChar + 1;
			} else {
				int limit = lines * charsPerLine + dialogPage * charsPerLine;
				if (limit >= text.length()) {
					limit = text.length() - 1;
				}
				if (typedChars <= limit) {
					typedChars++;
				} else {
					pageDone = true;
				}
				lastChar = limit;
			}
			shownText = text.substring(0, typedChars);
			g.setColor(0);
			paintDialogBox(g, x + 1, y + 1, shownText, face, lines, lineHeight);
			g.setColor(color);
			paintDialogBox(g, x, y, shownText, face, lines, lineHeight);
		} catch (Exception e) {
			System.out.println("drawinfor error = " + e);
		}
	}

	/**
	 * Resets the story scroll so the next viewing starts from the top.
	 */
	void endStory() {
		if (guardA != Guard.KEYS[0]) {
			return;
		}
		storyDone = false;
		storyImageY = 0;
		storyScroll = 0;
		GameEngine.finishStoryMusic();
	}

	/**
	 * The box image is drawn and then copied mirrored to its right. Face 2 uses a taller 49-pixel
	 * portrait. Wrapping sets dialogLines to the last row index: 30 characters at 12 per row give
	 * rows of 12, 12 and 6 with dialogLines 2. Texts must fit in 30 rows.
	 */
	void paintDialogBox(Graphics g, int x, int y, String text, int face, int lines, int lineHeight) {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		String[] rows = new String[30];
		g.drawImage(imgDialog[0], 0, 0, 20);
		GameEngine.drawRegion(g, 0, 0, imgDialog[0].getWidth(), imgDialog[0].getHeight(), imgDialog[0].getWidth(), 0, 1,
				imgDialog[0]);
		switch (face) {
		case 0:
			paintSpriteRegion(g, x - 35, y + 7, 29, 39, 0, imgDialog[1]);
			break;
		case 1:
			paintSpriteRegion(g, x - 35, y + 7, 29, 39, 1, imgDialog[1]);
			break;
		case 2:
			paintSpriteRegion(g, x - 29 - 3, y + 7, 29, 49, 2, imgDialog[1]);
			break;
		case 3:
			paintSpriteRegion(g, x - 35, y + 7, 29, 39, 3, imgDialog[1]);
			break;
		default:
			break;
		}
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		int start = 0;
		int count = 0;
		dialogLines = 0;
		for (int i = 0; i < text.length(); i++) {
			if (count == charsPerLine) {
				dialogLines++;
				start = i;
				count = 0;
			}
			rows[dialogLines] = text.substring(start, i + 1);
			count++;
		}
		// Only rows dialogRow to dialogRow + lines - 1 are drawn, which is how advanceDialog
		// scrolls.
		for (int i = 0; i < lines; i++) {
			if (rows[dialogRow + i] != null) {
				g.drawString(rows[dialogRow + i], x, y + i * lineHeight, 20);
			}
		}
	}

	/**
	 * The bar grows 2 pixels per frame, or 5 during fastLoad, and once it reaches 274 this paint
	 * sets introProgress or loadProgress, which the update side is waiting for. From 0 that takes
	 * 137 or 55 growing frames. The runner animation follows the bar's end.
	 */
	void paintLoading(Graphics g) {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		if (!hideLoading) {
			g.setColor(527368);
			g.fillRect(0, 0, SCREEN_W, SCREEN_H);
			g.setColor(16777215);
		}
		if (loadBarX >= 274) {
			loadBarX = 274;
			if (menuState == SCENE_INTRO) {
				introProgress = 64;
			} else {
				loadProgress = 10;
			}
		} else if (!GameEngine.fastLoad) {
			loadBarX += 2;
		} else {
			loadBarX += 5;
		}
		if (hideLoading) {
			return;
		}
		g.drawLine(0, 160, loadBarX, 160);
		if (cursorFrame < GameEngine.animSequences[4][19].length - 1) {
			cursorFrame++;
		} else {
			cursorFrame = 0;
		}
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		byte frame = GameEngine.animSequences[4][19][cursorFrame];
		short[] parts = GameEngine.animFrames[4][frame];
		for (int i = 0; i < parts.length / 4; i++) {
			GameEngine.drawModule(g, GameEngine.animModules[4][Math.abs(parts[i * 4 + 1]) - 1],
					loadBarX + parts[i * 4 + 2], 173 + parts[i * 4 + 3] + menuCursor * 18, 1, imgSprites[19]);
		}
	}

	/**
	 * Help pages show helpTexts 0 to 16, 17 to 33 and 34 to the end for selectCount 0, 1 and 2, 18
	 * pixels apart; the about screen shows every aboutTexts line.
	 */
	void paintInfoScreen(Graphics g, int type) {
		if (guardG != Guard.KEYS[6]) {
			return;
		}
		g.setFont(font);
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		switch (type) {
		case 0:
			g.setColor(9219839);
			switch (selectCount) {
			case 0:
				for (int i = 0; i < 17; i++) {
					g.drawString(GameEngine.helpTexts[i], getWidth() / 2 + 1, 12 + i * 18 + 1, 17);
				}
				break;
			case 1:
				for (int i = 17; i < 34; i++) {
					g.drawString(GameEngine.helpTexts[i], getWidth() / 2 + 1, 12 + (i - 17) * 18 + 1, 17);
				}
				break;
			case 2:
				for (int i = 34; i < GameEngine.helpTexts.length; i++) {
					g.drawString(GameEngine.helpTexts[i], getWidth() / 2 + 1, 12 + (i - 34) * 18 + 1, 17);
				}
				break;
			default:
				break;
			}
			break;
		case 1:
			g.setColor(9219839);
			switch (selectCount) {
			case 0:
				for (int i = 0; i < GameEngine.aboutTexts.length; i++) {
					g.drawString(GameEngine.aboutTexts[i], getWidth() / 2 + 1, 15 + i * 18 + 1, 17);
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			g.setColor(16776960);
			g.drawString(GameEngine.uiTexts[34], 120 - font.stringWidth(GameEngine.uiTexts[34]) / 2, 40, 20);
			break;
		case 3:
			paintLines(g, GameEngine.storyTexts, getWidth() / 2, textY, 17);
			break;
		default:
			break;
		}
		g.drawString("\u9009\u62e9", 205, 300, 20);
		g.drawString("\u8fd4\u56de", 2, 300, 20);
	}

	/**
	 * Lines are 1.5 font heights apart, rounded down by integer division.
	 */
	void paintLines(Graphics g, String[] list, int x, int y, int anchor) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		for (int i = 0; i < list.length; i++) {
			g.drawString(list[i], x, y + i * (font.getHeight() + font.getHeight() / 2), anchor);
		}
	}

	/**
	 * Shows the first logo image for frames 0 to 20 and the second afterwards.
	 */
	void paintLogo(Graphics g) {
		if (guardA != Guard.KEYS[0]) {
			return;
		}
		g.setColor(16777215);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		if (frameTimer <= 20) {
			g.drawImage(imgLogo[0], getWidth() / 2, getHeight() / 2 - 35, 17);
		} else {
			g.drawImage(imgLogo[1], getWidth() / 2, getHeight() / 2 - 60, 17);
		}
	}

	/**
	 * The curtain is drawn last, and handleKeyAction ignores keys here until it has fully opened.
	 */
	void paintSoundPrompt(Graphics g) {
		if (guardA != Guard.KEYS[0]) {
			return;
		}
		g.setFont(font);
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		paintOutlined(g, GameEngine.uiTexts[17], getWidth() / 2, getHeight() / 2 - 30, 17, 10270463, 2713071);
		paintOutlined(g, GameEngine.uiTexts[19], 10, 290, 20, 10270463, 2713071);
		paintOutlined(g, GameEngine.uiTexts[18], 210, 290, 20, 10270463, 2713071);
		paintCurtain(g);
	}

	// 描边文字
	static void paintOutlined(Graphics g, String text, int x, int y, int anchor, int shadowColor, int textColor) {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		try {
			g.setFont(font);
			// 边框
			g.setColor(0);
			g.drawString(text, x + 1, y + 1, anchor);
			g.drawString(text, x + 2, y + 1, anchor);
			g.drawString(text, x + 1, y + 2, anchor);
			for (int i = 1; i < 4; i++) {
				g.drawString(text, x + DIRS[i] + 1, y + DIRS[i + 1] + 1, anchor);
			}
			// 阴影
			for (int i = 0; i < DIRS.length / 2; i++) {
				g.setColor(shadowColor);
				g.drawString(text, x + DIRS[i * 2], y + DIRS[i * 2 + 1], anchor);
			}
			// 主文字颜色
			g.setColor(textColor);
			g.drawString(text, x, y, anchor);
			return;
		} catch (Exception e) {
			System.out.println("draw Art_word err" + e);
		}
	}

	// 画地图，只重画镜头移动后露出的部分
	void paintMap(Graphics g) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		if (redrawMap) {
			int x = camX / 16 < 0 ? 0 : camX / 16;
			int y = camY / 16 < 0 ? 0 : camY / 16;
			int toX = (camX + SCREEN_W) / 16 + 1 > levelW ? levelW : (camX + SCREEN_W) / 16 + 1;
			int toY = (camY + SCREEN_H) / 16 + 1 > levelH ? levelH : (camY + SCREEN_H) / 16 + 1;
			paintTiles(sceneGraphics, x, y, toX, toY);
			redrawMap = false;
		} else {
			updateCameraRange();
			if (prevCamX != camX || prevCamY != camY) {
				int shiftTileX = 0;
				int shiftTileY = 0;
				if (camX > prevCamX) {
					shiftTileX = prevCamX - camX;
				} else if (camX < prevCamX) {
					shiftTileX = prevCamX - camX;
				}
				if (camY > prevCamY) {
					shiftTileY = prevCamY - camY;
				} else if (camY < prevCamY) {
					shiftTileY = prevCamY - camY;
				}
				backGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
				backGraphics.drawImage(sceneBuffer, shiftTileX, shiftTileY, 20);
				if (camX > prevCamX) {
					paintTiles(backGraphics, (prevCamX + SCREEN_W) / 16, cameraMinY, cameraMaxX, cameraMaxY);
				} else if (camX < prevCamX) {
					paintTiles(backGraphics, cameraMinX, cameraMinY, prevCamX / 16 + 1, cameraMaxY);
				}
				if (camY > prevCamY) {
					paintTiles(backGraphics, cameraMinX, (prevCamY + SCREEN_H) / 16, cameraMaxX, cameraMaxY);
				} else if (camY < prevCamY) {
					paintTiles(backGraphics, cameraMinX, cameraMinY, cameraMaxX, prevCamY / 16 + 1);
				}
				sceneGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
				sceneGraphics.drawImage(backBuffer, 0, 0, 20);
			}
		}
		g.drawImage(sceneBuffer, 0, 0, 20);
		// Recording the painted camera here is what lets the next frame compute the shift.
		prevCamX = camX;
		prevCamY = camY;
	}

	/**
	 * Gates are drawn when on screen whether active or not.
	 */
	void paintGates(Graphics g) {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		if (gatesArr != null) {
			for (int i = 0; i < gatesArr.length; i++) {
				if (rectsOverlap(gatesArr[i].getRect(), screenRect())) {
					gatesArr[i].draw(g);
				}
			}
		}
	}

	/**
	 * Culls every actor, player included, with bounds(true).
	 */
	void paintActors(Graphics g) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		for (int i = 0; i < actorList.length; i++) {
			if (rectsOverlap(actorList[i].bounds(true), screenRect())) {
				actorList[i].draw(g);
			}
		}
	}

	int[] tileRect(int x, int y) {
		if (guardG != Guard.KEYS[6]) {
			return null;
		}
		cellRect[0] = x;
		cellRect[1] = y;
		cellRect[2] = 16;
		cellRect[3] = 16;
		return cellRect;
	}

	// 绘制转场过渡
	private void paintFade(Graphics g) {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		if (gameState == 8 || gameState == 9) {
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			g.setColor(0);
			g.fillRect(0, 0, SCREEN_W, fadeHeight);
			g.fillRect(0, SCREEN_H - fadeHeight, SCREEN_W, fadeHeight);
			if (fadingOut) {
				if (fadeHeight == 0) {
					endTransition((byte) 2);
					return;
				}
				fadeHeight -= 8;
			}
			if (fadeHeight == 32) {
				return;
			}
			if (!fadingOut) {
				fadeHeight += 4;
			}
		}
	}

	// 画镜头黑边
	private void paintLetterbox(Graphics g) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		if (gameState == 4 || gameState == 5) {
			if (player.currentAction == 23) {
				if (player.frameData[0] == 104 || player.frameData[0] == 105) {
					g.setClip(0, 0, SCREEN_W, SCREEN_H);
					g.setColor(0);
					g.fillRect(0, 0, SCREEN_W, letterbox);
					g.fillRect(0, SCREEN_H - letterbox, SCREEN_W, letterbox);
					if (fadingOut) {
						if (letterbox == 0) {
							letterbox = 0;
							return;
						}
						letterbox -= 8;
					}
					if (letterbox == 152) {
						letterbox = 152;
						if (currentLevel == 1) {
							player.teleport(112, 848);
						} else if (currentLevel == 11) {
							player.setOrientation((byte) 0, (byte) 1);
							player.teleport(160, 288);
						} else if (currentLevel == 3) {
							player.setOrientation((byte) 0, (byte) 1);
							player.teleport(80, 288);
						} else if (currentLevel == 6) {
							player.setOrientation((byte) 0, (byte) 1);
							player.teleport(560, 272);
						} else {
							player.setOrientation((byte) 0, (byte) 1);
							player.teleport(1056, 256);
						}
						return;
					}
					if (!fadingOut) {
						letterbox += 8;
					}
				}
			} else {
				g.setClip(0, 0, SCREEN_W, SCREEN_H);
				g.setColor(0);
				g.fillRect(0, 0, SCREEN_W, letterbox);
				g.fillRect(0, SCREEN_H - letterbox, SCREEN_W, letterbox);
				if (fadingOut) {
					if (letterbox == 0) {
						endTransition((byte) 2);
						return;
					}
					letterbox -= 10;
				}
				if (letterbox == 30) {
					return;
				}
				if (!fadingOut) {
					letterbox += 6;
				}
			}
		}
	}

	void paintHud(Graphics g) {
		if (guardG != Guard.KEYS[6]) {
			return;
		}
		if (player.hp >= 0) {
		}
	}

	/**
	 * The hp bar is 71 pixels at full health: 50 of 100 draws 35 pixels and 1 of 100 rounds to 0
	 * and draws none. The mp bar is 38 pixels at status[9] == status[10] and is skipped if wider
	 * than its image. status[5] is drawn next to the scroll icon and status[0] / status[3] at the
	 * top right.
	 */
	void paintStatusBar(Graphics g) {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		if (gameState != 1) {
			g.setFont(font);
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			// 生命和魔法条
			int hp = player.hp * 71 / player.maxHp;
			int mp = Player.status[9] * 38 / Player.status[10];
			g.drawImage(imgHud[0], 0, 0, 20);
			g.drawImage(imgHud[2], 2, 310, 20);
			if (hp > 0) {
				paintSpriteRegion(g, 30, 3, hp, imgHud[1].getHeight(), 0, imgHud[1]);
			}
			if (mp > 0 && mp <= imgHud[3].getWidth()) {
				paintSpriteRegion(g, 32, 15, mp, imgHud[3].getHeight(), 0, imgHud[3]);
			}
			// 使用的卷轴
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			g.setColor(16711597);
			g.drawImage(imgSprites[12], 2, 302, 20);
			g.drawString("X", 18, 300, 20);
			g.drawString(String.valueOf(Player.status[5]), 30, 300, 20);
			// 击败敌人数
			g.drawImage(imgSprites[8], 180, 4, 20);
			g.setColor(16711597);
			g.drawString(String.valueOf(Player.status[0]), 197, 2, 20);
			g.drawString(String.valueOf(Player.status[3]), 220, 2, 20);
			g.setColor(16711597);
			g.drawString("/", 214, 1, 20);
			g.setColor(255, 0, 0);
			g.drawString("\u4fe1\u606f", getWidth() / 2 - 20, 300, 17);
			g.drawString("\u9b54\u6cd5", getWidth() / 2 + 40, 300, 17);
			g.drawString("\u83dc\u5355", 210, 300, 20);
		}
	}

	/**
	 * Draws only when the whole range lies inside the level, filling the background first. Plain
	 * ids draw one image; composite ids draw levelTable layers 1 and 2 of row 127 - |id|. toX and
	 * toY are exclusive.
	 */
	void paintTiles(Graphics g, int fromX, int fromY, int toX, int toY) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		if (fromX >= 0 && toX <= levelW && fromY >= 0 && toY <= levelH) {
			// 背景色
			g.setColor(8, 0, 41);
			g.fillRect(fromX * 16 - camX, fromY * 16 - camY, (toX - fromX) * 16, (toY - fromY) * 16);
			for (int y = fromY; y < toY; y++) {
				int drawY = y * 16 - camY;
				for (int x = fromX; x < toX; x++) {
					int drawX = x * 16 - camX;
					byte cell = mapData[y * levelW + x];
					int tileID = cell >= 0 ? tileFlags[(cell - 1) * 2] : -tileFlags[(absIndex(cell) - 1) * 2];
					if ((absIndex(tileID) < tileIndex.length) & (tileID != 0)) {
						paintTile(g, tileID, drawX, drawY);
					} else if (tileID <= -tileIndex.length) {
						int row = 127 - absIndex(tileID);
						paintTile(g, levelTable[row][1], drawX, drawY);
						paintTile(g, levelTable[row][2], drawX, drawY);
					}
				}
			}
		}
	}

	/**
	 * A negative id draws the same 16 by 16 image with transform 2, which MIDP defines as
	 * Sprite.TRANS_MIRROR.
	 */
	void paintTile(Graphics g, int tileID, int drawX, int drawY) {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		if (tileID > 0) {
			g.drawImage(imagesList[tileIndex[tileID] - 1], drawX, drawY, 20);
		} else {
			g.drawRegion(imagesList[tileIndex[-tileID] - 1], 0, 0, 16, 16, 2, drawX, drawY, 20);
		}
	}

	/**
	 * Pixel to tile column, with negatives moved one further down: -5 gives -1, -20 gives -2 and
	 * 20 gives 1.
	 */
	int tileCellX(int px) {
		if (guardC != Guard.KEYS[2]) {
			return 0;
		}
		return px < 0 ? px / 16 - 1 : px / 16;
	}

	int tileCellY(int py) {
		if (guardA != Guard.KEYS[0]) {
			return 0;
		}
		return py < 0 ? py / 16 - 1 : py / 16;
	}

	int absIndex(int tileIdx) {
		if (guardE != Guard.KEYS[4]) {
			return 0;
		}
		return Math.abs(tileIdx);
	}

	/**
	 * Covers partial tiles by rounding the far edge up: camX 100 gives columns 6 to 22, since 340
	 * / 16 is 21 with remainder 4.
	 */
	void updateCameraRange() {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		cameraMinX = camX / 16;
		if (cameraMinX < 0) {
			cameraMinX = 0;
		}
		cameraMinY = camY / 16;
		if (cameraMinY < 0) {
			cameraMinY = 0;
		}
		cameraMaxX = (camX + SCREEN_W) / 16;
		if ((camX + SCREEN_W) % 16 != 0) {
			cameraMaxX++;
		}
		if (cameraMaxX > levelW) {
			cameraMaxX = levelW;
		}
		cameraMaxY = (camY + SCREEN_H) / 16;
		if ((camY + SCREEN_H) % 16 != 0) {
			cameraMaxY++;
		}
		if (cameraMaxY > levelH) {
			cameraMaxY = levelH;
		}
	}

	// 获取图块属性
	int tileAt(int x, int y) {
		if (guardA != Guard.KEYS[0]) {
			return 0;
		}
		if (x >= 0 && x < levelW && y >= 0 && y < levelH) {
			byte cell = mapData[y * levelW + x];
			return tileFlags[(absIndex(cell) - 1) * 2 + 1];
		}
		return 0;
	}

	// 玩家攻击时与敌人碰撞进行伤害计算
	boolean attackEnemies(int[] rect) {
		if (guardB != Guard.KEYS[1]) {
			return false;
		}
		try {
			hitAny = false;
			for (int i = 0; i < actorList.length - 1; i++) {
				if (actorList[i].alive && actorList[i].type != 11 && actorList[i].type != 14
						&& Entity.overlaps(actorList[i].bounds(true), rect)) {
					hitAny = true;
					player.hitFrame = player.frame;
					player.attacking = true;
					if (actorList[i].hitType == 2) {
						player.hitLanded = true;
						actorList[i].setAction((byte) 10);
						actorList[i].setAction(Enemy.STAGGER);
					} else if (actorList[i].hitType == 1) {
						actorList[i].setAction(Enemy.KNOCKED);
						player.hitLanded = true;
						((Enemy) actorList[i]).knockedBack = 1;
					}
					((Enemy) actorList[i]).takeDamage(player.damageFor(player.weaponType), 1, player.weaponType);
				}
			}
			return hitAny;
		} catch (Exception ex) {
			System.out.println("attack enemy error  = " + ex);
			return false;
		}
	}

	// 敌人攻击时与玩家碰撞进行伤害计算
	void attackRect(int[] atkRange, int dmg) {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		if (Entity.overlaps(player.bounds(true), atkRange)) {
			player.hurt(dmg);
		}
	}

	/**
	 * changeScene resets the loading bar before assets are requested; checkLoading reads
	 * loadTarget when the bar fills.
	 */
	void startLoading(byte target) {
		if (guardG != Guard.KEYS[6]) {
			return;
		}
		changeScene(SCENE_LOADING, 0);
		engine.loadLevelAssets(target);
		loadTarget = target;
	}

	/**
	 * Same as startLoading but on the intro screen, which updateIntro finishes.
	 */
	void startIntro(byte target) {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		changeScene(SCENE_INTRO, 0);
		engine.loadLevelAssets(target);
		loadTarget = target;
	}

	/**
	 * Clears shake, queued action and dialog state before a level change so nothing carries into
	 * the new level.
	 */
	void resetLevelState() {
		if (guardG != Guard.KEYS[6]) {
			return;
		}
		player.controllable = true;
		shakeXTicks = 0;
		shakeYTicks = 0;
		targetIndex = -1;
		player.queuedAction = -1;
		dialogVisible = false;
		dialogRow = 0;
		typedChars = 0;
		dialogLines = 0;
	}

	/**
	 * Acts on the first zone that overlaps. On levels 0, 8, 13, 15, 18 and 20 a zone sets a quest
	 * flag (level 8 only after two discs); on other levels it sets nextLevel and spawnPoint from
	 * zone entries 4 and 5, which checkLevelChange picks up.
	 */
	void checkEvents(int[] rect) {
		if (guardA != Guard.KEYS[0]) {
			return;
		}
		if (GameEngine.eventZones != null) {
			for (int i = 0; i < GameEngine.eventZones.length; i++) {
				int[] zone = new int[4];
				for (int j = 0; j < 4; j++) {
					zone[j] = GameEngine.eventZones[i][j];
				}
				if (Entity.overlaps(rect, zone)) {
					if (currentLevel == 0) {
						GameEngine.questFlags[0] = 1;
					} else if (currentLevel == 8) {
						if (GameEngine.questFlags[2] >= 2) {
							GameEngine.questFlags[3] = 1;
						}
					} else if (currentLevel == 15) {
						GameEngine.questFlags[4] = 1;
					} else if (currentLevel == 18) {
						GameEngine.questFlags[5] = 1;
					} else if (currentLevel == 13) {
						GameEngine.questFlags[9] = 1;
					} else if (currentLevel == 20) {
						GameEngine.questFlags[10] = 1;
					} else {
						nextLevel = (byte) GameEngine.eventZones[i][4];
						spawnPoint = (byte) GameEngine.eventZones[i][5];
					}
					return;
				}
			}
		}
	}

	boolean rectsAnyOverlap(int[] rectA, int[] rectB) {
		if (guardD != Guard.KEYS[3]) {
			return false;
		}
		if (Entity.overlaps(rectA, rectB)) {
			return true;
		}
		return false;
	}

	/**
	 * exitZones column 0 stores the level plus one, so level 3 matches rows holding 4. Returns a
	 * new rect of the first match, records its row in exitIndex, or returns null.
	 */
	int[] findExit() {
		if (guardD != Guard.KEYS[3]) {
			return null;
		}
		int[] rect = new int[4];
		for (int i = 0; i < GameEngine.exitZones.length; i++) {
			if (GameEngine.exitZones[i][0] == currentLevel + 1) {
				rect[0] = GameEngine.exitZones[i][1];
				rect[1] = GameEngine.exitZones[i][2];
				rect[2] = GameEngine.exitZones[i][3];
				rect[3] = GameEngine.exitZones[i][4];
				exitIndex = i;
				return rect;
			}
		}
		return null;
	}

	/**
	 * Fade bars start at 80 with fadingOut set, so paintFade shrinks them and then returns to
	 * play.
	 */
	void setSceneState(byte state) {
		if (guardF != Guard.KEYS[5]) {
			return;
		}
		this.gameState = state;
		fadingOut = true;
		fadeHeight = 80;
	}

	/**
	 * Tests every door in group A, active or not.
	 */
	boolean hitDoors(int[] rect) {
		if (guardE != Guard.KEYS[4]) {
			return false;
		}
		if (doorsA != null) {
			for (int i = 0; i < doorsA.length; i++) {
				if (Entity.overlaps(rect, doorsA[i].getRect())) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Each row for the current level is copied into hintRect before testing, so after a hit
	 * hintRect holds that row and paintHint reads its text index.
	 */
	boolean hitHints(int[] rect) {
		if (guardF != Guard.KEYS[5]) {
			return false;
		}
		for (int i = 0; i < hintAreas.length; i++) {
			if (currentLevel == hintAreas[i][5]) {
				hintRect[0] = hintAreas[i][0];
				hintRect[1] = hintAreas[i][1];
				hintRect[2] = hintAreas[i][2];
				hintRect[3] = hintAreas[i][3];
				hintRect[4] = hintAreas[i][4];
				if (Entity.overlaps(rect, hintRect)) {
					return true;
				}
			}
		}
		return false;
	}

	// 进入提示区域时显示提示
	public void paintHint(Graphics g) {
		if (guardH != Guard.KEYS[7]) {
			return;
		}
		if (showHint) {
			hintTick++;
			if (hintTick == 0 && hintTick % 2 == 0) {
				hintCount++;
			}
			if (hintActive) {
				if (hintCount <= 10) {
					g.setClip(0, 0, SCREEN_W, SCREEN_H);
					g.setColor(8385559);
					if (GameEngine.questFlags[3] != 1) {
						g.drawImage(imgMarks[0], getWidth() / 2, hintRect[1] - camY, 17);
						g.drawString(GameEngine.hintTexts[hintRect[4]], getWidth() / 2, hintRect[1] - camY + 2, 17);
					}
				} else {
					hintTick = 0;
					hintActive = false;
				}
			}
			showHint = false;
		}
	}

	/**
	 * Returns the first active entry overlapping rect, or null.
	 */
	Entity findEntityAt(int[] rect, Entity[] list) {
		if (guardD != Guard.KEYS[3]) {
			return null;
		}
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].active && Entity.overlaps(rect, list[i].getRect())) {
					return list[i];
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Returns the first active mover in group A whose rect overlaps, using Entity.overlapsRect.
	 */
	Mover findMover(int[] rect) {
		if (guardG != Guard.KEYS[6]) {
			return null;
		}
		if (moversA != null) {
			for (int i = 0; i < moversA.length; i++) {
				if (moversA[i] != null) {
					int[] r = moversA[i].getRect();
					if (r != null && moversA[i].active && Entity.overlapsRect(r[0], r[1], r[2], r[3], rect)) {
						return moversA[i];
					}
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Returns the first sprite overlapping rect but not exclude; spritesArr must not be null.
	 */
	Sprite findSprite(int[] rect, int[] exclude) {
		if (guardE != Guard.KEYS[4]) {
			return null;
		}
		for (int i = 0; i < spritesArr.length; i++) {
			if (Entity.overlaps(spritesArr[i].getRect(), rect) && !Entity.overlaps(spritesArr[i].getRect(), exclude)) {
				return spritesArr[i];
			}
		}
		return null;
	}

	// 设置关卡标志
	void setFlag(int index, int data) {
		if (guardD != Guard.KEYS[3]) {
			return;
		}
		GameEngine.levelFlags[index] = (byte) data;
	}

	// 有无道具
	boolean hasItem(int item) {
		if (guardB != Guard.KEYS[1]) {
			return false;
		}
		for (int i = 0; i < GameEngine.inventory.length; i++) {
			if (GameEngine.inventory[i] == item) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches npcG (the npcC array), which must not be null, for the first member overlapping
	 * rect but not exclude.
	 */
	NpcState findNpc(int[] rect, int[] exclude) {
		if (guardD != Guard.KEYS[3]) {
			return null;
		}
		for (int i = 0; i < npcG.length; i++) {
			if (Entity.overlaps(npcG[i].getRect(), rect) && !Entity.overlaps(npcG[i].getRect(), exclude)) {
				return npcG[i];
			}
		}
		return null;
	}

	// 画特效
	void spawnEffect(int x, int y, byte kind) {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		if (kind != -1) {
			Effect effect = (Effect) findFree(effectsArr);
			if (effect != null) {
				effect.start(x, y, kind);
			}
		}
	}

	/**
	 * Group 0 flips a door switch, group 1 a mover's enabled flag, and group 2 a moversB state,
	 * where any value other than 0 becomes 0.
	 */
	void toggleState(int group, int index) {
		if (guardA != Guard.KEYS[0]) {
			return;
		}
		switch (group) {
		case 0:
			doorsA[index].switched = !doorsA[index].switched;
			break;
		case 1:
			moversA[index].enabled = !moversA[index].enabled;
			break;
		case 2: {
			Mover mover = moversB[index];
			mover.state = mover.state == 0 ? (byte) 1 : (byte) 0;
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Mirrors the lead across the screen: 130 becomes 110, and updateCamera then grows it back.
	 */
	void flipCamera() {
		if (guardC != Guard.KEYS[2]) {
			return;
		}
		cameraLead = (short) (SCREEN_W - cameraLead);
	}

	/**
	 * Refills the player and queues a level's opening cutscene action. On level 3 a completed
	 * challenge 11 lowers attributes[2] by its reward and marks it done; level 7 opens challenge
	 * 11 and applies challenge 10 when progress is at or below its goal.
	 */
	void prepareLevel() {
		if (guardB != Guard.KEYS[1]) {
			return;
		}
		player.hp = player.maxHp;
		stageFresh = true;
		switch (currentLevel) {
		case 3:
			bossFlag = true;
			pendingAction = 23;
			if (GameEngine.challengeProgress[11] == GameEngine.challengeGoals[11][0]) {
				player.attributes[2] -= GameEngine.challengeGoals[11][1];
				GameEngine.challengeProgress[11] = 0;
				player.challengeMarks[difficulty][11] = 0;
			}
			break;
		case 7:
			pendingAction = 41;
			challengeLocks[difficulty][11] = 0;
			if (GameEngine.challengeProgress[10] <= GameEngine.challengeGoals[10][0]) {
				player.attributes[0] -= GameEngine.challengeGoals[10][1];
				GameEngine.challengeProgress[10] = 0;
				player.challengeMarks[difficulty][10] = 0;
			}
			break;
		case 11:
			pendingAction = 23;
			break;
		case 16:
			pendingAction = 12;
			break;
		case 20:
			pendingAction = 11;
			break;
		default:
			break;
		}
		for (int i = 0; i < enemyShots.length; i++) {
			enemyShots[i].active = false;
		}
	}

	/**
	 * Each pass takes at least 50 ms. serviceRepaints waits for paint to finish, so the next
	 * update does not run while a frame is still being drawn. When exit is set, the player is
	 * saved and the app destroyed.
	 */
	public void run() {
		if (guardG != Guard.KEYS[6]) {
			return;
		}
		while (!exit) {
			long endTime = System.currentTimeMillis() + 50L;
			if (repaintFlag || continuousUpdate) {
				handleKeyAction();
				updateFrame();
				repaint();
				serviceRepaints();
				repaintFlag = false;
			}
			Thread.yield();
			// Busy-waits out the rest of the 50 ms frame.
			while (endTime > System.currentTimeMillis()) {
			}
		}
		engine.savePlayer(player);
		Start.instance.destroyApp(true);
	}
}
