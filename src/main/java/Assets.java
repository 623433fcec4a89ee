/*
 * Drives the game's screens from one shared object: the level map with its camera, unlock walk and
 * ending pan, the rankings and per-level lists, the collection grid, the variant picker, a paper
 * background, a timed tutorial, and the play state. The play state hosts either a SlotGameScreen
 * board or a wheel followed by the game the wheel picks. Most screens follow the same pattern: a
 * load method called with rising step numbers builds arrays and sprites, a key handler mostly
 * records requests in fields, an update method advances in fixed frames from tick and returns a
 * code for the caller, and a paint method draws the result. One modal dialog can sit over any
 * screen; key handlers pass it input and mark it dirty, and the next update closes it. Lasting
 * progress lives in the AchievementTable rows held in settings, read by row and variant.
 */
import javax.microedition.lcdui.Graphics;

public final class Assets {
    
    /**
     * Font references copied from BrowserMenuScreen by setResources; hudFont is the same font as
     * menuFont, and setResources must run before any layout or paint method that measures text.
     */
    public static TextFont menuFont;
    private static TextFont hudFont;
    public static TextFont smallFont;
    public static TextFont largeFont;
    /**
     * Cached screen size; the layout methods read it again from Strings, so a size change is
     * picked up when a screen is laid out again.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Command id stored by handleKey for update to act on after its other deferred work; -1 means
     * none, and update only reacts to 9, which quits.
     */
    private int pendingKey = -1;
    /**
     * 0 while idle, 1 while a level is played (copied from pendingMode on the next update), 2 once
     * the map has been set up by loadStep.
     */
    private int mode;
    /**
     * Mode to switch to at the start of the next update; enterState and handleCommand set it, and
     * update copies it into mode, sets it back to -1 and refreshes the soft keys.
     */
    private int pendingMode;
    /**
     * The load methods here react to step numbers 0 to 9, which matches this count.
     */
    public static int loadSteps = 10;
    /**
     * This is passed to ResourceLoader.load by loadSprite. clearSprites sets it back to true.
     */
    public static boolean cacheSprites = true;
    /**
     * Milliseconds banked by tick; frameDelta is the fixed step (50 or 333) that tick hands to the
     * update code.
     */
    private int frameAccum;
    private int frameDelta;
    /**
     * The one modal dialog and its box; startDialog fills these, layoutDialog sizes them and
     * closeDialog clears them.
     */
    private Screen dialog;
    private int dialogX;
    private int dialogY;
    private int dialogW;
    private int dialogH;
    /**
     * Chooses which owner receives the dialog's closing key, which follow-up runs on the map and
     * which soft keys refreshUi shows.
     */
    private int dialogType;
    private int dialogArg;
    private String dialogText;
    /**
     * Set by layoutDialog; while false, paintDialogFrame draws no cursor icon.
     */
    private boolean iconsReady;
    private Sprite dialogIcon;
    /**
     * dialogDirty is set by key handlers when the dialog should go; the next update of the active
     * screen then closes it, so a key handler never disposes the dialog itself (except dialog type
     * 22 on the map).
     */
    public boolean dialogOpen;
    private boolean dialogDirty;
    /**
     * When set, paint clears the screen even under an open dialog; pause, setupStage and runStage
     * set it after their layout work.
     */
    private boolean forceRedraw;
    /**
     * Set by markDone; once true, the map lets a locked level be entered.
     */
    public static boolean doneFlag;
    /**
     * Makes the next update call refreshUi once.
     */
    public boolean needsRedraw;
    public BrowserMenuScreen gameData;
    private SoundPlayer soundPlayer;
    public static AchievementTable settings;
    /**
     * board is the SlotGameScreen of a board level (screenModes value 3); subScreen is the game
     * created after the wheel stops on the other levels.
     */
    private SlotGameScreen board = null;
    private GameScreen subScreen = null;
    /**
     * Per level: 3 marks a board level; levels 4, 8 and 12 hold other values and run the wheel and
     * a picked game instead.
     */
    public static final int[] screenModes = {3, 3, 3, 3, 0, 3, 3, 3, 2, 3, 3, 3, 1, 3, 3};
    /**
     * Board variant per level, -1 for the non-board levels; it also indexes
     * SlotGameScreen.starThresholds when the score percentage is built.
     */
    private static int[] boardVariants = {0, 0, 0, 0, -1, 1, 1, 1, -1, 1, 1, 2, -1, 2, 2};
    /**
     * Selected level 0 to 14; during the map walk (subState 8) it also takes negative values that
     * stand for path node levelIndex + 51.
     */
    public int levelIndex;
    /**
     * 0 or 1; selects the settings column, the sprite set and the texts, and is chosen on the
     * variant picker.
     */
    public int variant;
    /**
     * 0, 1 or 2, set by enterState; 0 counts play time and allows the map's intro, ending and
     * bonus sequences, 1 picks a grid tile per board, 2 resets the counters and skips level 0 and
     * the non-board levels.
     */
    public int startMode;
    public int extraCount;
    public int flagCount;
    public int pendingCount;
    public int unlockedCount;
    public int lastUnlock;
    public boolean unlockedAll;
    public int bonusScore;
    public int extraScore;
    /**
     * Outcome for the caller: update sets 1 when a board finishes, 3 when it asks to quit and 2
     * while it runs; loadStep starts it at 1 and the map's final dialog sets 0.
     */
    public int resultCode;
    // A finished level's score waiting to be sent, and whether a sending is still outstanding.
    public boolean hasCarry;
    public int carryAmount;
    public boolean waiting;
    // Two-player scores of player 1 and 2; reset with pendingCount.
    public int bestScoreA;
    public int bestScoreB;
    // The 20-cell tile of the question grid that a startMode 1 board picks from.
    public int row;
    public int col;
    public int selectedValue;
    /**
     * Total milliseconds passed to update, counted before the tick gate.
     */
    public static int tickCount;
    private static Sprite cursorSprite;
    private static int strVersion;
    /**
     * Sprite slots of whichever screen is loaded; each load method allocates its own array with
     * its own indexes, so the meaning of a slot depends on the screen.
     */
    private Sprite[] sprites;
    /**
     * Map node positions read from the map sprite's data, by node number; nodes 51 to 65 are
     * levels 0 to 14, 16 to 50 the path between them, and 66 and 67 two extra items drawn first.
     */
    private int[] posX;
    private int[] posY;
    /**
     * Per-screen layout values; each screen's load, update and paint methods agree on what each
     * index holds.
     */
    private int[] layout;
    /**
     * Asks the active screen's update to rebuild its soft keys.
     */
    private boolean layoutDirty;
    /**
     * Set by key handlers and turned into return codes by the update methods: exit gives 5, leave
     * gives 4 on the map and 8 on the variant picker and the per-level list.
     */
    private boolean exitRequested;
    private boolean leaveRequested;
    private Screen frame;
    /**
     * For each map node, the index into sprites it is drawn with; buildLevelTable and the walk
     * update it as levels open.
     */
    private int[] spriteMap;
    /**
     * Camera position and target in 10-bit fixed point; viewX and viewY are the whole-pixel
     * offsets added to node positions when painting.
     */
    private int camX;
    private int camY;
    private int targetX;
    private int targetY;
    private int viewX;
    private int viewY;
    /**
     * currentSlot is the level read from settings row 9 that the walk heads for; bonusSlot is the
     * level after slots 3, 6 and 9 (4, 8 or 12), animated with it while it unlocks.
     */
    private int currentSlot;
    private int bonusSlot;
    /**
     * Footer geometry set by layoutLevel: row height, total footer height, arrow positions,
     * padding, and the x positions and widths of the icon, name and percentage.
     */
    private int rowHeight;
    private int footerSpan;
    private int arrowLeftX;
    private int arrowRightX;
    private int pad;
    private int rowY;
    private int labelX;
    private int valueX;
    private int valueW;
    private int labelWidth;
    /**
     * Direction of the last level change; decides from which side the footer column slide snaps
     * into place.
     */
    private boolean movingLeft;
    /**
     * Horizontal offset of each level's footer column in 10-bit fixed point, kept one screen width
     * apart.
     */
    private int[] colOffsets;
    /**
     * String ids of the level names, one per level, for variant 0 and 1; setupStage reuses them.
     */
    public static final int[] levelNameIdsA = {589889, 589860, 589861, 589862, 655394, 589863, 589864, 589865, 655396, 589866, 589867, 589868, 655395, 589869, 589870};
    public static final int[] levelNameIdsB = {589889, 589871, 589872, 589873, 655394, 589874, 589875, 589876, 655396, 589877, 589878, 589879, 655395, 589880, 589881};
    /**
     * The same ids as levelNameIdsA and levelNameIdsB with the entries for levels 0, 4, 8 and 12
     * left out.
     */
    public static final int[] levelDescIdsA = {589860, 589861, 589862, 589863, 589864, 589865, 589866, 589867, 589868, 589869, 589870};
    public static final int[] levelDescIdsB = {589871, 589872, 589873, 589874, 589875, 589876, 589877, 589878, 589879, 589880, 589881};
    /**
     * Display strings built in loadStep step 1; levelScores stays null for the levels without a
     * board.
     */
    private String[] levelNames;
    private String[] levelScores;
    private String lockedText;
    /**
     * Per level, settings row 20 minus one, or -1 when the row holds 0 or less; picks the overlay
     * drawn on an open level and gates the ending.
     */
    private int[] unlockStates;
    /**
     * Map state: 0 to 2 intro pan, 3 intro dialog, 4 browsing, 5 to 7 ending pan and dialog, 8
     * walk along the path, 9 unlock animation.
     */
    private int subState;
    /**
     * Pan endpoints in world pixels for the intro and the ending; originX and originY are where
     * node 66 starts when the ending moves it.
     */
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int originX;
    private int originY;
    /**
     * Milliseconds left in the current map state; updateLevel counts it down and switches state
     * when it reaches 0.
     */
    private int stepTimer;
    /**
     * bonusDone and allPassed mirror settings row 7 being at least 1 and exactly 2; pendingMessage
     * makes the next updateLevel open the dialog that sets row 7 to 1.
     */
    private boolean bonusDone;
    private boolean pendingMessage;
    private boolean allPassed;
    /**
     * Rankings: string ids and scores sorted together in loadRankings, then turned into the
     * display strings.
     */
    private int[] scoreList;
    private int[] scoreValues;
    private String[] rankNames;
    private String[] rankScores;
    private String[] menuTexts;
    /**
     * One marquee state per rankings section title, in the six-int layout stepSpring uses.
     */
    private int[][] menuRows;
    /**
     * Rankings entries per box: 0 and 1, 2 and 3, and 4 and 5 go in the three titled boxes, and
     * from 6 on in the last one.
     */
    private static final int[] menuStartIdx = {0, 2, 4, 6};
    private static final int[] menuCounts = {2, 2, 2, 5};
    /**
     * Rankings scroll direction (-1, 0 or 1), offset in 10-bit fixed point (0 or below), and which
     * scroll arrows to draw.
     */
    private int scrollDir;
    private int scrollPos;
    private boolean canScrollUp;
    private boolean canScrollDown;
    /**
     * Award icon sprite ids, indexed by the pickerOrder values 0..10.
     */
    public static int[] unlockIcons = {1769523, 1769524, 1769525, 1769526, 1769527, 1769532, 1769528, 1769529, 1769545, 1769533, 1769546};
    /**
     * One row per variant; each value indexes unlockIcons.
     */
    public static final int[][] pickerOrder = {{9, 0, 7, 6, 3, 1, 2, 4, 5}, {8, 0, 7, 6, 3, 1, 2, 4, 10}};
    /**
     * Per collection page, the string id shown for each of the nine cells while it is still
     * locked.
     */
    private static final int[][] helpIconIds = {{524371, 524372, 524373, 524374, 524375, 589824, 589825, 589826, 589827}, {589828, 589829, 589830, 589831, 589832, 589833, 589834, 589835, 589836}};
    /**
     * First and second text shown for an unlocked collection cell, by cell index.
     */
    public static final int[] helpTextIdsA = new int[]{524362, 524363, 524364, 524365, 524366, 524367, 524368, 524369, 524370};
    private static final int[] helpTextIdsB = new int[]{589837, 589838, 589839, 589840, 589841, 589842, 589843, 589844, 589845};
    /**
     * Collection cursor: colIndex moves with up and down and picks the grid row, rowIndex moves
     * with left and right and picks the cell in that row.
     */
    private int colIndex;
    private int rowIndex;
    /**
     * Collection page slide and vertical scroll, current value and target, in 10-bit fixed point.
     */
    private int offsetX;
    private int offsetXTarget;
    private int offsetY;
    private int offsetYTarget;
    private String headerText;
    private String leftText;
    private String rightText;
    /**
     * Collection unlock flags of variant 0 and 1 from settings row 0; a value above 0 marks a cell
     * unlocked.
     */
    private int[] flagsA;
    private int[] flagsB;
    /**
     * Variant picker highlight position in 10-bit fixed point: a quarter of the width for variant
     * 1, three quarters for variant 0.
     */
    private int sliderX;
    private int sliderTarget;
    private String menuTitle;
    private String leftLabel;
    private String rightLabel;
    /**
     * Paper background sprites and their anchor positions, set in layoutPaper.
     */
    private Sprite[] rankSprites;
    private int[] spriteXs;
    private int[] spriteYs;
    /**
     * Ruled line spacing, first line y, left edge and width of the paper background.
     */
    public int gridStep;
    public int gridLeft;
    public int gridFirstY;
    public int gridWidth;
    /**
     * Per-level list texts: two sections, one per variant, each with a name and a value string per
     * level.
     */
    private String titleStr;
    private String[] sectionTitles;
    private String[][] leftTexts;
    private String[][] rightTexts;
    /**
     * Per-level list scroll arrows, held direction and offset, used as on the rankings screen.
     */
    private boolean scrollUp;
    private boolean scrollDown;
    private int dirInput;
    private int scrollOffset;
    /**
     * Settings row 20 of each variant; an entry of 0 or more makes that level's line visible.
     */
    private int[][] itemValues;
    /**
     * Set by setupStage; chooses whether the screen offers exit (command 5) or continue (command
     * 66670 or fire).
     */
    private boolean canExit;
    public static boolean tutorialSeen;
    /**
     * Tutorial intro: the sprite index, height in tenths of the screen and caption id for each of
     * the four crossings.
     */
    private static int[] spinFrames;
    private static int[] spinYs;
    private static int[] spinTextIds;
    /**
     * Tutorial timing: milliseconds left, sequence state (0 start, 1 waiting, 2 done) and the
     * index of the next dialog.
     */
    private int animTimer;
    private int animState;
    private int animIndex;
    private int bannerH;
    private int centerX;
    private int iconY;
    /**
     * Achievement ids; a position in this array is the index used by unlockLevel, the row 23 flags
     * and the name, description and score lookups.
     */
    public static final int[] levelIds = {22121, 22122, 22123, 22124, 22125};
    /**
     * Last achievement awarded and a flag telling the caller to show it; unlockLevel sets both
     * together.
     */
    public int unlockedLevel = -1;
    public static boolean unlockPending = false;
    /**
     * State of randomInt's generator; 0 means unseeded and is replaced by the clock on first use.
     */
    private static long rngState;
    /**
     * 64-entry tables read by loadWaveTables; readWaveSample and readCosSample mirror them into
     * full cycles.
     */
    private static short[] sinTable;
    public static short[] cosTable;
    private static short[] noiseTable;
    /**
     * Board slot per level for SlotGameScreen: 0 to 11 in level order, -1 where there is no board.
     */
    private static int[] slotIndices;
    /**
     * Per-character text effect state: characters, x and y offsets, and the directions used by the
     * bounce effect.
     */
    private char[] textChars;
    private int[] charOffX;
    private int[] charOffY;
    private TextFont textFont;
    private int textHeight;
    private int textWidth;
    /**
     * Effect timing: accumB collects delta times stepSize until it reaches 80, accumA keeps the
     * total; effectMode 0 is still, 1 bounce, 2 fall, 3 settle.
     */
    private int accumA;
    private int speedDivisor;
    private int accumB;
    private int stepSize;
    private int spanWidth;
    private int scrollLimit;
    private int effectMode;
    private int[] charFlags;
    /**
     * Shared marquee for the one scrolling label on the map or the variant picker; stepSpring
     * describes its slots.
     */
    static int[] springState;
    /**
     * One row of pixels reused by fillBand.
     */
    private static int[] rowBuffer;
    /**
     * Digit scratch for drawNumber; it holds at most 10 digits.
     */
    private static int[] digitBuffer;
    /**
     * Five values filled by initOffsets.
     */
    private static int[] offsetTable;

    static {
        spinFrames = new int[]{4, 5, 6, 7};
        spinYs = new int[]{6, 7, 5, 6};
        spinTextIds = new int[]{589849, 589850, 589851, 589852};
        slotIndices = new int[]{0, 1, 2, 3, -1, 4, 5, 6, -1, 7, 8, 9, -1, 10, 11};
        digitBuffer = new int[10];
        offsetTable = new int[5];
    }

    /**
     * Sets up the progress table with the row sizes the rest of the code indexes (15 for the
     * per-level rows 1 and 20, 5 flags in row 23, 3 in row 2, one value in the others), resets it,
     * reads the wave tables and makes this object GameScreen.canvas.
     */
    public Assets() {
        // -100 makes the first enterState register the soft-key commands, unless Strings reports
        // that same version.
        strVersion = -100;
        tutorialSeen = false;
        (settings = AchievementTable.getInstance()).initRow(1, 15);
        settings.initRow(2, 3);
        settings.initRow(3, 1);
        settings.initRow(4, 1);
        settings.initRow(5, 1);
        settings.initRow(6, 1);
        settings.initRow(7, 1);
        settings.initRow(8, 1);
        settings.initRow(9, 1);
        settings.initRow(10, 1);
        settings.initRow(11, 1);
        settings.initRow(12, 1);
        settings.initRow(13, 1);
        settings.initRow(14, 1);
        settings.initRow(15, 1);
        settings.initRow(16, 1);
        settings.initRow(17, 1);
        settings.initRow(18, 1);
        settings.initRow(19, 1);
        settings.initRow(20, 15);
        settings.initRow(21, 1);
        settings.initRow(22, 1);
        settings.initRow(23, 5);
        settings.reset();
        // The wave tables must be loaded before readWaveSample or readCosSample is called.
        loadWaveTables();
        this.screenWidth = Strings.getScreenWidth();
        this.screenHeight = Strings.getScreenHeight();
        this.variant = 0;
        this.dialogOpen = false;
        this.dialogDirty = false;
        // Lets the GameScreen code reach this object.
        GameScreen.canvas = this;
    }

    /**
     * Gates the update methods to fixed steps: time is banked in frameAccum and nothing happens
     * until 50 ms are banked; then one step of 50 ms, or 333 ms when this delta exceeds 333, is
     * taken off and stored in frameDelta. Example: deltas of 30 and 30 give -1, then 0 with
     * frameDelta 50 and 10 ms left; a single 400 ms delta gives a 333 ms step and leaves 67. Only
     * one step is taken per call, so any larger remainder carries into later calls.
     */
    private int tick(int delta) {
        this.frameAccum += delta;
        if (this.frameAccum < 50) {
            return -1;
        }
        int step;
        if (delta > 333) {
            step = 333;
        } else {
            step = 50;
        }
        this.frameAccum -= step;
        this.frameDelta = step;
        return 0;
    }

    /**
     * Advances the play state and returns what the caller should do: 1 to quit, 2 when the level
     * or picked game is finished, 6 when a board finishes in startMode 1, 7 when the board asks to
     * quit, 0 otherwise. Deferred work runs first in a fixed order: close a dismissed dialog,
     * apply a pending mode, refresh soft keys, then act on a stored command, so each takes effect
     * before the frame's game step.
     */
    public final int update(int delta) {
        if (this.dialogDirty) {
            closeDialog();
        }
        if (this.pendingMode != -1) {
            this.mode = this.pendingMode;
            this.pendingMode = -1;
            this.refreshUi();
        }
        if (this.needsRedraw) {
            refreshUi();
            this.needsRedraw = false;
        }
        if (this.pendingKey != -1) {
            int key = this.pendingKey;
            this.pendingKey = -1;
            if (key == 9) {
                Strings.beginQuit();
                Strings.endQuit();
                return 1;
            }
        }
        // Counted before the tick gate, so every millisecond passed in is added.
        tickCount += delta;
        // Play time per variant in settings row 11 is only counted while playing in startMode 0.
        if (this.mode == 1 && this.startMode == 0) {
            settings.getRow(11, this.variant)[0] += delta;
        }
        if (tick(delta) < 0) {
            return 0;
        }
        int dy = this.frameDelta;
        // An open dialog pauses the game: only the dialog advances.
        if (this.dialogOpen) {
            this.dialog.update(dy);
            return 0;
        }
        if (this.mode == 1) {
            // Board levels run the SlotGameScreen; the others spin the wheel first, then run the
            // game it picked.
            if (screenModes[this.levelIndex] == 3) {
                this.board.update(dy);
                if (this.board.finished) {
                    if (this.startMode == 1) {
                        return 6;
                    }
                    this.resultCode = 1;
                    return 2;
                }
                // The request is cleared here so update reports it once.
                if (this.board.quitRequested) {
                    this.resultCode = 3;
                    this.board.quitRequested = false;
                    return 7;
                }
                // resultCode 2 marks a board still in play when update returns 0.
                this.resultCode = 2;
            } else if (GameScreen.wheelDone == 0) {
                GameScreen.updateWheel(dy);
                if (GameScreen.wheelDone == 1) {
                    switch (GameScreen.pickedIcon) {
                        case 0:
                            this.subScreen = new CardMatchGame(GameScreen.pickedLevel);
                            break;
                        case 1:
                            this.subScreen = new ShopScreen(GameScreen.pickedLevel);
                            break;
                        default:
                            this.subScreen = new ShuffleGame(GameScreen.pickedLevel);
                            break;
                    }
                }
            } else {
                this.subScreen.update(dy);
                if (this.subScreen.finished) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Clears the screen unless a dialog is open (then the dialog is drawn over the last frame), or
     * when forceRedraw is set; draws the active game, chosen the same way as in update, and the
     * dialog on top. For a board level the board must exist, so handleCommand(0) has to come
     * first.
     */
    public final void paint(Graphics graphics) {
        if (this.forceRedraw || !this.dialogOpen) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
        if (screenModes[this.levelIndex] == 3) {
            this.board.paint(graphics);
        } else if (GameScreen.wheelDone == 0) {
            GameScreen.drawWheel(graphics);
        } else if (this.subScreen != null) {
            this.subScreen.paint(graphics);
        }
        if (this.dialogOpen) {
            paintDialogFrame(graphics, this.dialogX, this.dialogY);
        }
    }

    /**
     * Builds and shows the modal dialog: a Screen with one text item, styled and laid out for the
     * current screen, plus an optional icon drawn at its lower right. The cursor icon for the
     * upper left is loaded only when the static is null, picked by variant. refreshUi runs before
     * show so the dialog's soft keys are set, and dialogDirty is cleared so a close requested
     * earlier does not remove the new dialog.
     */
    public final void startDialog(int type, int arg, String text, Sprite icon) {
        this.dialogArg = arg;
        this.dialogText = text;
        this.dialogType = type;
        this.dialogArg = 1;
        this.dialog = new Screen();
        this.dialog.setItemState(1, 1, 3);
        this.dialogIcon = icon;
        this.dialog.setStyle(2);
        this.dialog.setItemText(0, 1, text, (Sprite) null, 0);
        layoutDialog();
        if (cursorSprite == null) {
            cursorSprite = loadSprite(this.variant == 0 ? 1769522 : 1769535);
        }
        refreshUi();
        this.dialog.show();
        this.dialogOpen = true;
        this.dialogDirty = false;
    }

    /**
     * Sizes the dialog at 90% of the width and 70% of the height (60% for type 14), centres it
     * horizontally and in the space above the soft keys, then keeps it on screen: y is clamped to
     * 0 and, when the bottom would pass 2 pixels above the soft keys, the height is cut to that
     * space and y recomputed. Example: 240 by 320 with 20-pixel soft keys gives 216 by 224 at x
     * 12, y 38, bottom 262, which fits.
     */
    private void layoutDialog() {
        this.iconsReady = false;
        this.dialogW = this.screenWidth * 9 / 10;
        this.dialogH = this.screenHeight * 7 / 10;
        if (this.dialogType == 14) {
            this.dialogH = this.screenHeight * 6 / 10;
        }
        // The shift binds after the subtraction, so these halve the free width and height.
        this.dialogX = this.screenWidth - this.dialogW >> 1;
        this.dialogY = this.screenHeight - this.dialogH - Strings.getSoftKeyHeight() >> 1;
        this.iconsReady = true;
        this.dialogY = Math.max(this.dialogY, 0);
        if (this.dialogY + this.dialogH > this.screenHeight - Strings.getSoftKeyHeight() - 2) {
            this.dialogH = Math.min(this.screenHeight - Strings.getSoftKeyHeight() - 2, this.dialogH);
            this.dialogY = this.screenHeight - this.dialogH - Strings.getSoftKeyHeight() >> 1;
        }
        Screen dialogRef = this.dialog;
        int w1 = this.dialogW;
        int h1 = this.dialogH;
        int w2 = w1;
        // The dialog lays out its content for the final size.
        dialogRef.layout(w1, h1, false);
    }

    /**
     * Disposes the dialog and releases its icon only when one is open, so it can be called on any
     * frame; needsRedraw makes update refresh the soft keys afterwards.
     */
    private void closeDialog() {
        if (this.dialogOpen) {
            this.dialogOpen = false;
            this.dialog.dispose();
            this.dialog = null;
            if (this.dialogIcon != null) {
                this.dialogIcon.release();
                this.dialogIcon = null;
            }
            this.needsRedraw = true;
            this.dialogDirty = false;
        }
    }

    /**
     * Draws the dialog box and its icons. With a cursor icon, the box grows by half the icon
     * height, the content moves down by that half, and the icon sits in its own framed box
     * straddling the top edge near the left, padded by a quarter of its width. A second icon (the
     * player sprite for type 14, replaced by the icon given to startDialog) is framed across the
     * bottom edge near the right corner. Example: a 40 by 40 cursor has padding 10 and a 60 by 60
     * frame whose top is 30 pixels above dialogY. Without a cursor icon only the plain box and
     * content are drawn.
     */
    private void paintDialogFrame(Graphics graphics, int x, int y) {
        Sprite iconA = this.iconsReady ? cursorSprite : null;
        Sprite iconB = null;
        if (this.dialog == null) {
            return;
        }
        if (this.dialogType == 14) {
            iconB = GameScreen.playerSprite;
        }
        if (this.dialogIcon != null) {
            iconB = this.dialogIcon;
        }
        int dw = this.dialogW;
        int dh = this.dialogH;
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (iconA != null && iconA.getWidth() > 0) {
            int pad1 = iconA.getWidth() >> 2;
            int spriteW = iconA.getWidth();
            int spriteH = iconA.getHeight();
            int cx = x + (spriteW >> 1);
            int cy = this.dialogY - (spriteH >> 1);
            int half = spriteH / 2;
            drawFrameBox(graphics, x, y, dw, dh + half);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.dialog.paint(graphics, this.dialogX, this.dialogY + half);
            drawFrameBox(graphics, cx - pad1, cy - pad1, spriteW + (pad1 << 1), spriteH + (pad1 << 1));
            iconA.paint(graphics, cx + iconA.getOffsetX(), cy + iconA.getOffsetY());
            if (iconB != null) {
                int bw = iconB.getWidth();
                int bh = iconB.getHeight();
                int bx = x + dw - bw - (bw >> 1);
                int by = this.dialogY + dh + half - (bh >> 1);
                drawFrameBox(graphics, bx - pad1, by - pad1, bw + (pad1 << 1), bh + (pad1 << 1) + 1);
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                iconB.paint(graphics, bx + iconB.getOffsetX(), by + iconB.getOffsetY());
            }
        } else {
            drawFrameBox(graphics, x, y, dw, dh);
            this.dialog.paint(graphics, this.dialogX, this.dialogY);
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Routes a key during play. Keys of action 0 are mapped to a game code; fire is code 53 or
     * command 1. With a dialog open, every key goes to the dialog, and a command or fire also
     * passes the key on by dialog type and marks the dialog for closing. Without a dialog,
     * commands are stored for update and every key goes to the board, the wheel or the picked
     * game.
     */
    public final void handleKey(int key, int action) {
        int code = action == 0 ? Strings.mapKey(key) : 0;
        int extra = 0;
        int isFire = code != 53 && (action != 3 || key != 1) ? 0 : 1;
        if (this.dialogOpen) {
            this.dialog.handleKey(key, action);
            if (action == 3 || isFire != 0) {
                // Type 2 resets the board's round on command 66669 or key 7, the two keys
                // refreshUi sets up for it.
                if (this.dialogType == 2) {
                    if (key == 66669 || key == 7) {
                        this.board.resetRound();
                    }
                } else if (this.dialogType != 3 && this.dialogType != 6 && this.dialogType != 7 && this.dialogType != 15 && this.dialogType != 16 && this.dialogType != 17 && this.dialogType != 23 || this.board == null) {
                    if (this.dialogType == 10 || this.dialogType == 11 || this.dialogType == 12 || this.dialogType == 13 || this.dialogType == 14 || this.dialogType == 23) {
                        this.subScreen.onKeyPressed(key, action);
                    }
                } else {
                    this.board.onKey(key, action);
                }
                this.dialogDirty = true;
            }
            return;
        }
        // Stored rather than handled here; update reacts to command 9 on its next call.
        if (action == 3) {
            this.pendingKey = key;
        }
        if (this.mode == 1) {
            if (screenModes[this.levelIndex] == 3) {
                this.board.onKey(key, action);
                return;
            }
            if (GameScreen.wheelDone == 0) {
                GameScreen.handleKey(key, action);
                return;
            }
            this.subScreen.onKeyPressed(key, action);
        }
    }

    /**
     * This returns the running game's music id, which BrowserMenuScreen.applyMode plays.
     */
    public final int getMusicId(int key) {
        int result = 0;
        int action;
        if (screenModes[this.levelIndex] == 3 && this.board != null) {
            action = this.board.getMusicId(key);
        } else if (GameScreen.wheelDone == 0) {
            action = -1;
        } else {
            action = this.subScreen.getMusicId();
        }
        return action;
    }

    public static void markDone() {
        doneFlag = true;
    }

    /**
     * Drops any stored command and makes the next update and paint redraw everything, even under a
     * dialog; a running picked game also rebuilds its soft keys.
     */
    public final void pause() {
        this.pendingKey = -1;
        this.needsRedraw = true;
        this.forceRedraw = true;
        if (GameScreen.wheelDone != 0) {
            this.subScreen.updateSoftKeys();
        }
    }

    /**
     * Prepares a new play session: registers the six soft-key commands again whenever the Strings
     * version changes, closes any dialog, and sets mode 0 with pendingMode 1 so the next update
     * enters play mode and refreshes the soft keys.
     */
    public final void enterState(int state) {
        int ver = Strings.getStringsVersion();
        if (strVersion != ver) {
            Strings.registerCommand(66666, 655362, null, 0);
            Strings.registerCommand(66667, 852001, null, 0);
            Strings.registerCommand(66668, 851985, null, 0);
            Strings.registerCommand(66669, 851988, null, 0);
            Strings.registerCommand(66670, 524297, null, 0);
            Strings.registerCommand(66671, 524299, null, 0);
            strVersion = ver;
        }
        this.needsRedraw = true;
        closeDialog();
        this.mode = 0;
        this.pendingMode = 1;
        // -256 or 6 selects startMode 0, -257 or 7 selects 1, and -258 or 8 selects 2 and clears
        // pendingCount and both scores. Any other state leaves startMode as it was.
        if (state != -256 && state != 6) {
            if (state != -257 && state != 7) {
                if (state == -258 || state == 8) {
                    this.startMode = 2;
                    this.pendingCount = 0;
                    this.bestScoreA = 0;
                    this.bestScoreB = 0;
                }
                return;
            }
            this.startMode = 1;
            return;
        }
        this.startMode = 0;
    }

    /**
     * Rebuilds the soft keys for whatever owns the screen. A type 2 dialog gets the two actions
     * 66668 and 66669 with keys 2 and 7; any other dialog gets the single action 1, except over a
     * picked game in state 8, which sets its own keys. Without a dialog the board, the wheel or
     * the picked game sets them.
     */
    private void refreshUi() {
        Strings.clearSoftKeys();
        if (this.dialog != null) {
            if (this.dialogType == 2) {
                this.dialog.actions[0] = 66668;
                this.dialog.actions[1] = 66669;
                Strings.setKey(2, 0);
                Strings.setKey(7, 0);
                return;
            }
            if (screenModes[this.levelIndex] == 3 || this.subScreen == null || this.subScreen.state != 8) {
                this.dialog.actions[0] = 1;
                Strings.setKey(1, 0);
                return;
            }
        } else {
            if (screenModes[this.levelIndex] == 3) {
                this.board.updateSoftKeys();
                return;
            }
            if (GameScreen.wheelDone == 0) {
                GameScreen.showSoftKeys();
                return;
            }
        }
        this.subScreen.updateSoftKeys();
    }

    /**
     * Takes the sound player (unlockLevel submits achievements through it) and the menu screen
     * (unlockLevel saves through it), and copies the fonts the drawing code uses.
     */
    public final void setResources(SoundPlayer soundPlayer, BrowserMenuScreen gameData) {
        this.soundPlayer = soundPlayer;
        this.gameData = gameData;
        menuFont = BrowserMenuScreen.titleFont;
        hudFont = BrowserMenuScreen.titleFont;
        smallFont = BrowserMenuScreen.headerFont;
        largeFont = BrowserMenuScreen.smallFont;
    }

    /**
     * Runs one load command for the play state while not yet in play mode; command 9 also asks
     * update to enter play mode. For a board level, command 0 creates a new SlotGameScreen, and
     * every command, 0 included, is then passed to its load, so command 0 must come first. Other
     * levels set up the wheel and load its sprites on each command.
     */
    public final void handleCommand(int command) {
        if (this.mode != 1) {
            if (command == 9) {
                this.pendingMode = 1;
            }
            if (screenModes[this.levelIndex] == 3) {
                if (command == 0) {
                    this.board = null;
                    // slotIndices gives the board slot, for example level 5 uses slot 4; startMode
                    // 1 and level 0 always use slot 0.
                    int slot = slotIndices[this.levelIndex];
                    if (this.startMode == 1 || this.levelIndex == 0) {
                        slot = 0;
                        // Only startMode 1 reads the tile: the 15 levels name the 15 tiles of the
                        // 5 x 3 question grid, row by row.
                        this.row = this.levelIndex / 3;
                        this.col = this.levelIndex % 3;
                    }
                    // The last argument is true only for level 0 in startMode 0.
                    this.board = new SlotGameScreen(this, boardVariants[this.levelIndex], slot, this.levelIndex == 0 && this.startMode == 0);
                }
                this.board.load(command);
                return;
            }
            GameScreen.initWheel();
            GameScreen.loadSprites();
        }
    }

    /**
     * Leaves play mode and frees the level: releases the board (the reference stays), drops the
     * picked game together with the wheel sprites, and closes any dialog.
     */
    public final void stop() {
        this.mode = 0;
        if (this.board != null) {
            this.board.release();
        }
        if (this.subScreen != null) {
            GameScreen.releaseSprites();
            this.subScreen = null;
            // No bonus game runs any more (pause and getMusicId would ask the dropped one).
            GameScreen.wheelDone = 0;
        }
        if (this.dialog != null) {
            closeDialog();
        }
    }

    /**
     * Creates the background Screen that paintFrame draws; the menu screens call it while loading
     * and dispose it when unloading.
     */
    private void initFrame() {
        this.frame = new Screen();
        this.frame.setItemState(5, 0, 1);
        this.frame.setStyle(11);
    }

    /**
     * Loads the level map in steps, one per call, each relying on the earlier ones: 0 allocates
     * and picks the start level, 1 builds the texts, 2 and 4 to 6 load sprites, 7 assigns node
     * sprites, 8 reads node positions and unlock states, 9 lays out and chooses the opening
     * sequence. Step 3 and numbers above 9 do nothing.
     */
    public final void loadStep(int step) {
        if (step == 0) {
            this.resultCode = 1;
            this.mode = 2;
            this.pendingKey = -1;
            // 63 sprite slots and entries for nodes 0 to 77.
            this.sprites = new Sprite[63];
            this.spriteMap = new int[78];
            this.posX = new int[78];
            this.posY = new int[78];
            this.levelNames = new String[15];
            this.levelScores = new String[15];
            this.colOffsets = new int[15];
            this.unlockStates = new int[15];
            this.layoutDirty = true;
            this.exitRequested = false;
            this.leaveRequested = false;
            // currentSlot is the level the walk heads for when it is still locked.
            this.currentSlot = settings.getRow(9, this.variant)[0];
            this.bonusSlot = 0;
            // startMode 2 always starts at level 1 with fresh counters and scores.
            if (this.startMode == 2) {
                this.levelIndex = 1;
                this.currentSlot = 0;
                this.pendingCount = 0;
                this.bestScoreA = 0;
                this.bestScoreB = 0;
            } else {
                this.levelIndex = settings.getRow(4, this.variant)[0];
            }
            // The level after slots 3, 6 and 9 (4, 8 and 12) gets the unlock animation together
            // with it.
            switch (this.currentSlot) {
                case 3:
                    this.bonusSlot = 4;
                    return;
                case 6:
                    this.bonusSlot = 8;
                    return;
                case 9:
                    this.bonusSlot = 12;
                    break;
                default:
                    break;
            }
            return;
        }
        if (step == 1) {
            // Settings row 7 holds 0, 1 once the row 20 dialog has been shown, or 2 after the
            // ending.
            this.bonusDone = settings.getRow(7, this.variant)[0] >= 1;
            this.allPassed = settings.getRow(7, this.variant)[0] == 2;
            settings.getRow(6, this.variant)[0] = settings.getRow(5, this.variant)[0];
            int[] scores = settings.getRow(1, this.variant);
            int[] ids = this.variant == 0 ? levelNameIdsA : levelNameIdsB;
            for (int i = 0; i < 15; i++) {
                this.levelNames[i] = Strings.getString(ids[i]);
                if (boardVariants[i] >= 0) {
                    // The percentage is the stored score against the variant's third star
                    // threshold; a negative (locked) score counts as 0. Example: 450 against a
                    // threshold of 900 gives 50%.
                    this.levelScores[i] = new StringBuffer().append("").append(Math.max(0, scores[i]) * 100 / SlotGameScreen.starThresholds[boardVariants[i]][2])
                        .append("%").toString();
                }
            }
            this.lockedText = Strings.getString(524318);
            return;
        }
        if (step == 2) {
            // Sprite 19 is drawn for node 66 and its data block holds the node positions read in
            // step 8; sprite 18 is drawn for node 67 and sets the horizon in paintLevel.
            this.sprites[2] = loadSprite(-1);
            this.sprites[11] = loadSprite(1769515);
            this.sprites[19] = loadSprite(1769517);
            this.sprites[18] = loadSprite(1769511);
            return;
        }
        if (step != 3) {
            if (step == 4) {
                // Node sprites picked by buildLevelTable: 12 and 13 a path node before and after
                // its level opens, 14 and 15 a locked and an open level, 16 and 17 a locked and an
                // open non-board level.
                this.sprites[12] = loadSprite(1769507);
                this.sprites[13] = loadSprite(1769506);
                this.sprites[14] = loadSprite(1769512);
                this.sprites[15] = loadSprite(1769513);
                this.sprites[16] = loadSprite(1769508);
                this.sprites[17] = loadSprite(1769514);
                return;
            }
            if (step == 5) {
                // Overlays for an open level whose unlock state is -1: 50 for most levels, 51 for
                // level 0, 54, 53 and 52 for levels 4, 8 and 12.
                this.sprites[50] = loadSprite(1769548);
                this.sprites[51] = loadSprite(1769549);
                this.sprites[52] = loadSprite(1769550);
                this.sprites[53] = loadSprite(1769551);
                this.sprites[54] = loadSprite(1769552);
                return;
            }
            if (step == 6) {
                // 24 marks the selected level, 25 to 27 show unlock states 0 to 2, 29 the lock, 30
                // the unlock animation, 31 and 32 the footer arrows, 33 the locked icon and 35 to
                // 49 one footer icon per level, with the set picked by variant.
                this.sprites[24] = loadSprite(1769547);
                this.sprites[25] = loadSprite(1835048);
                this.sprites[26] = loadSprite(1835049);
                this.sprites[27] = loadSprite(1835050);
                this.sprites[28] = loadSprite(1769520);
                this.sprites[29] = loadSprite(1769510);
                this.sprites[30] = loadSprite(1769510);
                this.sprites[31] = loadSprite(1769519);
                this.sprites[32] = loadSprite(1769518);
                if (this.variant == 0) {
                    this.sprites[33] = loadSprite(1769521);
                    this.sprites[35] = loadSprite(1769522);
                    this.sprites[36] = loadSprite(1769523);
                    this.sprites[37] = loadSprite(1769524);
                    this.sprites[38] = loadSprite(1769525);
                    this.sprites[40] = loadSprite(1769526);
                    this.sprites[41] = loadSprite(1769527);
                    this.sprites[42] = loadSprite(1769528);
                    this.sprites[44] = loadSprite(1769529);
                    this.sprites[45] = loadSprite(1769530);
                    this.sprites[46] = loadSprite(1769531);
                    this.sprites[48] = loadSprite(1769532);
                    this.sprites[49] = loadSprite(1769533);
                } else {
                    this.sprites[33] = loadSprite(1769534);
                    this.sprites[35] = loadSprite(1769535);
                    this.sprites[36] = loadSprite(1769536);
                    this.sprites[37] = loadSprite(1769537);
                    this.sprites[38] = loadSprite(1769538);
                    this.sprites[40] = loadSprite(1769539);
                    this.sprites[41] = loadSprite(1769540);
                    this.sprites[42] = loadSprite(1769541);
                    this.sprites[44] = loadSprite(1769542);
                    this.sprites[45] = loadSprite(1769543);
                    this.sprites[46] = loadSprite(1769544);
                    this.sprites[48] = loadSprite(1769545);
                    this.sprites[49] = loadSprite(1769546);
                }
                // Footer icons for columns 4, 8 and 12 reuse the overlay images: 39, 43 and 47
                // load the same ids as 54, 53 and 52; 34 is the locked icon for those columns.
                this.sprites[34] = loadSprite(1769509);
                this.sprites[39] = loadSprite(1769552);
                this.sprites[43] = loadSprite(1769551);
                this.sprites[47] = loadSprite(1769550);
                return;
            }
            if (step == 7) {
                int idx = 0;
                // Nodes 0 to 2 use sprites 0 to 2, nodes 3 to 7 all use sprite 3, and nodes 8 to
                // 15 use sprites 4 to 11; nodes whose sprite slot was never loaded are skipped
                // when painting.
                for (int node = 0; node <= 15; node++) {
                    if (node >= 3 && node <= 7) {
                        idx = 3;
                    } else if (node > 7) {
                        idx = node - 4;
                    }
                    this.spriteMap[node] = idx;
                    idx++;
                }
                // Nodes 16 to 65 depend on the scores; node 66 shows the map sprite 19 and node 67
                // sprite 18.
                buildLevelTable();
                this.spriteMap[67] = 19;
                this.spriteMap[66] = 18;
                return;
            }
            if (step == 8) {
                // node positions come from the map sprite's data block: count, then (node, x, y, skip, skip)
                short[] data = this.sprites[19].getData();
                int pos = this.sprites[19].getDataStart();
                short count = data[pos++];
                for (int k = 0; k < count; k++) {
                    short node = data[pos++];
                    this.posX[node] = data[pos++];
                    this.posY[node] = data[pos++];
                    pos += 2;
                }
                // Stored states are shifted down by one so that 0 or less becomes -1; a stored 3
                // becomes 2, which paints sprite 27.
                int[] states = settings.getRow(20, this.variant);
                for (int k = 0; k < 15; k++) {
                    if (states[k] <= 0) {
                        this.unlockStates[k] = -1;
                    } else {
                        this.unlockStates[k] = states[k] - 1;
                    }
                }
            } else if (step == 9) {
                // The checks below run in priority order, and the first that matches picks how the
                // map opens.
                layoutLevel();
                int[] scores = settings.getRow(1, this.variant);
                // First visit in startMode 0: pan from a point 30% of the screen above node 66 to
                // level 0's node, and set row 3 so this plays once.
                if ((settings.getRow(3, this.variant)[0] == 0 ? 1 : 0) != 0 && this.startMode == 0) {
                    this.startX = this.posX[66];
                    this.startY = this.posY[66] - this.screenHeight * 3 / 10;
                    this.endX = this.posX[51];
                    this.endY = this.posY[51];
                    this.viewX = this.startX;
                    this.viewY = this.startY;
                    // A world point p is put at the screen centre by the view offset half the
                    // screen minus p.
                    this.viewX = -this.viewX + (this.screenWidth >> 1);
                    this.viewY = -this.viewY + (this.screenHeight >> 1);
                    this.stepTimer = 2500;
                    this.subState = 0;
                    settings.getRow(3, this.variant)[0] = 1;
                    return;
                }
                // Every board level has reached unlock state 2 and the ending has not played:
                // start it, panning from node 66 to its position scaled by 116% in x and 93% in y,
                // for example from 100, 200 to 116, 186.
                if (!this.allPassed && isFullyUnlocked() && this.startMode == 0) {
                    this.startX = this.posX[66];
                    this.startY = this.posY[66];
                    this.endX = this.startX * 116 / 100;
                    this.endY = this.startY * 93 / 100;
                    this.originX = this.posX[66];
                    this.originY = this.posY[66];
                    this.viewX = this.startX;
                    this.viewY = this.startY;
                    this.viewX = -this.viewX + (this.screenWidth >> 1);
                    this.viewY = -this.viewY + (this.screenHeight >> 1);
                    this.stepTimer = 5000;
                    this.subState = 5;
                    Strings.playSound(65536, -1);
                    this.layoutDirty = true;
                    return;
                }
                // Once level 14's stored value in row 20 reaches 2 and row 7 is still 0,
                // pendingMessage shows the dialog on the next update.
                if (!this.bonusDone && this.startMode == 0 && settings.getRow(20, this.variant)[14] >= 2) {
                    this.startX = this.posX[66] * 116 / 100;
                    this.startY = this.posY[66] * 93 / 100;
                    this.viewX = this.startX;
                    this.viewY = this.startY;
                    this.viewX = -this.viewX + (this.screenWidth >> 1);
                    this.viewY = -this.viewY + (this.screenHeight >> 1);
                    this.subState = 4;
                    this.pendingMessage = true;
                    return;
                }
                // A locked current slot starts the walk after one second; otherwise browsing
                // starts at once.
                if (scores[this.currentSlot] < 0) {
                    this.subState = 8;
                    this.stepTimer = 1000;
                    return;
                }
                this.subState = 4;
            }
        }
    }

    /**
     * Recomputes the footer geometry and snaps the camera and footer columns to the selected level
     * without easing. Node 66 is placed on node 15. Rows are 1.25 icon heights tall; the name runs
     * from the icon either to the percentage column or, for levels 0, 4, 8 and 12, which show no
     * percentage, to the right arrow.
     */
    private void layoutLevel() {
        this.screenWidth = Strings.getScreenWidth();
        this.screenHeight = Strings.getScreenHeight();
        this.posX[66] = this.posX[15];
        this.posY[66] = this.posY[15];
        this.rowHeight = this.sprites[33].getHeight() + (this.sprites[33].getHeight() >> 2);
        this.footerSpan = Strings.getSoftKeyHeight() + this.rowHeight;
        this.arrowLeftX = this.sprites[31].getOffsetX();
        this.arrowRightX = this.screenWidth - (this.sprites[32].getWidth() - this.sprites[32].getOffsetX());
        this.rowY = this.screenHeight - this.footerSpan + (this.rowHeight >> 1) + 1;
        this.pad = this.screenWidth / 25;
        this.labelX = this.arrowLeftX + this.sprites[33].getOffsetX() + this.pad;
        this.valueX = this.labelX + this.sprites[33].getOffsetX() + this.pad;
        this.valueW = this.screenWidth * 3 / 5 + (this.pad << 1);
        this.labelWidth = this.valueW - this.valueX - (this.pad << 1);
        this.movingLeft = false;
        for (int i = 0; i < 15; i++) {
            // Column i starts (i - levelIndex) screen widths from its place. Example: width 240 at
            // level 2 puts column 0 at -480 and column 3 at 240 pixels, shifted left by 10 bits.
            this.colOffsets[i] = this.screenWidth * (i - this.levelIndex) << 10;
        }
        switch (this.levelIndex) {
            case 0:
            case 4:
            case 8:
            case 12:
                this.labelWidth = this.arrowRightX - this.valueX - (this.pad << 1);
                break;
            default:
                this.labelWidth = this.valueW - this.valueX - (this.pad << 1);
                break;
        }
        // The marquee measures the selected level's name against the label width.
        setScrollSpeed(this.labelWidth, hudFont.stringWidth(this.levelNames[this.levelIndex]));
        resetSpring();
        // For levelIndex -1 the camera aims at node 66, a quarter across and three fifths down;
        // otherwise it centres on the level's node, 51 + levelIndex.
        if (this.levelIndex == -1) {
            this.targetX = -this.posX[66] + this.screenWidth / 4 << 10;
            this.targetY = -this.posY[66] + this.screenHeight * 3 / 5 << 10;
            this.stepTimer = 1250;
        } else {
            this.targetX = -this.posX[51 + this.levelIndex] + this.screenWidth / 2 << 10;
            this.targetY = -this.posY[51 + this.levelIndex] + this.screenHeight / 2 << 10;
            this.stepTimer = 0;
        }
        this.camX = this.targetX;
        this.camY = this.targetY;
        this.viewX = this.camX >> 10;
        this.viewY = this.camY >> 10;
    }

    /**
     * Picks each path and level node's sprite from the stored scores, where below 0 means locked.
     * Each range of path nodes belongs to the level it leads into: 16 to 18 to level 1, 19 to 21
     * to level 2, and so on up to 48 to 50 for level 14; level 9 has no range because level 8
     * leads straight into it.
     */
    private void buildLevelTable() {
        int[] scores = settings.getRow(1, this.variant);
        // path nodes between levels are lit once the level they lead to is open
        for (int node = 16; node <= 50; node++) {
            int spriteIndex = 12;
            if (node <= 18 && scores[1] >= 0) {
                spriteIndex = 13;
            } else if (node <= 21 && scores[2] >= 0) {
                spriteIndex = 13;
            } else if (node <= 23 && scores[3] >= 0) {
                spriteIndex = 13;
            } else if (node <= 27 && scores[4] >= 0) {
                spriteIndex = 13;
            } else if (node <= 31 && scores[5] >= 0) {
                spriteIndex = 13;
            } else if (node <= 35 && scores[6] >= 0) {
                spriteIndex = 13;
            } else if (node <= 36 && scores[7] >= 0) {
                spriteIndex = 13;
            } else if (node <= 38 && scores[8] >= 0) {
                spriteIndex = 13;
            } else if (node <= 41 && scores[10] >= 0) {
                spriteIndex = 13;
            } else if (node <= 43 && scores[11] >= 0) {
                spriteIndex = 13;
            } else if (node <= 45 && scores[12] >= 0) {
                spriteIndex = 13;
            } else if (node <= 47 && scores[13] >= 0) {
                spriteIndex = 13;
            } else if (node <= 50 && scores[14] >= 0) {
                spriteIndex = 13;
            }
            this.spriteMap[node] = spriteIndex;
        }
        // Level 0 stays sprite 15; levels 4, 8 and 12 use 16 or 17.
        for (int node = 51; node <= 65; node++) {
            int spriteIndex = 15;
            switch (node - 51) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 9:
                case 10:
                case 11:
                case 13:
                case 14:
                    if (scores[node - 51] < 0) {
                        spriteIndex = 14;
                    }
                    break;
                case 4:
                case 8:
                case 12:
                    if (scores[node - 51] < 0) {
                        spriteIndex = 16;
                        break;
                    }
                    spriteIndex = 17;
                    break;
                default:
                    break;
            }
            this.spriteMap[node] = spriteIndex;
        }
    }

    /**
     * Frees the map: releases its sprites and drops its arrays, including the shared springState,
     * which setScrollSpeed recreates before the next marquee.
     */
    public final void unload() {
        releaseSpriteArray(this.sprites);
        springState = null;
        this.unlockStates = null;
        this.colOffsets = null;
        this.spriteMap = null;
        this.posX = null;
        this.posY = null;
        this.levelNames = null;
        this.levelScores = null;
    }

    /**
     * True when each board level from 1 to 14 has unlock state 2 or more; level 0 and the
     * non-board levels are not checked. Needs loadStep step 8 to have filled unlockStates.
     */
    private boolean isFullyUnlocked() {
        for (int i = 1; i < this.unlockStates.length; i++) {
            if (screenModes[i] == 3 && this.unlockStates[i] < 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handles map input. Once leaving or exiting is requested, all input is ignored. With a dialog
     * open, the key goes to it, and fire or a command closes it with a follow-up by type: 1 ends
     * the intro and starts browsing, 21 awards achievement index 1, 22 awards index 2 and exits.
     * While browsing, left and right change level and fire or command 0 tries to enter it; during
     * the intro or the ending pan, fire or a command skips to its end.
     */
    public final void handleKeyEvent(int key, int action) {
        int code = action == 0 ? Strings.mapKey(key) : 0;
        if (!this.leaveRequested && !this.exitRequested) {
            if (this.dialogOpen) {
                this.dialog.handleKey(key, action);
                if (code == 53 || action == 3) {
                    if (this.dialogType == 1) {
                        // Easing continues from where the intro left the view, in 10-bit fixed
                        // point.
                        this.camX = this.viewX << 10;
                        this.camY = this.viewY << 10;
                        this.subState = 4;
                    } else if (this.dialogType == 21) {
                        unlockLevel(1);
                    } else if (this.dialogType == 22) {
                        // The ending is recorded as seen in row 7 and the dialog is closed at
                        // once; exitRequested makes updateLevel return 5.
                        this.exitRequested = true;
                        unlockLevel(2);
                        closeDialog();
                        this.resultCode = 0;
                        this.allPassed = true;
                        this.bonusDone = true;
                        settings.getRow(7, this.variant)[0] = 2;
                        return;
                    }
                    this.dialogDirty = true;
                    this.layoutDirty = true;
                }
                return;
            }
            if (action == 1) {
                return;
            }
            boolean confirm = false;
            if (this.subState == 4) {
                if (action == 3) {
                    if (key == 0) {
                        confirm = true;
                    } else if (key == 13) {
                        this.exitRequested = true;
                    }
                }
                if (code == 53) {
                    confirm = true;
                }
                int savedLevel = this.levelIndex;
                int nextLevel;
                // in mode 2 keep stepping until a level with a board is reached
                for (int done = 0; done == 0; done = this.startMode == 2 && (screenModes[nextLevel] != 3 || nextLevel == 0) ? 0 : 1) {
                    // Example in startMode 2: right from level 3 reaches 4, which has no board, so
                    // the loop steps again to 5; left from level 1 reaches 0, which is moved back
                    // to 1. In other modes the loop runs once.
                    if (code == 52) {
                        this.levelIndex--;
                        this.movingLeft = true;
                        if (this.levelIndex < 0) {
                            this.levelIndex = 0;
                        }
                        if (this.startMode == 2 && this.levelIndex == 0) {
                            this.levelIndex = 1;
                        }
                    } else if (code == 54) {
                        this.levelIndex++;
                        this.movingLeft = false;
                        if (this.levelIndex == 15) {
                            this.levelIndex = 14;
                        }
                        if (this.startMode == 2 && this.levelIndex == 0) {
                            this.levelIndex = 1;
                        }
                    }
                    nextLevel = this.levelIndex;
                }
                if (confirm) {
                    // A locked level (score -1) cannot be entered unless markDone was called; a
                    // dialog explains what opens it instead, and confirm is cleared so
                    // leaveRequested stays false.
                    if (!doneFlag && settings.getRow(1, this.variant)[this.levelIndex] == -1) {
                        if (this.startMode == 2) {
                            startDialog(4, 1, Strings.getString(524346), null);
                        } else {
                            switch (this.levelIndex) {
                                case 1:
                                    startDialog(4, 1, Strings.getString(589885), null);
                                    break;
                                case 4:
                                case 8:
                                case 12:
                                    startDialog(4, 1, Strings.getString(589888), null);
                                    break;
                                case 5:
                                case 9:
                                case 13:
                                    startDialog(4, 1, Strings.getString(589887), null);
                                    break;
                                default:
                                    int required;
                                    String text;
                                    // Other levels use their entry in
                                    // SlotGameScreen.levelThresholds: a negative one shows the
                                    // same text as level 1, otherwise the number is put into the
                                    // format string.
                                    if ((required = SlotGameScreen.levelThresholds[this.levelIndex]) < 0) {
                                        text = Strings.getString(589885);
                                    } else {
                                        String fmt = Strings.getString(589886);
                                        text = Strings.format(fmt, new String[]{
                                            new StringBuffer().append("").append(required).toString()
                                        });
                                    }
                                    this.dialogArg = 1;
                                    startDialog(4, 1, text, null);
                                    break;
                            }
                        }
                        confirm = false;
                    }
                    this.leaveRequested = confirm;
                }
                // After a level change the marquee restarts for the new name; a locked level shows
                // lockedText and, like levels 0, 4, 8 and 12, no percentage, so its label may run
                // to the right arrow.
                if (savedLevel != this.levelIndex) {
                    int textW = hudFont.stringWidth(this.levelNames[this.levelIndex]);
                    if (settings.getRow(1, this.variant)[this.levelIndex] == -1) {
                        textW = hudFont.stringWidth(this.lockedText);
                        this.labelWidth = this.arrowRightX - this.valueX - (this.pad << 1);
                    } else {
                        switch (this.levelIndex) {
                            case 0:
                            case 4:
                            case 8:
                            case 12:
                                this.labelWidth = this.arrowRightX - this.valueX - (this.pad << 1);
                                break;
                            default:
                                this.labelWidth = this.valueW - this.valueX - (this.pad << 1);
                                break;
                        }
                    }
                    setScrollSpeed(this.labelWidth, textW);
                    resetSpring();
                    return;
                }
            } else if ((this.subState < 3 || this.subState == 5 || this.subState == 6) && (code == 53 || action == 3)) {
                this.viewX = this.endX;
                this.viewY = this.endY;
                this.viewX = -this.viewX + (this.screenWidth >> 1);
                this.viewY = -this.viewY + (this.screenHeight >> 1);
                this.camX = this.endX;
                this.camY = this.endY;
                this.stepTimer = 0;
                if (this.subState < 3) {
                    startDialog(1, 1, Strings.getString(this.variant == 0 ? 589858 : 589859), null);
                    this.subState = 3;
                    return;
                }
                // Node 66 is put where the ending pan leaves it: four times the view's travel from
                // its origin.
                this.posX[66] = this.originX + (this.endX - this.originX << 2);
                this.posY[66] = this.originY + (this.endY - this.originY << 2);
                startDialog(22, 1, Strings.getString(655417), null);
                this.subState = 7;
            }
            return;
        }
    }

    /**
     * Runs one map frame and returns 4 to enter the selected level, 5 to exit, 0 otherwise. Soft
     * keys are rebuilt when layoutDirty is set: browsing offers commands 0 and 13, the walk none,
     * the other states 66667. Timed states advance when stepTimer reaches 0; the camera eases
     * while browsing and walking, and the footer columns slide and the marquee scrolls only while
     * browsing. The level overlays and cursor animate in every state.
     */
    public final int updateLevel(int delta) {
        this.pendingKey = -1;
        if (this.dialogDirty) {
            closeDialog();
        }
        if (this.layoutDirty) {
            Strings.clearSoftKeys();
            if (this.subState == 4) {
                Strings.setKey(0, 1);
                Strings.setKey(13, 3);
            } else if (this.subState != 8) {
                Strings.setKey(66667, 0);
            }
            this.layoutDirty = false;
        }
        // startMode 0 adds map time to the same play time counter as update.
        if (this.startMode == 0) {
            settings.getRow(11, this.variant)[0] += delta;
        }
        if (tick(delta) < 0) {
            return 0;
        }
        int dy = this.frameDelta;
        // Checked after the tick gate, so entering waits for the next fixed step.
        if (this.subState == 4 && this.leaveRequested) {
            return 4;
        }
        if (this.exitRequested) {
            return 5;
        }
        if (this.dialogOpen) {
            this.dialog.update(dy);
        }
        this.stepTimer -= dy;
        // During the unlock animation the timer is held at 100 ms until sprite 30 finishes, then
        // set to 0 so the state ends this frame.
        if (this.subState == 9) {
            this.sprites[30].update(dy);
            if (this.sprites[30].isFinished()) {
                this.stepTimer = 0;
            } else {
                this.stepTimer = 100;
            }
        }
        // Shown once: bonusDone and row 7 = 1 keep loadStep from queuing it again.
        if (this.pendingMessage) {
            this.pendingMessage = false;
            startDialog(21, 1, Strings.getString(655418), null);
            this.bonusDone = true;
            settings.getRow(7, this.variant)[0] = 1;
        }
        if (this.stepTimer <= 0) {
            this.stepTimer = 0;
            switch (this.subState) {
                // Intro: 2.5 s hold at the start, 5 s pan, 1.5 s hold, then the intro dialog, with
                // state 3 until it is closed.
                case 0:
                    this.subState = 1;
                    this.stepTimer = 5000;
                    break;
                case 1:
                    this.subState = 2;
                    this.stepTimer = 1500;
                    break;
                case 2:
                    startDialog(1, 1, Strings.getString(this.variant == 0 ? 589858 : 589859), null);
                    this.subState = 3;
                    break;
                // Ending: 10 s pan, then dialog 22 in state 7.
                case 5:
                    this.subState = 6;
                    this.stepTimer = 10000;
                    break;
                case 6:
                    startDialog(22, 1, Strings.getString(655417), null);
                    this.subState = 7;
                    break;
                // Walk: every 400 ms one more node lights up until levelIndex reaches currentSlot,
                // then the unlock animation on sprite 30 starts.
                case 8:
                    if (this.levelIndex != this.currentSlot) {
                        this.stepTimer = 400;
                        int idx;
                        // Negative levelIndex values are path nodes (levelIndex + 51 in 16 to 50)
                        // and get the lit path sprite; level nodes get the open level sprite, or
                        // 17 for levels 4, 8 and 12.
                        if ((idx = this.levelIndex + 51) >= 16 && idx <= 50) {
                            this.spriteMap[idx] = 13;
                        } else {
                            switch (this.levelIndex) {
                                case 4:
                                case 8:
                                case 12:
                                    this.spriteMap[idx] = 17;
                                    break;
                                default:
                                    this.spriteMap[idx] = 15;
                                    break;
                            }
                        }
                        // Moves the walk to the next node: a level jumps to the first path node
                        // after it as a negative value, the last path node before a level jumps to
                        // that level, and other path nodes advance by one. Example from level 0:
                        // -35, -34, -33 light nodes 16 to 18 in turn, then level 1 follows. Level
                        // 8 goes straight to 9.
                        switch (this.levelIndex) {
                            case -33:
                                this.levelIndex = 1;
                                break;
                            case -30:
                                this.levelIndex = 2;
                                break;
                            case -28:
                                this.levelIndex = 3;
                                break;
                            case -24:
                                this.levelIndex = 4;
                                break;
                            case -20:
                                this.levelIndex = 5;
                                break;
                            case -16:
                                this.levelIndex = 6;
                                break;
                            case -15:
                                this.levelIndex = 7;
                                break;
                            case -13:
                                this.levelIndex = 8;
                                break;
                            case -10:
                                this.levelIndex = 10;
                                break;
                            case -8:
                                this.levelIndex = 11;
                                break;
                            case -6:
                                this.levelIndex = 12;
                                break;
                            case -4:
                                this.levelIndex = 13;
                                break;
                            case -1:
                                this.levelIndex = 14;
                                break;
                            case 0:
                                this.levelIndex = -35;
                                break;
                            case 1:
                                this.levelIndex = -32;
                                break;
                            case 2:
                                this.levelIndex = -29;
                                break;
                            case 3:
                                this.levelIndex = -27;
                                break;
                            case 4:
                                this.levelIndex = -23;
                                break;
                            case 5:
                                this.levelIndex = -19;
                                break;
                            case 6:
                                this.levelIndex = -15;
                                break;
                            case 7:
                                this.levelIndex = -14;
                                break;
                            case 8:
                                this.levelIndex = 9;
                                break;
                            case 9:
                                this.levelIndex = -12;
                                break;
                            case 10:
                                this.levelIndex = -9;
                                break;
                            case 11:
                                this.levelIndex = -7;
                                break;
                            case 12:
                                this.levelIndex = -5;
                                break;
                            case 13:
                                this.levelIndex = -3;
                                break;
                            default:
                                this.levelIndex++;
                                break;
                        }
                        break;
                    }
                    this.stepTimer = 1000;
                    this.subState = 9;
                    this.sprites[30].play(0, 1, true);
                    break;
                case 9:
                    {
                        // Unlock done: the node shows as open (17 for slots 4, 8 and 12), its
                        // score becomes 0 so it counts as open, the position is saved in row 4
                        // outside startMode 2, and browsing resumes with a fresh marquee.
                        int[] scores = settings.getRow(1, this.variant);
                        int idx = this.levelIndex + 51;
                        int lvlText = hudFont.stringWidth(this.levelNames[this.levelIndex]);
                        if (settings.getRow(1, this.variant)[this.levelIndex] == -1) {
                            lvlText = hudFont.stringWidth(this.lockedText);
                        }
                        switch (this.currentSlot) {
                            case 4:
                            case 8:
                            case 12:
                                this.spriteMap[idx] = 17;
                                this.labelWidth = this.arrowRightX - this.valueX - (this.pad << 1);
                                break;
                            default:
                                this.spriteMap[idx] = 15;
                                this.labelWidth = this.valueW - this.valueX - (this.pad << 1);
                                break;
                        }
                        scores[this.currentSlot] = 0;
                        if (this.startMode != 2) {
                            settings.getRow(4, this.variant)[0] = this.levelIndex;
                        }
                        this.layoutDirty = true;
                        this.subState = 4;
                        setScrollSpeed(this.labelWidth, lvlText);
                        resetSpring();
                        break;
                    }
                default:
                    break;
            }
        }
        if (this.subState == 1) {
            // The timer counts down, so the view moves from start towards end by the time passed.
            // For example, start 0, end 100 and 2500 ms left give 50.
            this.viewX = this.startX + (this.endX - this.startX) * (5000 - this.stepTimer) / 5000;
            this.viewY = this.startY + (this.endY - this.startY) * (5000 - this.stepTimer) / 5000;
            this.viewX = -this.viewX + (this.screenWidth >> 1);
            this.viewY = -this.viewY + (this.screenHeight >> 1);
        } else if (this.subState == 6) {
            this.viewX = this.startX + (this.endX - this.startX) * (10000 - this.stepTimer) / 10000;
            this.viewY = this.startY + (this.endY - this.startY) * (10000 - this.stepTimer) / 10000;
            int rem = 10000 - this.stepTimer;
            int dxo = this.endX - this.originX << 2;
            int dyo = this.endY - this.originY << 2;
            this.posX[66] = this.originX + dxo * rem / 10000;
            this.posY[66] = this.originY + dyo * rem / 10000;
            this.viewX = -this.viewX + (this.screenWidth >> 1);
            this.viewY = -this.viewY + (this.screenHeight >> 1);
        } else if (this.subState == 4 && this.stepTimer <= 0 || this.subState == 8) {
            // ease the camera (10-bit fixed point) towards the selected level
            this.targetX = -this.posX[51 + this.levelIndex] + this.screenWidth / 2 << 10;
            if (this.camX != this.targetX) {
                int move;
                // Each frame moves a sixteenth of the gap, scaled by frame time over 40 ms; when
                // that rounds down to zero whole pixels the camera steps one pixel instead, or
                // snaps when within a pixel. Example: a 100-pixel gap and a 50 ms step move 102400
                // >> 4 = 6400, times 50 / 40 = 8000, about 7.8 pixels.
                if ((move = (this.targetX - this.camX >> 4) * dy / 40) >> 10 == 0) {
                    if (Math.abs(this.targetX - this.camX) <= 1024) {
                        this.camX = this.targetX;
                    } else if (this.camX < this.targetX) {
                        this.camX += 1024;
                    } else if (this.camX > this.targetX) {
                        this.camX -= 1024;
                    }
                } else {
                    this.camX += move;
                }
            }
            this.targetY = -this.posY[51 + this.levelIndex] + this.screenHeight / 2 << 10;
            if (this.camY != this.targetY) {
                int move;
                if ((move = (this.targetY - this.camY >> 4) * dy / 40) >> 10 == 0) {
                    if (Math.abs(this.targetY - this.camY) <= 1024) {
                        this.camY = this.targetY;
                    } else if (this.camY < this.targetY) {
                        this.camY += 1024;
                    } else if (this.camY > this.targetY) {
                        this.camY -= 1024;
                    }
                } else {
                    this.camY += move;
                }
            }
            this.viewX = this.camX >> 10;
            this.viewY = this.camY >> 10;
            this.sprites[31].update(dy);
            this.sprites[32].update(dy);
            if (this.subState == 4) {
                // The footer columns slide together until the selected one reaches 0: each step
                // covers a sixteenth of its offset times frame time over 10 ms, and a step of 5
                // pixels or less in the direction of travel finishes the slide. Example: width
                // 240, level just decreased, 50 ms: an offset of -240 pixels gives a 75-pixel
                // step.
                if (this.colOffsets[this.levelIndex] != 0) {
                    int move = (0 - this.colOffsets[this.levelIndex] >> 4) * dy / 10;
                    if (this.movingLeft && move >> 10 <= 5 || !this.movingLeft && move >> 10 >= -5) {
                        move = 0 - this.colOffsets[this.levelIndex];
                    }
                    for (int k = 0; k < 15; k++) {
                        this.colOffsets[k] += move;
                    }
                }
                stepSpring(dy, springState, false);
            }
        }
        this.sprites[24].update(dy);
        this.sprites[25].update(dy);
        this.sprites[26].update(dy);
        this.sprites[27].update(dy);
        this.sprites[51].update(dy);
        this.sprites[50].update(dy);
        this.sprites[52].update(dy);
        this.sprites[53].update(dy);
        this.sprites[54].update(dy);
        return 0;
    }

    /**
     * Draws the map: the background with two gradient bands split at a horizon derived from the
     * view and sprite 18, the items on nodes 66 and 67, every other node with its overlay, and,
     * while browsing, walking or unlocking, the footer bar with the level columns and arrows. The
     * dialog is drawn last.
     */
    public final void paintLevel(Graphics graphics) {
        int horizonY = this.viewY - (this.sprites[18].getOffsetY() << 1) / 3;
        int[] scores = settings.getRow(1, this.variant);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(2870453);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (horizonY > 1) {
            fillGradient(graphics, 0, 0, this.screenWidth, horizonY, 2929885, 3984620, 4);
        }
        fillGradient(graphics, 0, horizonY, this.screenWidth, this.screenHeight / 3, 1998278, 2870453, 4);
        // Nodes 66 and 67 are drawn first so the other nodes appear on top of them.
        for (int node = 66; node <= 67; node++) {
            int px = this.posX[node] + this.viewX;
            int py = this.posY[node] + this.viewY;
            if (px < this.screenWidth && px + this.sprites[this.spriteMap[node]].getWidth() > 0 || py < this.screenHeight && py + this.sprites[this.spriteMap[node]].getHeight() > 0) {
                this.sprites[this.spriteMap[node]].paint(graphics, px, py);
            }
        }
        for (int node = 0; node <= 65; node++) {
            // Node 15 is hidden during the ending (states 5 to 7), while node 66, placed on it,
            // moves away.
            if ((node != 15 || this.subState < 5 || this.subState > 7) && this.sprites[this.spriteMap[node]] != null) {
                int px = this.viewX + this.posX[node];
                int py = this.viewY + this.posY[node];
                if (px < this.screenWidth && px + this.sprites[this.spriteMap[node]].getWidth() > 0 || py < this.screenHeight && py + this.sprites[this.spriteMap[node]].getHeight() > 0) {
                    int slot = node - 51;
                    // In startMode 2, level 0 and levels 4, 8 and 12 are drawn as path dots with
                    // no overlay.
                    if (this.startMode == 2) {
                        switch (slot) {
                            case 0:
                            case 4:
                            case 8:
                            case 12:
                                if (scores[slot] < 0) {
                                    this.sprites[12].paint(graphics, px, py);
                                    continue;
                                } else {
                                    this.sprites[13].paint(graphics, px, py);
                                    continue;
                                }
                            default:
                                break;
                        }
                    }
                    this.sprites[this.spriteMap[node]].paint(graphics, px, py);
                    if (node >= 51 && node <= 65) {
                        // Overlays on level nodes: the lock, or the unlock animation on the
                        // current and following slot during state 9; the state -1 overlay; or
                        // sprite 25 plus the unlock state.
                        if (scores[slot] < 0) {
                            if (this.subState == 9 && (slot == this.currentSlot || slot == this.bonusSlot)) {
                                this.sprites[30].paint(graphics, px, py);
                            } else {
                                this.sprites[29].paint(graphics, px, py);
                            }
                        } else if (this.unlockStates[slot] == -1) {
                            switch (slot) {
                                case 0:
                                    this.sprites[51].paint(graphics, px, py);
                                    break;
                                case 4:
                                    this.sprites[54].paint(graphics, px, py - this.sprites[54].getOffsetY());
                                    break;
                                case 8:
                                    this.sprites[53].paint(graphics, px, py - this.sprites[54].getOffsetY());
                                    break;
                                case 12:
                                    this.sprites[52].paint(graphics, px, py - this.sprites[54].getOffsetY());
                                    break;
                                default:
                                    this.sprites[50].paint(graphics, px, py);
                                    break;
                            }
                        } else if (this.unlockStates[slot] >= 0) {
                            this.sprites[25 + this.unlockStates[slot]].paint(graphics, px, py);
                        }
                    }
                }
            }
        }
        // The cursor and footer are drawn while browsing, walking and unlocking.
        int current = 51 + this.levelIndex;
        if (this.subState == 4 || this.subState == 8 || this.subState == 9) {
            int px = this.viewX + this.posX[current];
            int py = this.viewY + this.posY[current];
            this.sprites[24].paint(graphics, px, py);
            this.rowY = this.screenHeight - this.footerSpan + (this.rowHeight >> 1) + 1;
            graphics.setColor(16626432);
            graphics.fillRect(0, this.screenHeight - this.footerSpan, this.screenWidth, this.footerSpan);
            graphics.setColor(14641444);
            graphics.fillRect(0, this.screenHeight - this.footerSpan - (this.sprites[33].getHeight() >> 2) - 1, this.screenWidth, this.sprites[33].getHeight() >> 1);
            graphics.setColor(9454611);
            graphics.fillRect(0, this.screenHeight - this.footerSpan - 1 + (this.sprites[33].getHeight() >> 2), this.screenWidth, 1);
            // Only columns that overlap the screen are drawn. Open columns show their level icon
            // (35 + column), locked ones icon 33, or 34 for columns 4, 8 and 12; level 0 and those
            // columns never show a percentage, and in startMode 2 columns 4, 8 and 12 are skipped
            // and no percentages are shown.
            for (int col = 0; col < 15; col++) {
                int showScore = 1;
                int colX;
                if ((colX = this.colOffsets[col] >> 10) < this.screenWidth && colX + this.screenWidth > 0) {
                    int iconIndex = scores[col] >= 0 ? col + 35 : 33;
                    switch (col) {
                        case 0:
                            showScore = 0;
                            break;
                        case 4:
                        case 8:
                        case 12:
                            if (scores[col] < 0) {
                                iconIndex = 34;
                            }
                            showScore = 0;
                            if (this.startMode != 2) {
                                break;
                            }
                            continue;
                        default:
                            break;
                    }
                    if (this.startMode == 2) {
                        showScore = 0;
                    }
                    this.sprites[iconIndex].paint(graphics, colX + this.labelX, this.rowY);
                    // The name is clipped to the label width and shifted by the marquee offset in
                    // springState[3].
                    graphics.setClip(colX + this.valueX, 0, this.labelWidth, this.screenHeight);
                    hudFont.drawString(graphics, scores[col] >= 0 ? this.levelNames[col] : this.lockedText, colX + springState[3] + this.valueX, this.rowY - (hudFont.getHeight() >> 1), 20);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    if (showScore != 0 && scores[col] >= 0) {
                        hudFont.drawString(graphics, this.levelScores[col], colX + this.valueW, this.rowY - (hudFont.getHeight() >> 1), 20);
                    }
                }
            }
            // The areas behind the arrows are painted again so names sliding past are covered,
            // then the arrows are drawn except at the ends and during the walk and unlock.
            graphics.setColor(16626432);
            graphics.fillRect(0, this.screenHeight - this.footerSpan, this.sprites[31].getWidth() + this.pad, this.footerSpan);
            graphics.fillRect(this.arrowRightX - this.pad, this.screenHeight - this.footerSpan, this.sprites[32].getWidth() + this.pad, this.footerSpan);
            if (this.subState != 8 && this.subState != 9) {
                if (this.startMode == 0 && this.levelIndex != 0 || this.startMode == 2 && this.levelIndex != 1) {
                    this.sprites[31].paint(graphics, this.arrowLeftX, this.rowY);
                }
                if (this.levelIndex != 14) {
                    this.sprites[32].paint(graphics, this.arrowRightX, this.rowY);
                }
            }
            graphics.setColor(14641444);
            graphics.fillRect(0, this.screenHeight - Strings.getSoftKeyHeight(), this.screenWidth, Strings.getSoftKeyHeight());
            graphics.fillRect(0, this.screenHeight - this.footerSpan - (this.sprites[33].getHeight() >> 2) - 1, this.sprites[31].getWidth() + this.pad, this.sprites[33].getHeight() >> 1);
            graphics.fillRect(this.arrowRightX - this.pad, this.screenHeight - this.footerSpan - (this.sprites[33].getHeight() >> 2) - 1, this.sprites[31].getWidth() + this.pad, this.sprites[33].getHeight() >> 1);
            graphics.setColor(9454611);
            graphics.fillRect(0, this.screenHeight - this.footerSpan - 1 + (this.sprites[33].getHeight() >> 2), this.sprites[31].getWidth() + this.pad, 1);
            graphics.fillRect(this.arrowRightX - this.pad, this.screenHeight - this.footerSpan - 1 + (this.sprites[33].getHeight() >> 2), this.sprites[31].getWidth() + this.pad, 1);
        }
        if (this.dialogOpen) {
            paintDialogFrame(graphics, this.dialogX, this.dialogY);
        }
    }

    /**
     * Loads the rankings in steps: 0 allocates, 3 loads three sprites, 4 lays out, 5 builds the
     * sorted list, 6 sets up the title marquees. Layout slots: 1 margin (5% of the width), 0
     * header height, 2 box x, 3 list top, 4 box width, 5 list height, 6 scrolled top, 7 to 9 the
     * three box tops, 10 to 12 their heights, 13 the whole content height.
     */
    public final void loadRankings(int step) {
        if (step == 0) {
            this.exitRequested = false;
            this.layoutDirty = true;
            this.scrollDir = 0;
            this.scrollPos = 0;
            this.canScrollUp = false;
            this.canScrollDown = true;
            this.sprites = new Sprite[6];
            this.layout = new int[14];
            this.scoreList = new int[11];
            this.scoreValues = new int[11];
            this.rankNames = new String[11];
            this.rankScores = new String[11];
            this.menuTexts = new String[4];
            return;
        }
        if (step == 3) {
            this.sprites[3] = loadSprite(-1);
            this.sprites[4] = loadSprite(-1);
            this.sprites[5] = loadSprite(-1);
            return;
        }
        if (step == 4) {
            this.screenWidth = Strings.getScreenWidth();
            this.screenHeight = Strings.getScreenHeight();
            int bottom = Strings.getSoftKeyHeight();
            this.layout[1] = this.screenWidth * 5 / 100;
            // Without a soft-key bar, room for sprite 4 plus a margin is kept at the bottom.
            if (bottom == 0) {
                bottom = this.sprites[4].getHeight() + this.layout[1];
            }
            this.layout[0] = hudFont.getHeight();
            this.layout[2] = this.layout[1];
            this.layout[3] = this.layout[0];
            this.layout[3] += 10;
            this.layout[4] = this.screenWidth - (this.layout[1] << 1);
            this.layout[5] = this.screenHeight - this.layout[3] - bottom;
            this.layout[6] = this.layout[3];
            this.layout[10] = hudFont.getHeight() + largeFont.getHeight() * menuCounts[0] + this.layout[1];
            this.layout[11] = hudFont.getHeight() + largeFont.getHeight() * menuCounts[1] + this.layout[1];
            this.layout[12] = hudFont.getHeight() + largeFont.getHeight() * menuCounts[2] + this.layout[1];
            this.layout[7] = this.layout[6];
            this.layout[8] = this.layout[7] + this.layout[1] + this.layout[10];
            this.layout[9] = this.layout[8] + this.layout[1] + this.layout[11];
            // Content height: three boxes with their margins, then the last box with one line more
            // than its five entries.
            this.layout[13] = this.layout[10] + this.layout[1] + this.layout[11] + this.layout[1] + this.layout[12] + this.layout[1] + largeFont.getHeight() * (menuCounts[3] + 1)
                    + this.layout[1];
            this.menuTexts[0] = Strings.getString(524349);
            this.menuTexts[1] = Strings.getString(524350);
            this.menuTexts[2] = Strings.getString(524351);
            this.menuTexts[3] = Strings.getString(524348);
            initFrame();
            return;
        }
        if (step == 5) {
            // Nine fixed entries and each variant's stored score from row 5 compete for the 11
            // places.
            this.scoreList[0] = 524352;
            this.scoreList[1] = 524353;
            this.scoreList[2] = 524354;
            this.scoreList[3] = 524355;
            this.scoreList[4] = 524356;
            this.scoreList[5] = 524357;
            this.scoreList[6] = 524358;
            this.scoreList[7] = 524359;
            this.scoreList[8] = 524360;
            this.scoreList[9] = 589854;
            this.scoreList[10] = 589855;
            this.scoreValues[0] = 1890;
            this.scoreValues[1] = 1700;
            this.scoreValues[2] = 1300;
            this.scoreValues[3] = 1100;
            this.scoreValues[4] = 950;
            this.scoreValues[5] = 850;
            this.scoreValues[6] = 700;
            this.scoreValues[7] = 450;
            this.scoreValues[8] = 250;
            this.scoreValues[9] = settings.getRow(5, 0)[0];
            this.scoreValues[10] = settings.getRow(5, 1)[0];
            // insertion sort, highest score first
            for (int i = 1; i < 11; i++) {
                int value = this.scoreValues[i];
                int id = this.scoreList[i];
                int j;
                // Equal values are moved too, so a later entry goes ahead of an earlier one with
                // the same score; a stored 950 lands before the fixed 950.
                for (j = i - 1; j >= 0 && this.scoreValues[j] <= value; j--) {
                    int tmpValue = this.scoreValues[j + 1];
                    this.scoreValues[j + 1] = this.scoreValues[j];
                    this.scoreValues[j] = tmpValue;
                    int tmpId = this.scoreList[j + 1];
                    this.scoreList[j + 1] = this.scoreList[j];
                    this.scoreList[j] = tmpId;
                }
                this.scoreValues[j + 1] = value;
                this.scoreList[j + 1] = id;
            }
            for (int i = 0; i < 11; i++) {
                this.rankNames[i] = Strings.getString(this.scoreList[i]);
                this.rankScores[i] = new StringBuffer().append("").append(this.scoreValues[i]).toString();
            }
        } else if (step == 6) {
            this.menuRows = new int[this.menuTexts.length][];
            // Each section title gets a marquee: the view is the box width minus two margins, the
            // content is the title width, and slot 3 starts at the centring offset, which is
            // negative when the title is too wide.
            for (int i = 0; i < this.menuRows.length; i++) {
                this.menuRows[i] = new int[6];
                this.menuRows[i][0] = this.layout[4] - (this.layout[1] << 1);
                this.menuRows[i][1] = hudFont.stringWidth(this.menuTexts[i]);
                this.menuRows[i][3] = (this.menuRows[i][0] - this.menuRows[i][1]) / 2;
            }
        }
    }

    /**
     * Drops the rankings texts, layout and marquees and disposes the frame.
     */
    public final void unloadRankings() {
        this.layout = null;
        this.scoreList = null;
        this.scoreValues = null;
        for (int i = 0; i < 11; i++) {
            this.rankNames[i] = null;
            this.rankScores[i] = null;
        }
        this.rankNames = null;
        this.rankScores = null;
        this.menuTexts[0] = null;
        this.menuTexts[1] = null;
        this.menuTexts[2] = null;
        this.menuTexts[3] = null;
        this.menuTexts = null;
        this.frame.dispose();
        this.frame = null;
        for (int i = 0; i < this.menuRows.length; i++) {
            this.menuRows[i] = null;
        }
        this.menuRows = null;
    }

    /**
     * Presses and releases (actions 0 and 1) are both mapped, so holding a direction scrolls and
     * letting go stops: code 50 moves the list back toward its start, 56 moves it on, and command
     * 5 exits.
     */
    public final void handleRankingsKey(int key, int action) {
        int code = action != 0 && action != 1 ? 0 : Strings.mapKey(key);
        if (action == 3 && key == 5) {
            this.exitRequested = true;
        }
        if (code == 50) {
            this.scrollDir = 1;
            if (action == 1) {
                this.scrollDir = 0;
                return;
            }
        } else if (code == 56) {
            this.scrollDir = -1;
            if (action == 1) {
                this.scrollDir = 0;
            }
        }
    }

    /**
     * Returns 5 once exit is requested; otherwise scrolls the list, moves the box tops with it and
     * advances the title marquees.
     */
    public final int updateRankings(int delta) {
        if (this.layoutDirty) {
            Strings.clearSoftKeys();
            Strings.setKey(5, 3);
        }
        if (this.exitRequested) {
            return 5;
        }
        if (tick(delta) < 0) {
            return 0;
        }
        int dy = this.frameDelta;
        // The scroll speed is 100 px/s in 10-bit fixed point, so a 50 ms step moves 5120 (5 px).
        // canScrollUp is set once the list has moved up from its start, and it turns on the upper
        // arrow.
        this.scrollPos += this.scrollDir * 102400 * dy / 1000;
        if (this.scrollPos >= 0) {
            this.scrollPos = 0;
            this.canScrollUp = false;
        } else {
            this.canScrollUp = true;
        }
        // The list can move up until its bottom meets the bottom of the area. Example: a 200-pixel
        // area and 350 pixels of content allow -150 pixels, shifted left by 10 bits.
        int limit = this.layout[5] - this.layout[13] << 10;
        if (this.scrollPos <= limit) {
            this.scrollPos = limit;
            this.canScrollDown = false;
        } else {
            this.canScrollDown = true;
        }
        this.layout[6] = this.layout[3] + (this.scrollPos >> 10);
        this.layout[7] = this.layout[6];
        this.layout[8] = this.layout[7] + this.layout[1] + this.layout[10];
        this.layout[9] = this.layout[8] + this.layout[1] + this.layout[11];
        this.sprites[3].update(dy);
        this.sprites[4].update(dy);
        for (int i = 0; i < this.menuRows.length; i++) {
            stepSpring(dy, this.menuRows[i], true);
        }
        return 0;
    }

    /**
     * Draws the header, then each titled box that overlaps the list area, clipped to it, with its
     * title shifted by its marquee and names aligned left and scores right; then the last box with
     * the remaining entries, and the scroll arrows.
     */
    public final void paintRankings(Graphics graphics) {
        paintFrame(graphics);
        hudFont.drawString(graphics, this.menuTexts[3], this.screenWidth >> 1, 0, 17);
        for (int section = 0; section < 3; section++) {
            graphics.setClip(0, this.layout[3], this.screenWidth, this.layout[5]);
            int row = section + 7;
            if (this.layout[row] < this.layout[3] + this.layout[5] && this.layout[row + 3] + this.layout[row] > this.layout[3]) {
                graphics.setColor(9533395);
                graphics.fillRoundRect(this.layout[2], this.layout[row], this.layout[4], this.layout[row + 3], this.screenHeight / 10, this.screenHeight / 10);
                graphics.setClip(this.layout[2] + this.layout[1], this.layout[3], this.layout[4] - (this.layout[1] << 1), this.layout[5]);
                hudFont.drawString(graphics, this.menuTexts[section], this.menuRows[section][3] + this.layout[2] + this.layout[1], this.layout[row], 20);
                graphics.setClip(0, this.layout[3], this.screenWidth, this.layout[5]);
                int lineY = this.layout[row] + hudFont.getHeight();
                for (int k = menuStartIdx[section]; k < menuStartIdx[section] + menuCounts[section]; k++) {
                    largeFont.drawString(graphics, this.rankNames[k], this.layout[2] + (this.layout[1] << 1), lineY, 20);
                    largeFont.drawString(graphics, this.rankScores[k], this.layout[2] + this.layout[4] - (this.layout[1] << 1), lineY, 24);
                    lineY += largeFont.getHeight();
                }
            }
        }
        int boxY = this.layout[9] + this.layout[12] + this.layout[1];
        graphics.setColor(9533395);
        graphics.fillRoundRect(this.layout[2], boxY, this.layout[4], largeFont.getHeight() * (menuCounts[3] + 1) + this.layout[1], this.screenHeight / 10, this.screenHeight / 10);
        int textY = boxY + largeFont.getHeight();
        for (int k = menuStartIdx[3]; k < 11; k++) {
            largeFont.drawString(graphics, this.rankNames[k], this.layout[2] + (this.layout[1] << 1), textY, 20);
            largeFont.drawString(graphics, this.rankScores[k], this.layout[2] + this.layout[4] - (this.layout[1] << 1), textY, 24);
            textY += largeFont.getHeight();
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(16711680);
        // scroll arrows drawn as stacked lines
        for (int k = 0; k < 10; k++) {
            if (this.canScrollUp) {
                // Each arrow is ten lines whose half-width grows by one per line, so the upper one
                // points up above the area and the lower one points down below it.
                graphics.drawLine((this.screenWidth >> 1) - k, this.layout[3] - this.layout[1] + k, (this.screenWidth >> 1) + k, this.layout[3] - this.layout[1] + k);
            }
            if (this.canScrollDown) {
                graphics.drawLine((this.screenWidth >> 1) - k, this.layout[3] + this.layout[5] + this.layout[1] - k, (this.screenWidth >> 1) + k,
                        this.layout[3] + this.layout[5] + this.layout[1] - k);
            }
        }
        graphics.setClip(0, 0, 0, 0);
    }

    /**
     * Loads the collection in steps: 0 resets the cursor and reads both variants' unlock flags, 4,
     * 6 and 7 load the cell, cursor and arrow sprites, 9 lays out. Layout slots: 0 small gap (a
     * third of the font height), 1 margin, 2 header height, 3 panel width, 4 visible height, 5 and
     * 6 panel tops, 7 panel content height, 8 and 9 grid tops per page, 10 grid area height, 11
     * cell width, 12 horizontal gap, 13 vertical gap.
     */
    public final void loadCollection(int step) {
        if (step == 0) {
            this.exitRequested = false;
            this.layoutDirty = true;
            this.colIndex = 0;
            this.rowIndex = 0;
            this.offsetX = 0;
            this.offsetXTarget = 0;
            this.layout = new int[14];
            this.sprites = new Sprite[23];
            this.headerText = Strings.getString(524307);
            this.leftText = Strings.getString(589854);
            this.rightText = Strings.getString(589855);
            this.flagsA = settings.getRow(0, 0);
            this.flagsB = settings.getRow(0, 1);
            initFrame();
            return;
        }
        if (step == 4) {
            this.sprites[12] = loadSprite(1835041);
            this.sprites[11] = loadSprite(1835042);
            return;
        }
        if (step == 6) {
            this.sprites[17] = loadSprite(-1);
            this.sprites[18] = loadSprite(1835043);
            return;
        }
        if (step == 7) {
            this.sprites[19] = loadSprite(1835044);
            this.sprites[20] = loadSprite(1835047);
            this.sprites[21] = loadSprite(1835045);
            this.sprites[22] = loadSprite(1835046);
            return;
        }
        if (step != 8 && step == 9) {
            int bottom = Strings.getSoftKeyHeight();
            this.screenWidth = Strings.getScreenWidth();
            this.screenHeight = Strings.getScreenHeight();
            this.offsetX = 0;
            this.offsetXTarget = 0;
            this.offsetY = 0;
            this.offsetYTarget = 0;
            if (bottom == 0) {
                bottom = 2;
            }
            this.layout[0] = hudFont.getHeight() / 3;
            this.layout[1] = this.screenWidth * 5 / 100;
            this.layout[2] = hudFont.getHeight() + this.layout[0];
            this.layout[3] = this.screenWidth - (this.layout[1] << 1);
            this.layout[4] = this.screenHeight - bottom - this.layout[2];
            this.layout[5] = this.layout[2];
            this.layout[7] = this.layout[4] - this.layout[0];
            this.layout[6] = this.layout[5];
            this.layout[8] = this.layout[5] + hudFont.getHeight() + this.layout[0];
            this.layout[9] = this.layout[6] + hudFont.getHeight() + this.layout[0];
            this.layout[10] = this.layout[7] - this.layout[2];
            this.layout[11] = this.sprites[11].getWidth();
            this.layout[12] = (this.layout[3] - (this.layout[1] << 1) - this.layout[11] * 3) / 3;
            this.layout[13] = this.layout[10] - this.layout[11] * 3 >> 1;
            // When three cells do not fit vertically the gap comes out negative; the panel is then
            // made taller and the gap set to 5% of the width.
            if (this.layout[13] < 0) {
                this.layout[7] -= this.layout[13] * 3 - (this.layout[11] >> 1);
                this.layout[13] = this.screenWidth * 5 / 100;
            }
        }
    }

    /**
     * Releases the collection sprites and texts and disposes the frame.
     */
    public final void unloadCollection() {
        this.layout = null;
        this.headerText = null;
        this.leftText = null;
        this.rightText = null;
        releaseSpriteArray(this.sprites);
        this.frame.dispose();
        this.frame = null;
    }

    /**
     * Handles collection input. An open dialog takes the key and is closed by fire or command 1.
     * Direction keys move the cursor only when the page slide has finished: right past the third
     * cell on page 0 slides to page 1 and wraps to its first cell, left past the first cell on
     * page 1 slides back, and other edges clamp. The vertical scroll target then follows the
     * cursor row. Command 5 exits; fire or command 0 opens a dialog about the selected cell.
     */
    public final void handleCollectionKey(int key, int action) {
        int code = action == 0 ? Strings.mapKey(key) : 0;
        if (this.dialogOpen) {
            this.dialog.handleKey(key, action);
            if (code == 53 || action == 3 && key == 1) {
                this.dialogDirty = true;
                this.layoutDirty = true;
            }
            return;
        }
        if (code != 53 && action != 3) {
            if (this.offsetX == this.offsetXTarget) {
                if (code == 52) {
                    this.rowIndex--;
                    if (this.rowIndex < 0) {
                        if (this.offsetX != 0) {
                            this.offsetXTarget = 0;
                            this.rowIndex = 2;
                        } else {
                            this.rowIndex = 0;
                        }
                    }
                } else if (code == 54) {
                    this.rowIndex++;
                    if (this.rowIndex > 2) {
                        if (this.offsetX == 0) {
                            this.offsetXTarget = this.layout[3] + (this.layout[1] << 1) << 10;
                            this.rowIndex = 0;
                        } else {
                            this.rowIndex = 2;
                        }
                    }
                } else if (code == 50) {
                    this.colIndex--;
                    if (this.colIndex < 0) {
                        this.colIndex = 0;
                    }
                } else if (code == 56) {
                    this.colIndex++;
                    if (this.colIndex > 2) {
                        this.colIndex = 2;
                    }
                }
            }
            // keep the cursor row inside the visible area
            int cursorY;
            // cursorY is the screen y of the cursor row: when its lower half passes the visible
            // area the view scrolls to the bottom, and when its upper half is above it, or the
            // first row is selected, the view returns to the top.
            if ((cursorY = -(this.offsetY >> 10) + (this.layout[13] >> 1) + (this.sprites[12].getHeight() >> 1) + this.layout[8] + this.colIndex % 3 * (this.layout[11] + (this.layout[13] >> 1)))
                    + (this.layout[11] >> 1) > this.layout[2] + this.layout[4]) {
                this.offsetYTarget = this.layout[7] + (this.layout[12] << 1) - this.layout[4] << 10;
                return;
            }
            if (cursorY - (this.layout[11] >> 1) < this.layout[2] || this.colIndex == 0 && this.offsetYTarget != 0) {
                this.offsetYTarget = 0;
            }
            return;
        }
        if (key == 5) {
            this.exitRequested = true;
            return;
        }
        if (this.offsetX == this.offsetXTarget && (code == 53 || key == 0)) {
            int[] flags = this.flagsB;
            // Example: colIndex 1 and rowIndex 2 select cell 5; the page follows the slide target.
            int cell = this.colIndex % 3 * 3 + this.rowIndex;
            int page = 1;
            if (this.offsetXTarget == 0) {
                flags = this.flagsA;
                page = 0;
            }
            // A locked cell shows its hint for that page; an unlocked one shows its two texts
            // joined by a backslash-n sequence.
            if (flags[cell] == 0) {
                startDialog(8, 1, Strings.getString(helpIconIds[page][cell]), null);
                return;
            }
            startDialog(8, 1, new StringBuffer().append(Strings.getString(helpTextIdsA[cell])).append("\\n").append(Strings.getString(helpTextIdsB[cell])).toString(), null);
        }
    }

    /**
     * Returns 5 once exit is requested; otherwise eases the page slide and vertical scroll. Each
     * step covers the gap times frame time over 240 ms, and a step of a quarter pixel or less
     * snaps. Example: a 240-pixel slide and a 50 ms step move 50 pixels first.
     */
    public final int updateCollection(int delta) {
        if (this.dialogDirty) {
            closeDialog();
        }
        if (this.layoutDirty) {
            Strings.clearSoftKeys();
            Strings.setKey(0, 1);
            Strings.setKey(5, 3);
            this.layoutDirty = false;
        }
        if (this.exitRequested) {
            return 5;
        }
        if (tick(delta) < 0) {
            return 0;
        }
        int dy = this.frameDelta;
        if (this.dialogOpen) {
            this.dialog.update(dy);
        }
        if (this.offsetX != this.offsetXTarget) {
            int move;
            if (Math.abs(move = ((this.offsetXTarget - this.offsetX) * dy >> 4) / 15) <= 256) {
                this.offsetX = this.offsetXTarget;
            } else {
                this.offsetX += move;
            }
        }
        if (this.offsetY != this.offsetYTarget) {
            int move;
            if (Math.abs(move = ((this.offsetYTarget - this.offsetY) * dy >> 4) / 15) <= 256) {
                this.offsetY = this.offsetYTarget;
            } else {
                this.offsetY += move;
            }
        }
        return 0;
    }

    /**
     * Draws the header and the two pages side by side, page 1 one panel width plus two margins to
     * the right, both shifted by the slide and scroll; a 3 by 3 grid of cell frames on each with
     * sprite 12 over unlocked cells; and, while the slide is at rest, the cursor with arrows for
     * the directions it can still move.
     */
    public final void paintCollection(Graphics graphics) {
        int scrollX = -(this.offsetX >> 10);
        int scrollY = -(this.offsetY >> 10);
        int pageShift = 0;
        paintFrame(graphics);
        hudFont.drawString(graphics, this.headerText, this.screenWidth >> 1, hudFont.getHeight() >> 2, 17);
        graphics.setClip(0, this.layout[2], this.screenWidth, this.layout[4]);
        for (int page = 0; page < 2; page++) {
            int panelX;
            if ((panelX = scrollX + this.layout[1] + page * (this.layout[3] + (this.layout[1] << 1))) <= this.screenWidth && panelX + this.layout[3] >= 0) {
                int boxBottom = this.layout[7];
                int boxH = boxBottom + this.layout[12];
                graphics.setColor(9666756);
                graphics.fillRect(panelX, scrollY + this.layout[5], this.layout[3], boxH);
                graphics.setColor(6178692);
                graphics.drawRect(panelX, scrollY + this.layout[5], this.layout[3], boxH);
                hudFont.drawString(graphics, page == 0 ? this.leftText : this.rightText, scrollX + (this.screenWidth >> 1) + page * (this.layout[3] + (this.layout[1] << 1)),
                        scrollY + this.layout[6] + (hudFont.getHeight() >> 3), 17);
            }
        }
        // Rows 0 to 2 belong to page 0 and 3 to 5 to page 1; the flags are indexed row % 3 * 3 +
        // column.
        for (int row = 0; row < 6; row++) {
            graphics.setColor(8151989);
            int baseIndex;
            int[] flags;
            if (row > 2) {
                baseIndex = 9;
                pageShift = this.layout[3] + (this.layout[1] << 1);
                flags = this.flagsB;
            } else {
                baseIndex = 8;
                flags = this.flagsA;
            }
            int cellY = (this.layout[13] >> 1) + (this.sprites[12].getHeight() >> 1) + this.layout[baseIndex] + row % 3 * (this.layout[11] + (this.layout[13] >> 1)) + scrollY;
            int rowX;
            if ((rowX = scrollX + (this.layout[1] << 1) + (this.layout[12] >> 1) + pageShift) <= this.screenWidth && rowX + this.layout[3] >= 0) {
                int cellX = rowX + (this.sprites[12].getWidth() >> 1);
                for (int col = 0; col < 3; col++) {
                    this.sprites[11].paint(graphics, cellX, cellY);
                    if (flags[row % 3 * 3 + col] > 0) {
                        this.sprites[12].paint(graphics, cellX, cellY);
                    }
                    cellX += this.layout[11] + this.layout[12];
                }
            }
        }
        if (this.offsetX == this.offsetXTarget) {
            int base;
            if (this.colIndex > 2) {
                base = 9;
            } else {
                base = 8;
            }
            int cursorY = scrollY + (this.layout[13] >> 1) + (this.sprites[12].getHeight() >> 1) + this.layout[base] + this.colIndex % 3 * (this.layout[11] + (this.layout[13] >> 1));
            int cursorX = (this.layout[1] << 1) + (this.layout[12] >> 1) + (this.layout[11] + this.layout[12]) * this.rowIndex;
            int halfW = this.sprites[12].getWidth() >> 1;
            this.sprites[18].paint(graphics, cursorX + halfW, cursorY);
            // Left arrow unless at the first cell of page 0, right arrow unless at the last cell
            // of page 1, up and down arrows unless at the top or bottom row.
            if (this.rowIndex > 0 || this.offsetX != 0) {
                this.sprites[21].paint(graphics, cursorX + halfW, cursorY);
            }
            if (this.rowIndex < 2 || this.offsetX == 0) {
                this.sprites[22].paint(graphics, cursorX + halfW, cursorY);
            }
            if (this.colIndex > 0) {
                this.sprites[19].paint(graphics, cursorX + halfW, cursorY);
            }
            if (this.colIndex < 2) {
                this.sprites[20].paint(graphics, cursorX + halfW, cursorY);
            }
        }
        if (this.dialogOpen) {
            paintDialogFrame(graphics, this.dialogX, this.dialogY);
        }
    }

    /**
     * Loads the variant picker: 0 puts the highlight on the current variant and reads the texts, 2
     * and 8 load the sprites, 4 creates the frame, 9 lays out and starts the title marquee across
     * the full width. Layout slots: 1 and 2 the x of the two choice sprites near a third and two
     * thirds of the width, 3 their y, 4 the label x, 5 the footer row y, 6 half a highlight
     * height, 7 the footer height.
     */
    public final void loadModeSelect(int step) {
        if (step == 0) {
            this.exitRequested = false;
            this.layoutDirty = true;
            this.leaveRequested = false;
            if (this.variant == 1) {
                this.sliderX = this.screenWidth >> 2 << 10;
            } else {
                this.sliderX = this.screenWidth - (this.screenWidth >> 2) << 10;
            }
            this.sliderTarget = this.sliderX;
            this.sprites = new Sprite[5];
            this.layout = new int[8];
            this.menuTitle = Strings.getString(589853);
            this.leftLabel = Strings.getString(589854);
            this.rightLabel = Strings.getString(589855);
            return;
        }
        if (step == 2) {
            this.sprites[0] = loadSprite(1835051);
            this.sprites[1] = loadSprite(1835052);
            this.sprites[2] = loadSprite(1835053);
            return;
        }
        if (step == 4) {
            initFrame();
            return;
        }
        if (step == 8) {
            this.sprites[3] = loadSprite(1835054);
            this.sprites[4] = loadSprite(1835055);
            return;
        }
        if (step == 9) {
            this.screenWidth = Strings.getScreenWidth();
            this.screenHeight = Strings.getScreenHeight();
            this.layout[1] = this.screenWidth / 3 - (this.sprites[0].getWidth() >> 1);
            this.layout[2] = (this.screenWidth << 1) / 3 + (this.sprites[0].getWidth() >> 1);
            this.layout[4] = this.screenWidth >> 1;
            this.layout[6] = this.sprites[2].getHeight() >> 1;
            this.layout[7] = Strings.getSoftKeyHeight() + this.layout[6];
            this.layout[5] = this.screenHeight - this.layout[7] + (this.layout[6] >> 1) + 1;
            this.layout[3] = this.screenHeight - this.layout[7] - this.sprites[2].getHeight();
            setScrollSpeed(this.screenWidth, menuFont.stringWidth(this.menuTitle));
            resetSpring();
        }
    }

    /**
     * Releases the picker sprites and frame and clears the static cursor, so the next startDialog
     * loads the cursor for the chosen variant.
     */
    public final void unloadModeSelect() {
        releaseSpriteArray(this.sprites);
        cursorSprite = null;
        this.frame.dispose();
    }

    /**
     * Left selects variant 1, right variant 0, fire or command 0 confirms and command 5 exits; the
     * variant is written to row 10 after every key, changed or not.
     */
    public final void handleModeSelectKey(int key, int action) {
        int code = action == 0 ? Strings.mapKey(key) : 0;
        if (action == 3) {
            if (key == 5) {
                this.exitRequested = true;
            } else if (key == 0) {
                this.leaveRequested = true;
            }
        }
        if (code == 52) {
            this.sliderTarget = this.screenWidth >> 2 << 10;
            this.variant = 1;
        } else if (code == 54) {
            this.sliderTarget = this.screenWidth - (this.screenWidth >> 2) << 10;
            this.variant = 0;
        } else if (code == 53) {
            this.leaveRequested = true;
        }
        settings.getRow(10, 0)[0] = this.variant;
    }

    /**
     * Returns 8 to confirm or 5 to exit; otherwise animates the sprites, eases the highlight (gap
     * times frame time over 160 ms, snapping within a quarter pixel) and scrolls the title
     * marquee.
     */
    public final int updateModeSelect(int delta) {
        if (this.layoutDirty) {
            Strings.clearSoftKeys();
            Strings.setKey(0, 1);
            Strings.setKey(5, 3);
            this.layoutDirty = false;
        }
        if (this.leaveRequested) {
            return 8;
        }
        if (this.exitRequested) {
            return 5;
        }
        if (tick(delta) < 0) {
            return 0;
        }
        int dy = this.frameDelta;
        this.sprites[2].update(dy);
        this.sprites[3].update(dy);
        this.sprites[4].update(dy);
        if (this.sliderX != this.sliderTarget) {
            int move;
            if (Math.abs(move = ((this.sliderTarget - this.sliderX) * dy >> 4) / 10) <= 256) {
                this.sliderX = this.sliderTarget;
            } else {
                this.sliderX += move;
            }
        }
        stepSpring(dy, springState, false);
        return 0;
    }

    /**
     * Draws the title with its marquee, the footer bands, the highlight under the selected choice,
     * both choice sprites and the footer icon and label. min is 0 unless the sprites would overlap
     * the title; then it is negative and the sprites move down by that amount. The two labels are
     * one screen width apart and shift left by the highlight position. Example: width 240 and
     * variant 1 (position 60) put rightLabel at x 60 and leftLabel at 300, off screen.
     */
    public final void paintModeSelect(Graphics graphics) {
        int boxX = this.layout[1];
        int slide = -(this.sliderX >> 10);
        if (this.variant == 0) {
            boxX = this.layout[2];
        }
        paintFrame(graphics);
        menuFont.drawString(graphics, this.menuTitle, (this.screenWidth >> 1) - 2 + springState[3], 0, 17);
        int min = Math.min(0, this.layout[3] - this.sprites[0].getOffsetY() - menuFont.getHeight());
        graphics.setColor(16626432);
        graphics.fillRect(0, this.screenHeight - this.layout[7], this.screenWidth, this.layout[7]);
        graphics.setColor(9454611);
        graphics.fillRect(0, this.screenHeight - this.layout[7] - 1, this.screenWidth, 1);
        graphics.setColor(14641444);
        if (min > 0) {
            graphics.fillRect(0, this.screenHeight - this.layout[7] - (this.sprites[2].getHeight() >> 2) - 1, this.screenWidth, this.sprites[2].getHeight() >> 2);
        }
        graphics.fillRect(0, this.screenHeight - Strings.getSoftKeyHeight(), this.screenWidth, Strings.getSoftKeyHeight());
        this.sprites[2].paint(graphics, boxX, this.layout[3] - min);
        this.sprites[0].paint(graphics, this.layout[2], this.layout[3] - min);
        this.sprites[1].paint(graphics, this.layout[1], this.layout[3] - min);
        if (this.variant == 0) {
            this.sprites[3].paint(graphics, this.screenWidth >> 1, this.layout[5]);
        }
        if (this.variant == 1) {
            this.sprites[4].paint(graphics, this.screenWidth >> 1, this.layout[5]);
        }
        menuFont.drawString(graphics, this.rightLabel, this.layout[4] + slide, this.layout[5] - (menuFont.getHeight() >> 1), 17);
        menuFont.drawString(graphics, this.leftLabel, this.layout[4] + this.screenWidth + slide, this.layout[5] - (menuFont.getHeight() >> 1), 17);
        graphics.setClip(0, 0, 0, 0);
    }

    /**
     * Loads the five paper sprites and lays them out; layoutPaper can run again after a size
     * change.
     */
    public final void loadPaper() {
        this.spriteXs = new int[5];
        this.spriteYs = new int[5];
        this.rankSprites = new Sprite[5];
        this.rankSprites[0] = loadSprite(1835009);
        this.rankSprites[1] = loadSprite(1769577);
        this.rankSprites[2] = loadSprite(1835008);
        this.rankSprites[3] = loadSprite(1769576);
        this.rankSprites[4] = loadSprite(1835010);
        layoutPaper();
    }

    /**
     * Ruled lines every 8% of the height, from 20% of the width for 70% of it, starting a third of
     * a step above the bottom of sprite 0. Example: 240 by 320 gives a 25-pixel step, left 48,
     * width 168. Sprite 0 is anchored at the right edge and top, sprite 2 at the bottom, and the
     * margin column at mid-height.
     */
    public final void layoutPaper() {
        this.screenWidth = Strings.getScreenWidth();
        this.screenHeight = Strings.getScreenHeight();
        this.gridStep = 8 * this.screenHeight / 100;
        this.gridLeft = this.screenWidth * 20 / 100;
        this.gridWidth = this.screenWidth * 70 / 100;
        this.gridFirstY = this.rankSprites[0].getHeight() - this.gridStep / 3;
        this.spriteXs[0] = this.screenWidth;
        this.spriteYs[0] = 0;
        this.spriteYs[2] = this.screenHeight;
        this.spriteXs[4] = this.rankSprites[4].getOffsetX();
        this.spriteYs[4] = this.screenHeight >> 1;
    }

    public final void unloadPaper() {
        this.spriteXs = null;
        this.spriteXs = null;
        releaseSpriteArray(this.rankSprites);
    }

    /**
     * Fills the page, draws the ruled lines while a full step remains above the bottom, tiles
     * sprite 1 down the left between sprites 3 and 2, draws the three fixed sprites, then the
     * margin column.
     */
    public final void paintPaper(Graphics graphics) {
        int tileH = this.rankSprites[4].getHeight();
        graphics.setColor(14216176);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(10206160);
        for (int lineY = this.gridFirstY; lineY < this.screenHeight - this.gridStep; lineY += this.gridStep) {
            graphics.fillRect(this.gridLeft, lineY, this.gridWidth, 1);
        }
        for (int y = this.rankSprites[3].getHeight(); y < this.screenHeight - this.rankSprites[2].getHeight(); y += this.rankSprites[1].getHeight()) {
            this.rankSprites[1].paint(graphics, this.spriteXs[1], y);
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.rankSprites[0].paint(graphics, this.spriteXs[0], this.spriteYs[0]);
        this.rankSprites[2].paint(graphics, this.spriteXs[2], this.spriteYs[2]);
        this.rankSprites[3].paint(graphics, this.spriteXs[3], this.spriteYs[3]);
        // the margin column is tiled upwards and downwards from the middle, shifting left by one pixel per tile
        int tileY = this.spriteYs[4];
        int shift = 0;
        // Example: tiles 40 high from y 160 are drawn at 160, 120, 80 and 40 shifted 0 to 3
        // pixels, and below from 200 on, shifted again from 0.
        while (tileY >= tileH) {
            this.rankSprites[4].paint(graphics, this.spriteXs[4] - shift, tileY);
            tileY -= tileH;
            shift++;
        }
        int lowerY = this.spriteYs[4] + tileH;
        int lowerShift = 0;
        while (lowerY <= this.screenHeight - Strings.getSoftKeyHeight()) {
            this.rankSprites[4].paint(graphics, this.spriteXs[4] - lowerShift, lowerY);
            lowerY += tileH;
            lowerShift++;
        }
    }

    /**
     * Loads the per-level list in stages: 0 resets scrolling and reads row 20 of both variants, 8
     * loads the texts and frame, 9 lays out and builds the name and value strings, with empty
     * strings for levels 0, 4, 8 and 12. Layout slots: 1 margin, 0 header height, 4 list top, 2
     * box x, 3 box width, 5 list height, 6 scrolled top, 7 and 8 the two box tops, 9 and 10 their
     * heights (header plus 11 lines), 11 the content height, 12 and 13 the name and value columns.
     */
    public final void setupStage(int stage, boolean canExitFlag) {
        if (stage == 0) {
            this.exitRequested = false;
            this.layoutDirty = true;
            this.leaveRequested = false;
            tutorialSeen = false;
            this.dirInput = 0;
            this.scrollOffset = 0;
            this.scrollUp = false;
            this.scrollDown = true;
            this.sprites = new Sprite[8];
            this.sprites[6] = loadSprite(-1);
            this.layout = new int[14];
            this.itemValues = new int[2][];
            this.sectionTitles = new String[2];
            this.leftTexts = new String[2][15];
            this.rightTexts = new String[2][15];
            this.itemValues[0] = settings.getRow(20, 0);
            this.itemValues[1] = settings.getRow(20, 1);
            this.canExit = canExitFlag;
            return;
        }
        if (stage == 8) {
            this.titleStr = Strings.getString(524308);
            this.sectionTitles[0] = Strings.getString(589854);
            this.sectionTitles[1] = Strings.getString(589855);
            initFrame();
            return;
        }
        if (stage == 9) {
            int dh = Strings.getSoftKeyHeight();
            this.screenWidth = Strings.getScreenWidth();
            this.screenHeight = Strings.getScreenHeight();
            // An open dialog is resized as well, and the next paint clears under it.
            if (this.dialogOpen) {
                layoutDialog();
                this.forceRedraw = true;
            }
            this.layout[1] = this.screenWidth * 5 / 100;
            if (dh == 0) {
                dh = this.sprites[6].getHeight() + this.layout[1];
            }
            this.layout[0] = hudFont.getHeight();
            this.layout[4] = this.layout[0];
            this.layout[4] += 10;
            this.layout[2] = this.layout[1];
            this.layout[3] = this.screenWidth - (this.layout[1] << 1);
            this.layout[5] = this.screenHeight - this.layout[4] - dh;
            this.layout[6] = this.layout[4];
            this.layout[7] = this.layout[6];
            this.layout[9] = hudFont.getHeight() + largeFont.getHeight() * 11 + this.layout[1];
            this.layout[8] = this.layout[7] + this.layout[9] + this.layout[1];
            this.layout[10] = this.layout[9];
            this.layout[11] = (this.layout[9] << 1) + this.layout[1];
            int maxWidth = 0;
            for (int i = 0; i < 15; i++) {
                switch (i) {
                    case 0:
                    case 4:
                    case 8:
                    case 12:
                        this.leftTexts[0][i] = "";
                        this.leftTexts[1][i] = "";
                        this.rightTexts[0][i] = "";
                        this.rightTexts[1][i] = "";
                        break;
                    default:
                        this.leftTexts[0][i] = Strings.getString(levelNameIdsA[i]);
                        this.leftTexts[1][i] = Strings.getString(levelNameIdsB[i]);
                        this.rightTexts[0][i] = new StringBuffer().append("").append(this.itemValues[0][i]).toString();
                        this.rightTexts[1][i] = new StringBuffer().append("").append(this.itemValues[1][i]).toString();
                        break;
                }
                int max = Math.max(smallFont.stringWidth(this.leftTexts[0][i]), maxWidth);
                maxWidth = Math.max(smallFont.stringWidth(this.leftTexts[1][i]), max);
            }
            // The name and value columns are centred as a block around the widest name of either
            // variant. Example: box width 216, margin 12 and a widest name of 100 give an indent
            // of 51.
            int margin = this.layout[3] - (maxWidth + 1 + this.layout[1]) >> 1;
            this.layout[12] = this.layout[2] + margin;
            this.layout[13] = this.layout[12] + maxWidth + this.layout[1];
        }
    }

    /**
     * Releases the screen's sprites and drops its texts and frame.
     */
    public final void releaseFrames() {
        releaseSpriteArray(this.sprites);
        releaseSpriteArray((Sprite[]) null);
        this.itemValues = null;
        this.titleStr = null;
        this.sectionTitles[0] = null;
        this.sectionTitles[1] = null;
        this.sectionTitles = null;
        for (int i = 0; i < 15; i++) {
            this.leftTexts[0][i] = null;
            this.leftTexts[1][i] = null;
            this.rightTexts[0][i] = null;
            this.rightTexts[1][i] = null;
        }
        this.leftTexts[0] = null;
        this.leftTexts[1] = null;
        this.leftTexts = null;
        this.frame.dispose();
        this.frame = null;
    }

    /**
     * Command 66670, or fire when the screen cannot exit, asks to continue; command 5 exits; codes
     * 50 and 56 scroll while held, as on the rankings.
     */
    public final void handleBackKey(int key, int action) {
        int code = action != 0 && action != 1 ? 0 : Strings.mapKey(key);
        if (action == 3) {
            if (key == 66670) {
                this.leaveRequested = true;
            } else if (key == 5) {
                this.exitRequested = true;
            }
        }
        if (!this.canExit && code == 53) {
            this.leaveRequested = true;
        }
        if (code == 50) {
            this.dirInput = 1;
            if (action == 1) {
                this.dirInput = 0;
                return;
            }
        } else if (code == 56) {
            this.dirInput = -1;
            if (action == 1) {
                this.dirInput = 0;
            }
        }
    }

    /**
     * Offers command 5 when canExit is set and 66670 otherwise, returns 8 or 5 once requested, and
     * scrolls the list at 100 pixels a second between its start and the point where its bottom
     * meets the area's bottom.
     */
    public final int updateEnding(int delta) {
        if (this.layoutDirty) {
            Strings.clearSoftKeys();
            if (this.canExit) {
                Strings.setKey(5, 3);
            } else {
                Strings.setKey(66670, 1);
            }
            this.layoutDirty = false;
        }
        if (this.leaveRequested) {
            return 8;
        }
        if (this.exitRequested) {
            return 5;
        }
        if (tick(delta) < 0) {
            return 0;
        }
        int dy = this.frameDelta;
        this.scrollOffset += this.dirInput * 102400 * dy / 1000;
        if (this.scrollOffset >= 0) {
            this.scrollOffset = 0;
            this.scrollUp = false;
        } else {
            this.scrollUp = true;
        }
        int limit = this.layout[5] - this.layout[11] << 10;
        if (this.scrollOffset <= limit) {
            this.scrollOffset = limit;
            this.scrollDown = false;
        } else {
            this.scrollDown = true;
        }
        this.layout[6] = this.layout[4] + (this.scrollOffset >> 10);
        this.layout[7] = this.layout[6];
        this.layout[8] = this.layout[6] + this.layout[9] + this.layout[1];
        return 0;
    }

    /**
     * Draws the title and, for each variant's box that overlaps the list area, its section title
     * and one line per level whose value is 0 or more; lines of hidden levels take no space. The
     * scroll arrows come last.
     */
    public final void paintEnding(Graphics graphics) {
        paintFrame(graphics);
        hudFont.drawString(graphics, this.titleStr, this.screenWidth >> 1, 0, 17);
        for (int section = 0; section < 2; section++) {
            graphics.setClip(0, this.layout[4], this.screenWidth, this.layout[5]);
            int row = section + 7;
            if (this.layout[row] < this.layout[4] + this.layout[5] && this.layout[row + 2] + this.layout[row] > this.layout[4]) {
                graphics.setColor(9533395);
                graphics.fillRoundRect(this.layout[2], this.layout[row], this.layout[3], this.layout[row + 2], this.screenHeight / 10, this.screenHeight / 10);
                hudFont.drawString(graphics, this.sectionTitles[section], this.layout[2] + (this.layout[3] >> 1), this.layout[row], 17);
                int lineY = this.layout[row] + hudFont.getHeight();
                for (int item = 0; item < 15; item++) {
                    if (this.itemValues[section][item] >= 0) {
                        largeFont.drawString(graphics, this.leftTexts[section][item], this.layout[12], lineY, 20);
                        largeFont.drawString(graphics, this.rightTexts[section][item], this.layout[13], lineY, 20);
                        lineY += largeFont.getHeight();
                    }
                }
            }
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(16711680);
        for (int k = 0; k < 10; k++) {
            if (this.scrollUp) {
                graphics.drawLine((this.screenWidth >> 1) - k, this.layout[4] - this.layout[1] + k, (this.screenWidth >> 1) + k, this.layout[4] - this.layout[1] + k);
            }
            if (this.scrollDown) {
                graphics.drawLine((this.screenWidth >> 1) - k, this.layout[4] + this.layout[5] + this.layout[1] - k, (this.screenWidth >> 1) + k, this.layout[4] + this.layout[5] + this.layout[1] - k);
            }
        }
        graphics.setClip(0, 0, 0, 0);
    }

    /**
     * Loads the tutorial in stages: 0 allocates, 1 loads three pairs of sprites (2, 4, 6 for
     * variant 0 and 3, 5, 7 for variant 1; 2 and 3 use the dialog cursor ids, 4 to 7 are the intro
     * crossings), 2 loads the background sprites, 4 lays out and rebuilds an open dialog, 8
     * restarts the sequence, 9 sets row 8 for both variants.
     */
    public final void runStage(int stage) {
        if (stage == 0) {
            this.exitRequested = false;
            this.layoutDirty = true;
            this.leaveRequested = false;
            this.sprites = new Sprite[8];
            return;
        }
        if (stage == 1) {
            this.sprites[2] = loadSprite(1769522);
            this.sprites[3] = loadSprite(1769535);
            this.sprites[4] = loadSprite(1769523);
            this.sprites[5] = loadSprite(1769536);
            this.sprites[6] = loadSprite(1769524);
            this.sprites[7] = loadSprite(1769537);
            return;
        }
        if (stage == 2) {
            this.sprites[0] = loadSprite(1769511);
            this.sprites[1] = loadSprite(-1);
            return;
        }
        if (stage == 4) {
            this.screenWidth = Strings.getScreenWidth();
            this.screenHeight = Strings.getScreenHeight();
            // The upper half is the banner; the icon is centred a quarter of sprite 0's height
            // below it.
            this.bannerH = this.screenHeight >> 1;
            this.centerX = this.screenWidth >> 1;
            this.iconY = this.bannerH + this.sprites[0].getHeight() / 4;
            if (this.dialogOpen) {
                // rebuild the open dialog for the new screen size
                // The dialog is rebuilt for the new size. Its text is copied before dispose, and
                // its icon is handed to the new dialog instead of being released.
                int dType = this.dialogType;
                int dArg = this.dialogArg;
                String text = new String(this.dialogText);
                this.dialog.dispose();
                this.dialog = null;
                this.startDialog(dType, dArg, text, this.dialogIcon);
                this.forceRedraw = true;
            }
            return;
        }
        if (stage == 8) {
            this.animIndex = 0;
            this.animState = 0;
            return;
        }
        if (stage == 9) {
            settings.getRow(8, 0)[0] = 1;
            settings.getRow(8, 1)[0] = 1;
        }
    }

    /**
     * Releases whatever the current screen loaded into sprites.
     */
    public final void releaseAll() {
        releaseSpriteArray(this.sprites);
    }

    /**
     * With a dialog open, fire or a command closes it; closing a type 0 dialog also moves to the
     * next tutorial step after 600 ms. Otherwise command 66667 or fire ends the current wait and
     * command 5 exits.
     */
    public final void handleTimerKey(int key, int action) {
        int code = action == 0 ? Strings.mapKey(key) : 0;
        if (this.dialogOpen) {
            this.dialog.handleKey(key, action);
            if (action == 3 || code == 53) {
                if (this.dialogType == 0) {
                    this.animIndex++;
                    this.animTimer = 600;
                }
                this.dialogDirty = true;
            }
            return;
        }
        if (action == 3) {
            if (key == 66667) {
                this.animTimer = 0;
            } else if (key == 5) {
                this.exitRequested = true;
            }
        }
        if (code == 53) {
            this.animTimer = 0;
        }
    }

    /**
     * Runs the tutorial and returns 5 on exit or 9 when it is over: an 8-second intro, then three
     * dialogs in turn, each after the previous one is closed and 600 ms have passed. While a
     * dialog is open only it updates, so each dialog is started once. The cursor alternates
     * between the two variants' sprites; after the last step a freshly loaded cursor replaces it,
     * so cursorSprite no longer refers to an entry of sprites.
     */
    public final int updateSections(int delta) {
        if (this.dialogDirty) {
            closeDialog();
        }
        if (this.layoutDirty) {
            Strings.clearSoftKeys();
            Strings.setKey(66667, 1);
            this.layoutDirty = false;
        }
        if (this.exitRequested) {
            return 5;
        }
        if (tick(delta) < 0) {
            return 0;
        }
        int dy = this.frameDelta;
        if (this.dialogOpen) {
            this.dialog.update(dy);
            return 0;
        }
        switch (this.animState) {
            case 0:
                this.animTimer = 8000;
                this.animState = 1;
                break;
            case 1:
                this.animTimer -= dy;
                if (this.animTimer <= 0) {
                    switch (this.animIndex) {
                        case 0:
                            cursorSprite = this.sprites[2];
                            startDialog(0, 1, Strings.getString(589846), null);
                            break;
                        case 1:
                            cursorSprite = this.sprites[3];
                            startDialog(0, 1, Strings.getString(589847), null);
                            break;
                        case 2:
                            cursorSprite = this.sprites[2];
                            startDialog(0, 1, Strings.getString(589848), null);
                            break;
                        default:
                            cursorSprite = loadSprite(1769522);
                            this.animState = 2;
                            break;
                    }
                }
                break;
            case 2:
                return 9;
        }
        this.sprites[1].update(dy);
        return 0;
    }

    /**
     * Draws two gradient bands (the top one from the fourth row colours of SlotGameScreen), the
     * background sprites and, during the intro, one crossing sprite with its caption, then the
     * dialog.
     */
    public final void paintSections(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        int lowerH = this.screenHeight - this.bannerH;
        int topColor = SlotGameScreen.rowColorsA[3];
        int bottomColor = SlotGameScreen.rowColorsB[3];
        fillGradient(graphics, 0, 0, this.screenWidth, this.bannerH, topColor, bottomColor, 4);
        fillGradient(graphics, 0, this.bannerH, this.screenWidth, lowerH, 2465724, 8512923, 2);
        this.sprites[1].paint(graphics, this.centerX, this.iconY);
        this.sprites[0].paint(graphics, this.centerX, this.iconY);
        if (this.animIndex == 0 && this.animTimer > 0) {
            // the 8 second intro is split evenly between the spinning sprites, each crossing the screen once
            int elapsed = 8000 - this.animTimer;
            // Example: 3000 ms in gives crossing 1 (sprite 5) halfway through its 2000 ms, so x is
            // half the width and y seven tenths of the height.
            int frameIndex = spinFrames.length * elapsed / 8000;
            int spriteIndex = spinFrames[frameIndex];
            int period = 8000 / spinFrames.length;
            int phase = elapsed % period;
            int px = 0 + this.screenWidth * phase / period;
            int py = spinYs[frameIndex] * this.screenHeight / 10;
            Sprite sprite;
            (sprite = this.sprites[spriteIndex]).paint(graphics, px, py);
            int halfH = sprite.getHeight() >> 1;
            String caption = Strings.getString(spinTextIds[frameIndex]);
            int shift = 0;
            // Captions of even crossings sit to the right of the sprite and odd ones to the left,
            // by half the distance to the centre, and stay on it from the centre on. Example: at x
            // 0 on a 240-wide screen the caption of crossing 0 is at 60.
            int dir = 1 - (frameIndex % 2 << 1);
            if (px < this.screenWidth / 2) {
                shift = dir * (this.screenWidth / 2 - px) / 2;
            }
            hudFont.drawString(graphics, caption, px + shift, py + halfH, 17);
        }
        if (this.dialogOpen) {
            paintDialogFrame(graphics, this.dialogX, this.dialogY);
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Position of an achievement id in levelIds; an unknown id falls back to 0, so the lookups
     * below return their first entry.
     */
    private static int findLevelIndex(int id) {
        for (int i = 0; i < levelIds.length; i++) {
            if (id == levelIds[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The name, description and score tables are parallel to levelIds.
     */
    public final String getLevelName(int id) {
        return Strings.getString((new int[] {655382, 655384, 655386, 655388, 655390})[findLevelIndex(id)]);
    }

    public final String getLevelDescription(int id) {
        return Strings.getString((new int[] {655383, 655385, 655387, 655389, 655391})[findLevelIndex(id)]);
    }

    /**
     * Example: id 22123 is at position 2 and scores 12.
     */
    public final int getLevelScore(int id) {
        return (new int[] {10, 17, 12, 19, 14})[findLevelIndex(id)];
    }

    /**
     * Awards achievement index 0 to 4 once: while its flag in row 23 of variant 0 is still 0,
     * submits and syncs it, sets the flag, saves the game, records it for display and adds 100 to
     * bonusScore. Later calls do nothing.
     */
    public final void unlockLevel(int index) {
        int[] flags;
        if ((flags = settings.getRow(23, 0))[index] == 0) {
            this.soundPlayer.submitAchievement(levelIds[index]);
            this.soundPlayer.syncAchievements();
            flags[index] = 1;
            this.gameData.saveGame();
            this.unlockedLevel = index;
            this.bonusScore += 100;
            unlockPending = true;
        }
    }

    /**
     * A seed of 0 makes the next randomInt seed itself from the clock.
     */
    public static void seedRandom(long seed) {
        rngState = seed;
    }

    /**
     * Returns a value below bound taken from the generator's upper bits, with the multiplier and
     * increment of java.util.Random; bound 0 gives 0.
     */
    public static int randomInt(int bound) {
        if (bound == 0) {
            return 0;
        }
        if (rngState == 0L) {
            rngState = System.currentTimeMillis();
        }
        // 48-bit linear congruential generator
        return Math.abs((int)((rngState = rngState * 25214903917L + 11L & 0xffffffffffffL) >>> 16)) % bound;
    }

    /**
     * Reads three 64-entry tables from one resource: bytes 0 to 127, 128 to 255 and 256 to 383.
     */
    private static void loadWaveTables() {
        byte[] data = Strings.loadBytes(1179648);
        sinTable = new short[64];
        cosTable = new short[64];
        noiseTable = new short[64];
        // three tables of 64 big-endian shorts
        for (int i = 0; i < 64; i++) {
            sinTable[i] = (short)((data[i << 1] & 0xff) << 8 | data[(i << 1) + 1] & 0xff);
            cosTable[i] = (short)((data[128 + (i << 1)] & 0xff) << 8 | data[(i << 1) + 129] & 0xff);
            noiseTable[i] = (short)((data[(i << 1) + 256] & 0xff) << 8 | data[(i << 1) + 257] & 0xff);
        }
    }

    /**
     * Builds a full 256-step cycle from the 64-entry table: the phase is taken modulo 256, the
     * second and fourth quarters read the table backwards, and the second half is negated.
     * Example: phase 70 reads entry 57, phase 200 reads entry 55 negated.
     */
    public static int readWaveSample(int phase) {
        int idx;
        int value;
        if (((idx = phase & 0xff) & 0x40) == 0) {
            value = sinTable[idx & 0x3f];
        } else {
            value = sinTable[63 - (idx & 0x3f)];
        }
        if (idx >= 128) {
            value = -value;
        }
        return value;
    }

    /**
     * The same mirroring over cosTable, but negated in the middle two quarters (64 to 191).
     * Example: phase 100 reads entry 27 negated.
     */
    static int readCosSample(int phase) {
        int idx;
        int value;
        if (((idx = phase & 0xff) & 0x40) == 0) {
            value = cosTable[idx & 0x3f];
        } else {
            value = cosTable[63 - (idx & 0x3f)];
        }
        if (idx >= 64 && idx < 192) {
            value = -value;
        }
        return value;
    }

    public static void clearSprites() {
        releaseSpriteArray((Sprite[]) null);
        cacheSprites = true;
    }

    /**
     * Prepares per-character effect state for text drawn in menuFont; offsets start at 0, and one
     * of the start methods picks the effect.
     */
    public final void setScrollText(String text) {
        this.textFont = menuFont;
        this.textWidth = this.textFont.stringWidth(text);
        this.textHeight = this.textFont.getHeight();
        this.textChars = text.toCharArray();
        this.charOffX = new int[this.textChars.length];
        this.charOffY = new int[this.textChars.length];
        this.charFlags = new int[this.textChars.length];
    }

    /**
     * Bounce effect: character i starts i/n of the way across width and moves up (direction -1) at
     * a step rate of speed, at least 1. Example: 4 characters over 40 start at 0, 10, 20 and 30.
     */
    public final void startScroll(int width, int speed) {
        this.effectMode = 1;
        for (int i = 0; i < this.textChars.length; i++) {
            this.charOffY[i] = i * width / this.textChars.length;
            this.charFlags[i] = -1;
        }
        this.spanWidth = width;
        this.accumA = 0;
        this.accumB = 0;
        this.stepSize = speed;
        this.stepSize = Math.max(this.stepSize, 1);
    }

    /**
     * Fall effect: characters drop until one passes limit. The step rate is limit × 4000 / text
     * height / divisor, at least 1. Example: limit 100, height 16 and divisor 50 give 500.
     */
    public final void startSpeedScroll(int limit, int divisor) {
        this.effectMode = 2;
        this.scrollLimit = limit;
        this.speedDivisor = divisor;
        this.accumA = 0;
        this.accumB = 0;
        this.stepSize = limit * 80 * 50 / this.textHeight / divisor;
        this.stepSize = Math.max(this.stepSize, 1);
    }

    /**
     * Settle effect: each character is pushed away from its place and then drawn back by
     * advanceScroll. With flag set, y offsets first grow along the text by freq / amp of a
     * character width per character. Each x offset then gains amp plus (i - n/2 + old x) × line
     * height and each y offset gains freq plus old y × line height, so x offsets grow with
     * distance from the middle character. The step rate is 4800 / divisor, at least 1.
     */
    public final void startWave(int amp, int freq, int divisor, boolean flag) {
        this.effectMode = 3;
        int lineHeight = this.textHeight;
        if (flag) {
            int ratio = (freq << 10) / amp;
            int charWidth = this.textWidth / this.textChars.length;
            int shift = charWidth * ratio >> 10;
            for (int i = 0; i < this.textChars.length; i++) {
                this.charOffY[i] += i * shift;
            }
        }
        for (int i = 0; i < this.textChars.length; i++) {
            int dx = (i - (this.textChars.length >> 1) + this.charOffX[i]) * lineHeight;
            int dyOff = this.charOffY[i] * lineHeight;
            this.charOffX[i] += amp + dx;
            this.charOffY[i] += freq + dyOff;
        }
        this.speedDivisor = divisor;
        this.accumA = 0;
        this.accumB = 0;
        this.stepSize = 4800 / divisor;
        this.stepSize = Math.max(this.stepSize, 1);
    }

    public final void clearScroll() {
        this.textChars = null;
        this.charOffX = null;
        this.charOffY = null;
        this.charFlags = null;
    }

    /**
     * Advances the text effect: delta × stepSize is collected until it reaches 80, then one step
     * per 80, at most 4, is applied at once and the collector empties. Example: stepSize 2 and 50
     * ms give 100, one step.
     */
    public final void advanceScroll(int delta) {
        this.accumB += delta * this.stepSize;
        if (this.accumB < 80) {
            return;
        }
        int min = Math.min(this.accumB / 80, 4);
        this.accumA += this.accumB;
        this.accumB = 0;
        if (this.effectMode == 1) {
            // A character at or beyond either edge of 0 to spanWidth turns round before it moves;
            // character 0 starts at 0 moving up, so it turns on its first step.
            for (int i = 0; i < this.charOffY.length; i++) {
                if (this.charOffY[i] <= 0 || this.charOffY[i] >= this.spanWidth) {
                    int[] flags = this.charFlags;
                    flags[i] = -flags[i];
                }
                this.charOffY[i] += this.charFlags[i] * min;
            }
        } else if (this.effectMode == 2 && this.accumA > (this.speedDivisor << 2) / 10) {
            for (int i = 0; i < this.charOffY.length; i++) {
                int speed = 1 + 1000 / this.speedDivisor;
                this.charOffY[i] += (speed + randomInt(2)) * min;
                if (this.charOffY[i] > this.scrollLimit) {
                    this.effectMode = 0;
                }
            }
        } else if (this.effectMode == 3) {
            for (int i = 0; i < this.charOffY.length; i++) {
                // Mode 3 shrinks each offset by shrink percent per step, at most 100. With stepSize
                // 1 and one step that is 20%, and a stepSize of 5 or more clears the offsets in one
                // step. Integer division drives the offsets to 0. Once any character sits at 0,0,
                // all offsets are zeroed and the effect stops.
                int shrink = Math.min(min * this.stepSize * 20, 100);
                this.charOffX[i] = this.charOffX[i] * (100 - shrink) / 100;
                this.charOffY[i] = this.charOffY[i] * (100 - shrink) / 100;
                if (this.charOffX[i] == 0 && this.charOffY[i] == 0) {
                    this.effectMode = 0;
                    for (int k = 0; k < this.textChars.length; k++) {
                        this.charOffX[k] = 0;
                        this.charOffY[k] = 0;
                    }
                }
            }
        }
    }

    /**
     * Draws the text centred on x and y, each character moved by its offsets, with one extra pixel
     * between characters. x is pulled left when the right edge, counting those pixels, would reach
     * the screen edge. Example: width 100, 10 characters, screen 240 and x 200 give 200 + 50 + 10
     * = 260, so x becomes 179.
     */
    public final void drawText(Graphics graphics, int x, int y) {
        if (x + (this.textWidth >> 1) + this.textChars.length >= this.screenWidth) {
            x = this.screenWidth - (this.textWidth >> 1) - this.textChars.length - 1;
        }
        int cx = x - (this.textWidth >> 1);
        int cy = y - (this.textHeight >> 1);
        for (int i = 0; i < this.textChars.length; i++) {
            this.textFont.drawChar(graphics, this.textChars[i], cx + this.charOffX[i], cy + this.charOffY[i], 20);
            cx += this.textFont.charWidth(this.textChars[i]) + 1;
        }
    }

    /*
     * spring layout: [0] view width, [1] content width, [2] direction,
     * [3] current offset, [4] pause timer, [5] offset in 10-bit fixed point
     */
    public static boolean stepSpring(int delta, int[] spring, boolean flag) {
        if (spring == null) {
            return false;
        }
        if (spring[0] < spring[1]) {
            if (spring[4] > 0) {
                spring[4] -= delta;
                return false;
            }
            if (spring[2] == 0) {
                spring[2] = -1;
            }
            spring[5] += spring[2] * delta * 50;
            spring[3] = spring[5] >> 10;
            if (spring[3] >= 0 && spring[2] == 1) {
                spring[2] = -1;
                spring[4] = 1400;
            } else if (Math.abs(spring[3]) >= spring[1] - spring[0] && spring[2] == -1) {
                spring[2] = 1;
                spring[4] = 1400;
            }
            return true;
        }
        spring[3] = spring[5] >> 10;
        spring[3] = flag ? (spring[0] - spring[1]) / 2 : 0;
        return false;
    }

    /**
     * Restarts the shared marquee's pause; setScrollSpeed must have created springState first.
     */
    public static void resetSpring() {
        springState[4] = 1400;
    }

    /**
     * Resets the shared marquee for a view and a content width, creating its array on first use;
     * the offset starts at 0 with no pause until resetSpring.
     */
    public static void setScrollSpeed(int viewWidth, int contentWidth) {
        if (springState == null) {
            springState = new int[6];
        }
        for (int i = 0; i < springState.length; i++) {
            springState[i] = 0;
        }
        springState[0] = viewWidth;
        springState[1] = contentWidth;
    }

    /**
     * Fills bands of step rows, starting at x 0 and w wide, each coloured by linear interpolation
     * between the two colours at row / (h - 1); the last band is cut to fit. Equal colours give
     * one plain fill. Example: h 9 and step 4 draw rows 0, 4 and 8, the middle band halfway
     * between the colours and the last band one row tall.
     */
    public static void fillGradient(Graphics graphics, int x, int y, int w, int h, int colorA, int colorB, int step) {
        if (colorA != colorB) {
            int r1 = colorA >> 16 & 0xff;
            int g1 = colorA >> 8 & 0xff;
            int b1 = colorA & 0xff;
            int dr = (colorB >> 16 & 0xff) - r1;
            int dg = (colorB >> 8 & 0xff) - g1;
            int db = (colorB & 0xff) - b1;
            for (int row = 0; row < h; row += step) {
                if (row + step > h) {
                    step = h - row;
                }
                graphics.setColor(r1 + row * dr / (h - 1), g1 + row * dg / (h - 1), b1 + row * db / (h - 1));
                graphics.fillRect(0, y + row, w, step);
            }
        } else {
            graphics.setColor(colorA);
            graphics.fillRect(0, y, w, h);
        }
    }

    /**
     * Covers the screen with a colour whose only set bits are the alpha byte, step / total of 255,
     * or its complement when reverse is set. Example: step 1 of 2 gives alpha 127, or 128
     * reversed.
     */
    public final void drawFade(Graphics graphics, int step, int total, boolean reverse) {
        int alpha = step * 255 / total << 24;
        if (reverse) {
            alpha = -16777216 - alpha;
        }
        fillBand(graphics, alpha, 0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Fills a w by h area with one ARGB colour through drawRGB with alpha, reusing a one-row
     * buffer that is replaced by one of screen width when shorter than w.
     */
    public static void fillBand(Graphics graphics, int color, int x, int y, int w, int h) {
        if (rowBuffer == null || rowBuffer.length < w) {
            rowBuffer = new int[Strings.getScreenWidth()];
        }
        for (int i = 0; i < w; i++) {
            rowBuffer[i] = color;
        }
        // scan length 0 repeats the single row for the whole height
        graphics.drawRGB(rowBuffer, 0, 0, x, y, w, h, true);
    }

    public static Sprite loadSprite(int id) {
        return new Sprite(ResourceLoader.load(id, cacheSprites));
    }

    /**
     * Loads one sprite per id, in the same order.
     */
    public static Sprite[] loadSpriteArray(int[] ids) {
        Sprite[] sprites = new Sprite[ids.length];
        for (int i = 0; i < ids.length; i++) {
            sprites[i] = loadSprite(ids[i]);
        }
        return sprites;
    }

    public static void releaseSprite(Sprite sprite) {
        if (sprite != null) {
            sprite.release();
        }
    }

    /**
     * Null arrays and null entries are skipped, so partly loaded arrays can be released.
     */
    public static void releaseSpriteArray(Sprite[] sprites) {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                releaseSprite(sprites[i]);
            }
        }
    }

    /**
     * Draws a rounded box with a one-pixel border: an outer and an inner filled round rectangle,
     * with corners sized a fortieth of the screen width.
     */
    private void drawFrameBox(Graphics graphics, int x, int y, int w, int h) {
        int r = this.screenWidth / 40;
        graphics.setColor(0);
        graphics.fillRoundRect(x, y, w, h, r, r);
        graphics.setColor(16777215);
        graphics.fillRoundRect(x + 1, y + 1, w - 2, h - 2, r, r);
    }

    /**
     * Draws, or only measures, value as sprite frames equal to each digit and returns the total
     * width. digits 0 means as many as the value needs (0 counts as one digit); a larger count
     * pads with leading zeros, and at most 10 fit the buffer. Example: 42 with digits 4 draws 0,
     * 0, 4, 2.
     */
    public static int drawNumber(Graphics graphics, Sprite sprite, int x, int y, int value, int digits, boolean draw) {
        if (digits == 0) {
            int tmp = value;
            do {
                digits++;
            } while ((tmp /= 10) > 0);
        }
        int total = 0;
        for (int k = 0; k < digits; k++) {
            digitBuffer[digits - 1 - k] = value % 10;
            value /= 10;
        }
        for (int k = 0; k < digits; k++) {
            sprite.setFrame(digitBuffer[k]);
            if (draw) {
                sprite.paint(graphics, x + total, y);
            }
            total += sprite.getWidth();
        }
        return total;
    }

    /**
     * Draws frame 10 of the digit sprite and returns its width.
     */
    public static int drawIcon(Graphics graphics, Sprite sprite, int x, int y) {
        sprite.setFrame(10);
        sprite.paint(graphics, x, y);
        return sprite.getWidth();
    }

    /**
     * Frame 11, drawn only when draw is set; the width is returned either way.
     */
    public static int drawIconBox(Graphics graphics, Sprite sprite, int x, int y, boolean draw) {
        sprite.setFrame(11);
        if (draw) {
            sprite.paint(graphics, x, y);
        }
        return sprite.getWidth();
    }

    /**
     * Needs initFrame to have run for the current screen.
     */
    private void paintFrame(Graphics graphics) {
        this.frame.paint(graphics);
    }

    /**
     * Fills offsetTable with 90 and then steps of 72: 90, 162, 234, 306, 378.
     */
    public static void initOffsets() {
        offsetTable[0] = 90;
        for (int i = 1; i < offsetTable.length; i++) {
            offsetTable[i] = offsetTable[i - 1] + 72;
        }
    }
}
