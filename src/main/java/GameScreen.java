/*
 * Runs two screens over shared static state: a ten-segment spinning wheel that picks an icon and a
 * level, and an abstract tile-board round whose subclasses fill in hooks. For the wheel, initWheel
 * resets it and handleKey starts the spin. updateWheel then speeds it up, slows it down and snaps
 * it once a segment centre reaches 90 degrees, setting pickedIcon and pickedLevel and later
 * wheelDone, while drawWheel paints each phase. The board constructor enters STATE_INTRO, which
 * lays out the grid and chains through STATE_START into STATE_PICK_TILE; update then polls
 * checkTile, checkSwipe and pickAnswer, while paint, drawBoard and onKeyPressed read the same cell
 * arrays. canvas must be set before initWheel or the constructor, and loadSprites must be called
 * before any layout or drawing.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen {
	// wheel state
	public static int pickedIcon;
	public static int pickedLevel;
	public static int wheelDone;
	public static Assets canvas;
	private static int timer;
	private static int phase;
	/**
	 * Centre angle of each segment in degrees shifted left by 10 bits, so 1024 units make one
	 * degree.
	 */
	private static int[] wheelAngles = new int[10];
	/**
	 * Same fixed-point unit per second: each update moves every angle by spinSpeed * delta / 1000.
	 */
	private static int spinSpeed;
	private static int[] segmentIcons = new int[10];
	private static int[] segmentLevels = new int[10];
	private static int[] segmentColors = new int[10];
	private static int mode;
	private static String message;

	private static Sprite[] iconSprites;
	private static Sprite pointerSprite;
	private static Sprite wheelSprite;
	private static final int[] iconIds = new int[] {
		1835035,
		1835034,
		1835033
	};
	private static final int[] segmentColorTable = new int[] {
		0xCCFB54, 0x95CD3E, 0x699B1A, 0xF646A1,
		0xA50658, 0xD41778, 0x58DDFF, 0x35AFCE,
		0x086D87, 0x2B3842
	};

	private static int[] PICK_TUTORIALS = new int[] {
		655394,
		655395,
		655396
	};

	public static void initWheel() {
		pickedIcon = Assets.screenModes[canvas.levelIndex];
		wheelDone = 0;

		int base = Assets.randomInt(360);
		for (int i = 0; i < 10; i++) {
			// Segments sit 36 degrees apart from a random start; for base 350, segment 1 gets (350
			// + 36) % 360 = 26, stored as 26 << 10 = 26624.
			wheelAngles[i] = (base + i * 36) % 360;
			wheelAngles[i] <<= 10; // fixed point

			segmentIcons[i] = Assets.screenModes[canvas.levelIndex];

			if (i == 9) {
				// last segment carries no icon
				segmentLevels[i] = 3;
				segmentColors[i] = segmentColorTable[i];
			} else {
				// Levels repeat 0, 1, 2 over segments 0 to 8, and the colour index is icon * 3 +
				// level, so icon 2 at level 1 takes entry 7; for icons 0 to 2 the index stays
				// within 0..8, leaving entry 9 to the last segment.
				segmentLevels[i] = i % 3;
				segmentColors[i] = segmentColorTable[segmentIcons[i] * 3 + segmentLevels[i]];
			}
		}

		spinSpeed = 0;
		timer = 2000;

		phase = 0;
	}

	public static void handleKey(int keyCode, int type) {
		// Only the waiting phase reacts; once spinning, keys are ignored until initWheel sets
		// phase back to 0.
		if (phase == 0) {
			int i = 0;
			if (type == 0) {
				i = Strings.mapKey(keyCode);
			}

			if (i == 53 || (type == 3 && keyCode == 1)) {
				phase = 1;
				Strings.postEvent(0x110001, 1);
				Strings.clearSoftKeys();
				Strings.setKey(0x09, 0x03);
			}
		}
	}

	public static void showSoftKeys() {
		// Phase 0 shows keys 0x01 and 0x09 through the fall-through, phases 1 and 2 show only
		// 0x09, and phase 3 shows none.
		switch (phase) {
		case 0:
			Strings.setKey(0x01, 0);
			// falls through
		case 1:
			Strings.setKey(0x09, 0);
			break;
		case 2:
			Strings.setKey(0x09, 0);
			break;
		}
	}

	public static void updateWheel(int delta) {
		boolean arrowHit = false;
		if (phase == 1 || phase == 2) {
			// Example: at the top speed of 600 << 10 and a 50 ms frame, inc = 614400 * 50 / 1000 =
			// 30720, that is 30 degrees.
			int inc = (spinSpeed * delta) / 1000;
			for (int i = 0; i < 10; i++) {
				wheelAngles[i] = (wheelAngles[i] + inc) % (360 << 10);
				// Adding 18 reaches the end of the 36-degree arc drawn around the centre.
				int angle = (wheelAngles[i] >> 10) + 18;

				// arrow at -60 degrees
				if (300 >= angle - 5 && 300 <= angle + 5) {
					arrowHit = true;
				}
			}
		}

		if (arrowHit) {
			wheelSprite.setFrame(0);
		}

		switch (phase) {
		case 0:
			timer -= delta;
			break;

		case 1:
			// Acceleration is per call, not scaled by delta: 30 calls take the speed from 0 to the
			// 600 << 10 cap, which starts the slowdown.
			spinSpeed += 20 << 10;
			if (spinSpeed >= 600 << 10) {
				spinSpeed = 600 << 10;
				phase = 2;
			}
			wheelSprite.update(delta);
			break;

		case 2:
			// Slowing by 6 << 10 per call takes about 92 calls to reach the 50 << 10 floor; after
			// that the wheel keeps creeping at that speed until a centre falls in the stop window.
			spinSpeed -= 6 << 10;
			wheelSprite.update(delta);
			if (spinSpeed <= 50 << 10) {
				spinSpeed = 50 << 10;
				int offset = 0;

				// eval result
				for (int i = 0; i < 10; i++) {
					int angle = wheelAngles[i] >> 10;
					// The window is 10 degrees wide and the segments are 36 apart, so at most one
					// segment matches in a pass.
					if (angle >= 90 && angle < 100) {
						Strings.resetInput();
						phase = 3;
						timer = 2800;

						// The result is the segment six places on, 216 degrees further: a centre
						// at 95 puts segment i + 6 at 311, beside the sprite at 300; for example i
						// = 5 picks segment 1, and segment 9 gives level 3.
						int idx = (i + 6) % 10;
						pickedIcon = segmentIcons[idx];
						pickedLevel = segmentLevels[idx];

						message = Strings.getString(655411);
						// The level is shown one-based, so level 0 is formatted as 1.
						message = Strings.format(message, new String[] { ((pickedLevel + 1) + "") });

						canvas.setScrollText(message);
						int x = Strings.getScreenWidth();
						int y = Strings.getScreenHeight() + Assets.menuFont.getHeight();

						canvas.startWave(x, y, 2000, false);
						// Shifts every segment so segment i sits exactly at 90 degrees; a centre
						// at 95 << 10 gives an offset of -5 << 10. Phase 3 no longer rotates the
						// wheel, and if nothing matched, the offset stays 0 and phase 2 goes on.
						offset = (90 << 10) - wheelAngles[i];
					}
				}

				if (offset != 0) {
					for (int i = 0; i < 10; i++) {
						wheelAngles[i] += offset;
					}
				}
			}
			break;

		case 3:
			wheelSprite.setFrame(0);
			canvas.advanceScroll(delta);
			timer -= delta;
			// Phase 3 never leaves itself here; wheelDone is only raised as a flag once the 2800 ms
			// timer runs out.
			if (timer < 0) {
				wheelDone = 1;
			}
			break;
		}
	}

	private static void drawSegmentRing(Graphics g, int cx, int cy, int radius, int width, int startColor, int endColor) {
		int sr = (startColor >> 16) & 0xFF;
		int sg = (startColor >> 8) & 0xFF;
		int sb = startColor & 0xFF;
		int er = (endColor >> 16) & 0xFF;
		int eg = (endColor >> 8) & 0xFF;
		int eb = endColor & 0xFF;
		int dr = er - sr;
		int dg = eg - sg;
		int db = eb - sb;

		// Three one-pixel circles at radius + 3, + 2 and + 1 take the start colour, the midpoint
		// and the end colour; for red 0x9B to 0x5C, dr is -63 and the middle circle gets 155 +
		// (-63) / 2 = 124.
		for (int i = 0; i < 3; i++) {
			int r = sr + i * dr / 2;
			int gr = sg + i * dg / 2;
			int bb = sb + i * db / 2;
			g.setColor(r, gr, bb);

			int rr = radius - i + 3;
			g.drawArc(cx - rr, cy - rr, rr << 1, rr << 1, 0, 360);
			g.drawArc(cx - rr + 1, cy - rr, rr << 1, rr << 1, 0, 360);
			g.drawArc(cx - rr, cy - rr + 1, rr << 1, rr << 1, 0, 360);
		}
	}

	private static int screenHeight;
	protected static int screenWidth;
	protected static int drawHeight;
	public static void drawWheel(Graphics g) {
		screenHeight = Strings.getScreenHeight();
		screenWidth = Strings.getScreenWidth();
		drawHeight = Strings.getScreenHeight() - Strings.getSoftKeyHeight();

		drawBackground(g);

		int cx = screenWidth >> 1;
		int cy = screenHeight >> 1;
		// Example: on a 240 x 320 screen with 20-pixel soft keys, drawHeight is 300, the smaller
		// side is min(240, 280) = 240, and the radius is 240 * 38 / 100 = 91.
		int radius = Math.min(screenWidth, drawHeight - Strings.getSoftKeyHeight()) * 38 / 100;

		// draw tutorial text
		String tutorial = Strings.getString(PICK_TUTORIALS[pickedIcon]);
		int tx = Strings.getScreenWidth() >> 1;
		int ty = Assets.menuFont.getHeight() >> 2;
		Assets.menuFont.drawString(g, tutorial, tx, ty, Graphics.TOP | Graphics.HCENTER);

		// segment ring
		int radiusWidth = 3;
		// The second ring starts 3 pixels further out with its gradient reversed, so the two rings
		// meet on the same colour at radius + 3 and radius + 4.
		drawSegmentRing(g, cx, cy, radius, radiusWidth, 0x9BB5C8, 0x5C6A76);
		drawSegmentRing(g, cx, cy, radius + radiusWidth, radiusWidth, 0x5C6A76, 0x9BB5C8);

		// segments
		for(int i = 0; i < 10; i++) {
			int angle = wheelAngles[i] >> 10;
			g.setColor(segmentColors[i]);
			// Each arc starts 18 degrees before the stored centre and spans 36, so the ten arcs
			// close the circle.
			g.fillArc(cx - radius, cy - radius, radius << 1, radius << 1, angle - 18, 36);

			// draw icon
			if (i < 9) {
				int r = radius * 3 / 4;
				int x = scaledX(r, angle);
				// scaledY is negated because screen y grows downward.
				int y = cy + scaledY(r, angle);

				iconSprites[segmentIcons[i]].paint(g, cx + x, y);
			}
		}

		// draw pointer
		pointerSprite.paint(g, cx, cy);

		// draw wheel sprite beside the rim at -60 degrees
		int x = cx + scaledX(radius, -60);
		int y = cy + scaledY(radius, -60);
		x += wheelSprite.getWidth() >> 1;
		wheelSprite.paint(g, x, y);

		// blinking start hint
		if (phase == 0) {
			// The hint toggles every 500 ms as timer falls: 2000 / 500 = 4 shows it, 1999 / 500 =
			// 3 hides it, and 1499 / 500 = 2 shows it again.
			if ((timer / 500) % 2 == 0) {
				String text = Strings.getString(655392);
				Assets.menuFont.drawString(g, text, Strings.getScreenWidth() >> 1, Strings.getScreenHeight() >> 1, Graphics.BASELINE | Graphics.HCENTER);
			}
		}

		// draw message in game
		if (phase == 3) {
			canvas.drawText(g, screenWidth >> 1, drawHeight >> 1);
			// The fade covers the last 800 ms of the result; at timer 400 it is drawn at 400 of
			// 800.
			if (timer < 800) {
				canvas.drawFade(g, 800 - timer, 800, false);
			}
		}
	}

	// base 1024
	private static int scaledX(int r, int angle) {
		// The angle becomes an index into a 256-entry range, so 90 degrees reads sample 255 * 90 /
		// 360 = 63; shifting the product down 10 bits gives pixels.
		return r * Assets.readCosSample(255 * angle / 360) >> 10;
	}

	private static int scaledY(int r, int angle) {
		return -(r * Assets.readWaveSample(255 * angle / 360) >> 10);
	}

	// ================ GameScreen ================ //
	private static final int ROWS = 4;
	private static final int COLUMNS = 4;

	// Board
	protected int[][] cellX;
	protected int[][] cellY;
	protected int[] cellIcon;
	/**
	 * Read by drawBoard: 1 covered, 2 to 4 flip animation, 5 icon under the overlay, 7 nothing,
	 * any other value the plain icon.
	 */
	protected int[] cellState;
	/**
	 * Counts update calls, not milliseconds; tickCellTimers moves the state on when it reaches
	 * zero.
	 */
	protected int[] cellTimer;

	// OSD
	protected int cursorCol;
	protected int cursorRow;
	protected int rowCount;
	protected int colCount;
	protected boolean dragging;
	protected boolean locked;

	// level
	protected int level;
	/**
	 * Reset in STATE_INTRO and raised in each STATE_START, so the first round runs with attempts
	 * 1.
	 */
	protected int attempts = 0;
	protected int maxAttempts = 2;

	// states
	protected int state;
	private static final int STATE_INTRO = 0;
	private static final int STATE_WRONG = 1;
	private static final int STATE_START = 2;
	private static final int STATE_PICK_TILE = 3;
	private static final int STATE_HELP = 4;
	private static final int STATE_WAIT_SWIPE = 5;
	private static final int STATE_PROCESS = 6;
	private static final int STATE_INPUT = 7;
	private static final int STATE_END = 8;
	private static final int STATE_SAVE = 9;
	public boolean finished;
	private boolean success;
	private boolean showHelp;

	// mid rendering
	protected int headerHeight;
	private int scrollOffset;
	protected boolean autoScroll;
	protected boolean showHint;

	// layout
	private int countdown;
	/**
	 * Row 2 of the settings for this variant; a confirmed win writes 1 at the screen mode's index,
	 * and setState reads entry mode to pick alternate texts.
	 */
	private int[] answerFlags;

	// ui
	protected static Sprite cellSprites[];
	private static Sprite cursorSprite;
	private static Sprite tileSprite;
	private static Sprite overlaySprite;
	protected int columnStep;
	private int rowStep;
	protected int boardLeft;
	private int boardTop;
	private int cellWidth;
	protected int cellHeight;
	private static Sprite backgroundSprite;
	private static Sprite stripeSprite;
	private static Sprite edgeSprite;
	private static Sprite titleSprite;
	protected int missesLeft;
	protected static boolean hasMessage;
	private static Sprite labelSprite;
	private static int labelWidth;
	public static Sprite playerSprite;
	private static int bgWidth;
	private static int bgHeight;
	private static int stripeHeight;
	private static int edgeHeight;
	private static final int[] cellIconIds = new int[] {
		1835011,
		1835012,
		1835013,
		1835014,
		1835015,
		1835016,
		1835017,
		1835018
	};
	private static final int[] frameIds = new int[] {
		1835030,
		1835029,
		1835028,
		1835031
	};
	protected static Sprite[] frameSprites;
	private static Sprite gridSprite;
	private static final int[] playerIds = new int[] {
		1769564,
		1769563,
		1769562
	};
	private static final int[] levelTitleIds = new int[] {
		655397, 655398, 655399, 655400, 655401, 655402
	};

	protected GameScreen(int level, int mode) {
		this.level = level;
		GameScreen.mode = mode;

		// OSD
		cursorRow = 0;
		cursorCol = 0;
		rowCount = 1;
		colCount = 1;

		// Board
		cellX = new int[ROWS][COLUMNS];
		cellY = new int[ROWS][COLUMNS];
		cellIcon = new int[ROWS * COLUMNS];
		cellState = new int[ROWS * COLUMNS];
		cellTimer = new int[ROWS * COLUMNS];

		// State
		finished = false;
		success = false;
		// The chain INTRO, START, PICK_TILE runs here and calls layoutBoard, onEnter and
		// onLevelStart before the subclass constructor body has run.
		setState(STATE_INTRO);

		// Assigned after the chain, which stops at STATE_PICK_TILE; answerFlags is read only in
		// STATE_HELP and STATE_END, which update enters later.
		answerFlags = Assets.settings.getRow(2, canvas.variant);
	}

	protected final void layoutBoard() {
		// Query screen sizes
		screenHeight = Strings.getScreenHeight();
		screenWidth = Strings.getScreenWidth();
		drawHeight = screenHeight - Strings.getSoftKeyHeight();

		headerHeight = Assets.menuFont.getHeight() * 14 / 10;
		cellWidth = cellSprites[0].getWidth();
		cellHeight = cellSprites[0].getHeight();

		// Spare width is split into five gaps around four columns and capped at half a cell; a
		// 240-pixel screen with 40-pixel cells gives (240 - 160) / 5 = 16.
		int colMargin = (screenWidth - COLUMNS * cellWidth) / (COLUMNS + 1);
		int rowMargin = (drawHeight - ROWS * cellHeight - headerHeight) / (ROWS + 1);

		colMargin = Math.min(colMargin, cellWidth >> 1);
		rowMargin = Math.min(rowMargin, cellHeight >> 1);

		// The 8 pixels are added after the cap, so rows can sit more than half a cell apart.
		rowMargin += 8;

		columnStep = cellWidth + colMargin;
		rowStep = cellHeight + rowMargin;
		// The shift binds after the addition; for the example, ((240 - 224) + 16 >> 1) + 20 = 36,
		// giving centres at 36, 92, 148 and 204 with 16-pixel margins on both sides.
		boardLeft = ((screenWidth - (columnStep * COLUMNS)) + colMargin >> 1) + ((cellWidth) >> 1);
		boardTop = ((drawHeight - (rowStep * ROWS)) + rowMargin >> 1) + ((cellHeight) >> 1);

		if (mode == 0) {
			// In mode 0 the board never starts above the header area used for the tries label.
			if (boardTop < headerHeight) boardTop = headerHeight;
			autoScroll = true;
		}
		scrollOffset = 0;

		// layout board
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLUMNS; c++) {
				cellX[r][c] = boardLeft + c * columnStep;
				cellY[r][c] = boardTop + r * rowStep;

				if (mode == 1) {
					cellY[r][c] += 10;
				}
			}
		}

		// Runs after every cell centre is filled, so subclasses can read cellX and cellY here.
		onLayout();
	}

	public static void loadSprites() {
		iconSprites = Assets.loadSpriteArray(iconIds);
		pointerSprite = Assets.loadSprite(1835037);
		wheelSprite = Assets.loadSprite(1835036);
		wheelSprite.play(0, 1, false);

		Assets.cacheSprites = false;
		backgroundSprite = Assets.loadSprite(1835024);
		stripeSprite = Assets.loadSprite(1835026);
		edgeSprite = Assets.loadSprite(1835025);
		bgWidth = backgroundSprite.getWidth();
		bgHeight = backgroundSprite.getHeight();
		stripeHeight = stripeSprite.getHeight();
		edgeHeight = edgeSprite.getHeight();

		cellSprites = Assets.loadSpriteArray(cellIconIds);
		cursorSprite = Assets.loadSprite(1835021);
		tileSprite = Assets.loadSprite(1835020);
		overlaySprite = Assets.loadSprite(1835022);
		gridSprite = Assets.loadSprite(1835027);
		frameSprites = Assets.loadSpriteArray(frameIds);
		titleSprite = Assets.loadSprite(1835032);

		playerSprite = Assets.loadSprite(playerIds[Assets.screenModes[canvas.levelIndex]]);
		labelSprite = Assets.loadSprite(1769553);
		labelSprite.setFrame(0);
		labelWidth = labelSprite.getWidth();
	}

	public static void releaseSprites() {
		Assets.releaseSpriteArray(iconSprites);
		Assets.releaseSprite(pointerSprite);
		Assets.releaseSprite(wheelSprite);

		message = null;

		Assets.releaseSprite(backgroundSprite);
		Assets.releaseSprite(stripeSprite);
		Assets.releaseSprite(edgeSprite);
		Assets.releaseSpriteArray(cellSprites);
		Assets.releaseSprite(cursorSprite);
		Assets.releaseSprite(tileSprite);
		Assets.releaseSprite(overlaySprite);
		Assets.releaseSprite(gridSprite);
		Assets.releaseSpriteArray(frameSprites);
		Assets.releaseSprite(titleSprite);
		Assets.releaseSprite(playerSprite);
		Assets.clearSprites();
		canvas.clearScroll();
	}

	// ================ Impl ================ //
	// Abstracts
	protected abstract void onEnter();
	protected abstract void onLevelStart();
	protected abstract boolean checkTile(int delta);
	protected abstract boolean checkSwipe(int delta);
	/**
	 * 0 keeps waiting and 2 ends the game lost; any other positive value ends it only once
	 * attempts reaches maxAttempts, otherwise another round starts.
	 */
	protected abstract int pickAnswer(int delta);
	protected abstract void selectCell();
	protected abstract void drawExtras(Graphics g);
	protected abstract void onLayout();

	// OSD
	public final void updateSoftKeys() {
		Strings.clearSoftKeys();

		switch (state) {
		case STATE_HELP:
			Strings.setKey(1, 1);
			break;

		case STATE_PROCESS:
			// In mode 0 key 0 is offered only while the cell under the cursor is covered, so
			// onKeyPressed refreshes the keys whenever the cursor moves.
			int index = cursorCol + cursorRow * colCount;
			if (mode != 0 || cellState[index] == 1) {
				Strings.setKey(0, 1);
			}
			Strings.setKey(9, 3);
			break;

		case STATE_END:
			// These codes match the ones onKeyPressed checks in STATE_END.
			if (success) Strings.setKey(66670, 1);
			else {
				Strings.setKey(66668, 1);
				Strings.setKey(66669, 3);
			}
			break;

		default:
			Strings.setKey(9, 3);
			break;
		}
	}

	public final void onKeyPressed(int keyCode, int type) {
		int code = 0;
		if (type == 0) {
			code = Strings.mapKey(keyCode);
		}

		boolean set = false;
		if (code == 53 ||
			(type == 3 && (keyCode == 1 || keyCode == 66670 || keyCode == 0))) {
			set = true;
		}

		// Original state
		int curUp = cursorRow;
		int curRight = cursorCol;

		if (state == STATE_END) {
			// Only a confirmed win marks this screen mode as done and sets finished.
			if (success && set) {
				// Update progress
				int[] arr = Assets.settings.getRow(2, canvas.variant);
				arr[Assets.screenModes[canvas.levelIndex]] = 1;
				finished = true;
			}
			else if (set || keyCode == 66668) {
				setState(STATE_INTRO);
				canvas.gameData.playMusic(0x100000);
			}
			else if (keyCode == 66669) {
				finished = true;
			}
			return;
		}
		else if (state == STATE_SAVE) {
			return;
		}
		else if (set || keyCode == 1) {
			if (state == STATE_HELP) {
				// Returns at once so the same press does not also move the cursor.
				setState(STATE_WAIT_SWIPE);
				return;
			}
			else if (state == STATE_PROCESS) {
				selectCell();
			}
		}

		// Vertical moves obey locked and do not skip cells in state 7, unlike the horizontal ones.
		if (code == '8' && !locked && !dragging) {
			if (cursorRow < rowCount - 1) cursorRow++;
		}
		else if (code == '2' && !locked && !dragging) {
			if (cursorRow > 0) cursorRow--;
		}
		else if (code == '4' && !dragging) {
			int orig = cursorCol;
			int timeout = 0;
			// Steps past cells in state 7 and gives up after colCount tries: with four columns,
			// the cursor at 2 and cells 0 and 1 both 7, it goes 1, 0, 0 and restores 2 on the
			// fourth try.
			do {
				if (cursorCol > 0) cursorCol--;
				++timeout;
				if (timeout >= colCount) {
					cursorCol = orig;
					break;
				}
			}
			while (cellState[cursorCol + cursorRow * colCount] == 7);
		}
		else if (code == '6' && !dragging) {
			int orig = cursorCol;
			int timeout = 0;
			do {
				if (cursorCol < colCount - 1) cursorCol++;
				++timeout;
				if (timeout >= colCount) {
					cursorCol = orig;
					break;
				}
			}
			while (cellState[cursorCol + cursorRow * colCount] == 7);
		}

		if (curUp != cursorRow || curRight != cursorCol) updateSoftKeys();
	}

	public final int getMusicId() {
		return state == STATE_END ? 0x110000 : 0x100000;
	}

	public final void update(int delta) {
		switch (state) {
		case STATE_WRONG:
			// Without showHint the countdown is not reloaded, so a value already at or below zero
			// passes straight to STATE_START.
			countdown -= delta;
			if (countdown <= 0) {
				setState(STATE_START);
			}
			break;

		case STATE_PICK_TILE:
			countdown -= delta;
			if (countdown <= 0) {
				// showHelp is not cleared in this class, so the help dialog appears only in the
				// first round of an instance, even after a restart.
				if (!showHelp) {
					setState(STATE_HELP);
					showHelp = true;
				}
				else {
					setState(STATE_WAIT_SWIPE);
				}
			}
			break;

		case STATE_WAIT_SWIPE:
			if (checkTile(delta)) {
				setState(STATE_PROCESS);
			}
			break;

		case STATE_PROCESS:
			if (checkSwipe(delta)) {
				setState(STATE_INPUT);
			}
			break;

		case STATE_INPUT:
			int r;
			if ((r = pickAnswer(delta)) > 0) {
				// With maxAttempts 2, a result of 1 in round 1 goes through STATE_WRONG into round
				// 2, where another 1 wins; a 2 in any round loses.
				if (attempts == maxAttempts || r == 2) {
					// won = r == 1, lose => end
					success = r == 1;
					setState(STATE_SAVE);
				}
				else {
					// a round won: the next round starts
					setState(STATE_WRONG);
				}
			}
			break;

		case STATE_SAVE:
			int indexVisited = -100;
			// A non-negative index opens an unlock dialog and keeps STATE_SAVE, so the check runs
			// again on the next update; only a negative result moves on to STATE_END.
			if ((indexVisited = Assets.settings.checkAchievement(indexVisited, canvas.variant)) >= 0) {
				canvas.startDialog(23, 1,
					Strings.getString(524361) + "\\n" + Strings.getString(Assets.helpTextIdsA[indexVisited]),
					Assets.loadSprite(Assets.unlockIcons[Assets.pickerOrder[canvas.variant][indexVisited]]));
			}
			else {
				setState(STATE_END);
			}
			break;

		case STATE_END:
			break;
		}

		if (autoScroll) {
			// All cells in a row share one y, so column 0 stands for the cursor row, which scrolls
			// 6 pixels per update until it lies between headerHeight and drawHeight.
			if (cellY[cursorRow][0] + (cellHeight >> 1) - scrollOffset > drawHeight) {
				scrollOffset += 6;
			}
			if (cellY[cursorRow][0] - (cellHeight >> 1) - scrollOffset < headerHeight) {
				scrollOffset -= 6;
			}
		}

		if (hasMessage) {
			canvas.advanceScroll(delta);
		}

		tickCellTimers();
	}

	public final void paint(Graphics g) {
		drawBackground(g);

		if (state != STATE_END) {
			drawExtras(g);

			if (!canvas.dialogOpen) {
				if (mode == 0) {
					int x = cellX[0][0] - (cellWidth >> 1);
					String text = Strings.getString(655409);

					int labelHeight = labelSprite.getHeight();
					int y2 = Math.max(Assets.menuFont.getHeight(), labelHeight);
					Assets.menuFont.drawString(g, text, x, y2 + 2, Graphics.BOTTOM | Graphics.LEFT);

					// Label
					x += Assets.menuFont.stringWidth(text) + labelSprite.getWidth();
					Assets.drawNumber(g, labelSprite, x,
						y2 - (labelHeight >> 1) + 2, missesLeft + 1, 0, true);
				}
				else {
					int y = 0;
					int negW = -labelWidth / 4;
					int posW = labelWidth / 4;

					titleSprite.paint(g, 0, y);
					int x = 0;
					x += titleSprite.getWidth() * 14 / 10;
					y += titleSprite.getHeight() * 6 / 10;

					// attempts / max attempts
					x += Assets.drawNumber(g, labelSprite, x, y, attempts, 0, true) + negW;
					y += posW;
					x += Assets.drawIcon(g, labelSprite, x, y) + negW;
					y += posW;
					Assets.drawNumber(g, labelSprite, x, y, maxAttempts, 0, true);
				}
			}
		}

		boolean showBgm = true;
		// The fade shows at the start of every round in modes 1 and 2 but only in the first round
		// in mode 0; countdown 250 draws 750 of 1000.
		if ((mode != 0 || attempts <= 1) && (countdown > 0 || state == STATE_START)) {
			if (state == STATE_WRONG || state == STATE_START) {
				showBgm = false;
			}
			canvas.drawFade(g, 1000 - countdown, 1000, showBgm);
		}

		g.setClip(0, 0, 0, 0);
	}

	protected final void setCellState(int type, int newState) {
		// A flip lasts twice the cursor sprite's frame count in updates; 4 frames give 8.
		int timer = cursorSprite.getFrameCount() << 1;

		// Covering plays state 2, which tickCellTimers turns into 1.
		if ((cellState[type] == 0 || cellState[type] == 5) && (newState == 1 || newState == 7)) {
			cellState[type] = 2;
			cellTimer[type] = timer;
		}
		else if ((cellState[type] == 1 || cellState[type] == 7) && (newState == 0 || newState == 5)) {
			// Uncovering plays state 3 and ends at 0; a request for 5 plays state 4, then shows 5
			// for 12 more updates before 0.
			cellState[type] = newState == 5 ? 4 : 3;
			cellTimer[type] = timer;
		}
		else {
			cellState[type] = newState;
			if (newState == 5) {
				cellTimer[type] = 12;
			}
		}
	}

	private void tickCellTimers() {
		for (int i = 0; i < cellTimer.length; i++) {
			if (cellTimer[i] > 0) {
				cellTimer[i]--;
				if (cellTimer[i] == 0) {
					if (cellState[i] == 3) {
						cellState[i] = 0;
					}
					else if (cellState[i] == 4) {
						cellState[i] = 5;
						cellTimer[i] = 12;
					}
					else if (cellState[i] == 2) {
						cellState[i] = 1;
					}
					else if (cellState[i] == 5) {
						cellState[i] = 0;
					}
				}
			}
		}
	}

	protected final void drawBoard(Graphics g) {
		// draw cursor
		int cellWidth2 = cellX[cursorRow][cursorCol];
		int cellHeight2 = cellY[cursorRow][cursorCol] - scrollOffset;
		if (!dragging) gridSprite.paint(g, cellWidth2, cellHeight2);

		// draw board
		for (int j = 0; j < rowCount; j++) {
			for (int i = 0; i < colCount; i++) {
				boolean selected = (i == cursorCol && j == cursorRow && !dragging);

				int index = i + j * colCount;
				final int icon = cellIcon[index];
				final int targetState = cellState[index];
				final int timeout = cellTimer[index];
				final int lx = cellX[j][i];
				final int ly = cellY[j][i];
				switch (targetState) {
				case 7:
					// Draw nothing
					break;

				case 1:
					// covered tile
					tileSprite.setFrame(selected ? 1 : 0);
					tileSprite.paint(g, lx, ly - scrollOffset);
					break;

				case 2:
				case 3:
				case 4:
					// flip animation
					int max = cursorSprite.getFrameCount() << 1;
					int fadeFactor = max - timeout;
					if (targetState == 2) {
						fadeFactor = timeout;
					}
					if (fadeFactor < max >> 1) {
						cursorSprite.setFrame(fadeFactor);
						cursorSprite.paint(g, lx, ly - scrollOffset);
					}
					else {
						cellSprites[icon].paint(g, lx, ly - scrollOffset);
					}
					break;

				case 5:
					// Draw open overlay
					cellSprites[icon].setFrame(selected ? 1 : 0);
					cellSprites[icon].paint(g, lx, ly - scrollOffset);
					overlaySprite.paint(g, lx, ly - scrollOffset);
					break;

				default:
					cellSprites[icon].setFrame(selected ? 1 : 0);
					cellSprites[icon].paint(g, lx, ly - scrollOffset);
					break;
				}
			}
		}

		if (!dragging) {
			g.setColor(0xFF00);
			int r = rowCount - 1;
			// Finds the last row whose first cell is not hidden and the last column of row 0 that
			// is not hidden; the markers treat these as the limits.
			while (r > 0 && cellState[r * colCount] == 7) {
				--r;
			}
			int rt = r + 1;
			int c = colCount - 1;
			while (c > 0 && cellState[c] == 7) {
				--c;
			}
			int ct = c + 1;

			int l = cellWidth2 - (cellWidth >> 1);
			int p = cellHeight2 - (cellHeight >> 1);

			// 4 x 4 markers two pixels outside the cursor cell show each way the cursor can move;
			// the vertical ones are hidden while locked, as in onKeyPressed.
			if (cursorCol > 0) g.fillRect(l - 6,
				p + (cellHeight >> 1) - 2, 4, 4);
			if (cursorCol < ct - 1) g.fillRect(l + cellWidth + 1,
				p + (cellHeight >> 1) - 2, 4, 4);

			if (!locked) {
				if (cursorRow > 0) g.fillRect(l + cellWidth / 2 - 2,
					p - 6, 4, 4);
				if (cursorRow < rt - 1) g.fillRect(l + cellWidth / 2 - 2,
					p + cellHeight + 1, 4, 4);
			}
		}
	}

	/**
	 * Switches the game state and runs its entry actions.
	 */
	private void setState(int newState) {
		// Set first so nested calls see it; after a chain, each level's updateSoftKeys reads the
		// final state.
		state = newState;

		switch (newState) {
		case STATE_INTRO:
			attempts = 0;

			// Layout
			layoutBoard();
			onEnter();

			// Go to START
			setState(STATE_START);
			break;

		case STATE_WRONG:
		case STATE_PICK_TILE:
			if (showHint) {
				countdown = 1000;
			}
			break;

		case STATE_START:
			attempts++;
			onLevelStart();
			setState(STATE_PICK_TILE);
			break;

		case STATE_HELP: {
			canvas.gameData.playMusic(0x100000);
			// The dialog id is 10 + mode, and the text comes from the second three entries when
			// answerFlags[mode] is 1, so mode 1 with its flag set reads entry 4.
			int id = 10 + mode;
			int offset = 0;
			if ((mode == 0 && answerFlags[0] == 1)
				|| (mode == 1 && answerFlags[1] == 1)
				|| (mode == 2 && answerFlags[2] == 1)) {
				offset = 3;
			}
			String text = Strings.getString(levelTitleIds[mode + offset]);
			if (mode == 0) {
				text = Strings.format(text, new String[] { (missesLeft + 1) + "" });
			}
			canvas.startDialog(id, 0, text, null);
			break;
		}

		case STATE_END: {
			canvas.gameData.playMusic(0x110000);
			// The break skips the progress writes below, so a loss only shows its dialog.
			if (!success) {
				canvas.startDialog(13, 0, Strings.getString(655405), null);
				break;
			}
			int[] revealIds = new int[] { 589882, 589883, 589884 };
			String revealText = "\\n\\n" + Strings.getString(revealIds[mode]);
			if ((mode == 0 && answerFlags[0] == 1)
				|| (mode == 1 && answerFlags[1] == 1)
				|| (mode == 2 && answerFlags[2] == 1)) {
				String text = Strings.getString(655404) + revealText;
				canvas.startDialog(14, 1, text, null);
			} else {
				String text = Strings.getString(655403) + revealText;
				canvas.startDialog(14, 1, text, null);
			}

			// Update progress
			if (Assets.settings.getRow(1, canvas.variant)[canvas.levelIndex + 1] < 0) {
				Assets.settings.getRow(9, canvas.variant)[0] = canvas.levelIndex + 1;
			}
			Assets.settings.getRow(4, canvas.variant)[0] = canvas.levelIndex;
			break;
		}
		}
		updateSoftKeys();
	}

	private static void drawBackground(Graphics g) {
		// Fills the screen in columns bgWidth wide, with background at the top, stripes from
		// bgHeight down to screenHeight - edgeHeight and the edge at screenHeight, using the sizes
		// stored by the last drawWheel or layoutBoard.
		for (int i = 0; i < screenWidth; i += bgWidth) {
			backgroundSprite.paint(g, i, 0);
			for (int j = bgHeight; j < screenHeight - edgeHeight; j += stripeHeight) {
				stripeSprite.paint(g, i, j);
			}
			edgeSprite.paint(g, i, screenHeight);
		}
	}

	protected static void showMessage(String text, boolean hint) {
		int h = Assets.menuFont.getHeight();
		canvas.setScrollText(text);
		// A hint scrolls from half a font height; otherwise mode 0 starts a wave at x 120 below
		// the screen and the other modes a speed scroll, and update advances each while hasMessage
		// holds.
		if (hint) {
			canvas.startScroll(h >> 1, 2);
		}
		else {
			if (mode == 0) {
				int y = Strings.getScreenHeight() + h;
				canvas.startWave(120, y, 2000, false);
			}
			else {
				canvas.startSpeedScroll(h * 12 / 10, 1000);
			}
		}
		hasMessage = true;
	}

	protected static void drawAt(Graphics g, int x, int y) {
		canvas.drawText(g, x, y);
	}

	protected static void hideMessage() {
		canvas.clearScroll();
		hasMessage = false;
	}
}
