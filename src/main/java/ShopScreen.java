import javax.microedition.lcdui.Graphics;

/**
 * Mode-1 mini game "find the item": each round shows the grid face up for a while, then covers
 * it. The player picks the one cell that holds the item shown in the frame at the top right. A
 * hit wins the round (two rounds); a miss ends the game at once.
 *
 * The base constructor runs onLayout, onEnter and onLevelStart before this class's fields are
 * initialised, so no field here has an initialiser.
 */
public final class ShopScreen extends GameScreen {
    /**
     * Both tables are indexed by level, so level must be 0..3. With 4 columns the grid has 8 or 12
     * cells.
     */
    private static final int[] rowsByLevel = { 2, 3, 3, 3 };
    /**
     * The face-up time in ms, which shortens as the level rises.
     */
    private static final int[] showTimes = { 3000, 2500, 2000, 1500 };
    private int target;
    private int targetCell;
    private boolean picked;
    private int result;
    private int timer;

    public ShopScreen(int level) {
        super(level, 1);
        // Takes effect from the next state change: the fade then plays before every round.
        this.showHint = true;
    }

    protected final void onLayout() {
    }

    protected final void onEnter() {
        this.colCount = 4;
        // At most 3 rows: mode 1 does not scroll.
        this.rowCount = rowsByLevel[this.level];
    }

    protected final void onLevelStart() {
        int cellCount = this.rowCount * this.colCount;
        this.target = Assets.randomInt(8);
        for (int i = 0; i < cellCount; ++i) {
            // Any icon but the target, so the answer is unique.
            this.cellIcon[i] = (this.target + 1 + Assets.randomInt(7)) % 8;
            this.cellState[i] = 0;
            this.cellTimer[i] = 0;
        }
        // Set after the loop, so exactly one cell holds the target.
        this.targetCell = Assets.randomInt(cellCount);
        this.cellIcon[this.targetCell] = this.target;

        this.cursorCol = 0;
        this.cursorRow = 0;
        this.picked = false;
        this.result = 0;
        this.timer = showTimes[this.level];
        this.dragging = true;
    }

    protected final boolean checkTile(int delta) {
        // The grid stays face up for the level's show time, then every cell is covered.
        this.timer -= delta;
        if (this.timer > 0) {
            return false;
        }
        for (int i = 0; i < this.rowCount * this.colCount; ++i) {
            this.setCellState(i, 1);
        }
        this.dragging = false;
        return true;
    }

    protected final void selectCell() {
        int cell = this.cursorCol + this.cursorRow * this.colCount;
        // Cells reach state 1 only when they are covered, so taps during the show time and any
        // second pick are ignored.
        if (this.picked || this.cellState[cell] != 1) {
            return;
        }
        this.picked = true;
        this.dragging = true;
        // The same timer now counts the 1000 ms the result stays up before checkSwipe ends the
        // round.
        this.timer = 1000;
        if (cell == this.targetCell) {
            this.result = 1;
            this.setCellState(cell, 5);
            this.showMessage(Strings.getString(655406), true);
        } else {
            // A miss shows the picked cell and marks where the item was.
            this.result = 2;
            this.setCellState(cell, 0);
            this.setCellState(this.targetCell, 5);
            this.showMessage(Strings.getString(655407), false);
        }
    }

    protected final boolean checkSwipe(int delta) {
        if (!this.picked) {
            return false;
        }
        this.timer -= delta;
        if (this.timer > 0) {
            return false;
        }
        this.hideMessage();
        return true;
    }

    protected final int pickAnswer(int delta) {
        // Stat 17 counts perfect wins: every round won.
        if (this.result == 1 && this.attempts == this.maxAttempts) {
            Assets.settings.getRow(17, canvas.variant)[0]++;
        }
        return this.result;
    }

    protected final void drawExtras(Graphics g) {
        this.drawBoard(g);

        // The item to find, centred on this level's frame at the top right.
        Sprite frame = frameSprites[this.level];
        Sprite item = cellSprites[this.target];
        // This leaves a 2 px margin. For example, a 240 px screen and a 40 px frame give left 198.
        int left = this.screenWidth - frame.getWidth() - 2;
        frame.paint(g, left + frame.getOffsetX(), 2 + frame.getOffsetY());
        item.setFrame(0);
        // Subtraction binds tighter than the shift, so this is (frame - item) / 2. For example, 40
        // and 24 give an inset of 8.
        item.paint(g, left + (frame.getWidth() - item.getWidth() >> 1) + item.getOffsetX(),
                2 + (frame.getHeight() - item.getHeight() >> 1) + item.getOffsetY());

        if (this.hasMessage) {
            // The message is centred horizontally, at the middle of the last row.
            this.drawAt(g, this.screenWidth >> 1,
                    this.cellY[this.rowCount - 1][0] + (this.cellHeight >> 1));
        }
    }
}
