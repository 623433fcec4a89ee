/*
 * Runs a memory-pairs game on a 4x4 board whose icons are shuffled so that each one appears
 * exactly twice. selectCell flips up to two cells and starts a 1000 ms timer. When the timer runs
 * out, checkSwipe compares the two icons: a match gives both cells state 5, and a miss turns them
 * back to state 1 and costs a try. pickAnswer then waits out a second timer before it reports the
 * result and updates the win statistics. flipState links these steps: 0 means no cell is up, 1
 * means one cell is up, and 2 means a pair is waiting.
 */
import javax.microedition.lcdui.Graphics;

public final class CardMatchGame extends GameScreen {
    private static final int[] boardWidths = { 4, 4, 4, 4 };
    private static final int[] boardHeights = { 4, 4, 4, 4 };
    /**
     * Tries per level, indexed like the board sizes. A miss past zero loses.
     */
    private static final int[] startTries = { 10, 8, 7, 6 };
    private int lastResult;
    private int result;
    private int flipState;
    private int firstRow;
    private int firstCol;
    private int secondRow;
    private int secondCol;
    private int flipTimer;
    private int resultTimer;

    public CardMatchGame(int index) {
        super(index, 0);
        // One attempt per pair, so a 4x4 board gives 16 / 2 = 8.
        this.maxAttempts = boardWidths[this.level] * boardHeights[this.level] / 2;
        this.showHint = false;
    }

    protected final void selectCell() {
        if (this.flipState < 2) {
            int cell = this.cursorCol + this.cursorRow * this.colCount;
            // State 0 is what a flipped cell is set to and 5 is what a matched cell gets, so
            // neither can be picked again.
            if (this.cellState[cell] != 0 && this.cellState[cell] != 5) {
                if (this.flipState == 0) {
                    this.setCellState(cell, 0);
                    this.firstRow = this.cursorRow;
                    this.firstCol = this.cursorCol;
                    this.flipState = 1;
                    this.updateSoftKeys();
                } else if (cell != this.firstCol + this.firstRow * this.colCount) {
                    this.secondRow = this.cursorRow;
                    this.secondCol = this.cursorCol;
                    this.setCellState(cell, 0);
                    this.flipState = 2;
                    this.flipTimer = 1000;
                }
            }
        }
    }

    protected final int pickAnswer(int dt) {
        // Returns 0 until the 1000 ms reset by checkSwipe has run out, then returns the stored
        // result once.
        this.flipTimer -= dt;
        if (this.flipTimer <= 0) {
            this.hideMessage();
            // Stat 16 counts perfect-completion wins. Stat 21 and unlockLevel(4) additionally
            // require at most 3 misses. For example, level 0 starts with 10 tries, so a win with
            // missesLeft 7 or more qualifies.
            if (this.result == 1 && this.attempts == this.maxAttempts) {
                Assets.settings.getRow(16, this.canvas.variant)[0]++;
                if (startTries[this.level] - this.missesLeft <= 3) {
                    Assets.settings.getRow(21, this.canvas.variant)[0]++;
                    this.canvas.unlockLevel(4);
                }
            }

            return this.result;
        }
        return 0;
    }

    protected final boolean checkSwipe(int dt) {
        int cellA;
        int cellB;
        int newResult;
        if (this.resultTimer >= 0) {
            this.resultTimer -= dt;
            if (this.resultTimer <= 0) {
                this.hideMessage();
            }
        }

        // dragging is cleared only in state 6 while fewer than two cells are face up.
        if (this.state == 6 && this.flipState < 2) {
            this.dragging = false;
        } else {
            this.dragging = true;
        }

        if (this.flipState >= 2) {
            this.flipTimer -= dt;
            if (this.flipTimer <= 0) {
                if (this.cellIcon[this.firstCol + this.firstRow * this.colCount]
                        == this.cellIcon[this.secondCol + this.secondRow * this.colCount]) {
                    this.lastResult = 1;
                    newResult = 5;
                    this.showMessage(Strings.getString(655406), true);
                } else {
                    // Each miss costs one try; going below 0 ends the game with result 2. The
                    // message shows missesLeft + 1; for example, after the first miss on level 0
                    // it shows 10.
                    --this.missesLeft;
                    if (this.missesLeft < 0) {
                        this.showMessage(Strings.getString(655410), false);
                        this.lastResult = 2;
                    } else {
                        String msg = Strings.getString(655408);
                        this.showMessage(Strings.format(msg, new String[] { "" + (this.missesLeft + 1) }), false);
                        this.lastResult = 0;
                    }

                    newResult = 1;
                    this.resultTimer = 1800;
                }

                cellA = this.firstCol + this.firstRow * this.colCount;
                cellB = this.secondCol + this.secondRow * this.colCount;
                // A match sets both cells to 5. A miss sets them back to 1, the face-down state
                // onEnter gives every cell.
                this.setCellState(cellA, newResult);
                this.setCellState(cellB, newResult);
                this.flipState = 0;
                this.dragging = true;
                this.flipTimer = 1000;
                // result takes the outcome and lastResult is cleared, so the return value is true
                // exactly when result is nonzero. That is 1 for a match and 2 for running out of
                // tries, while a miss with tries left gives 0 and returns false.
                this.result = this.lastResult;
                this.lastResult = 0;
                return this.lastResult != this.result;
            }
        }

        return false;
    }

    protected final boolean checkTile(int state) {
        return true;
    }

    protected final void onEnter() {
        this.colCount = boardWidths[this.level];
        this.rowCount = boardHeights[this.level];
        this.missesLeft = startTries[this.level];
        this.cursorCol = 0;
        this.cursorRow = 0;
        int cellCount = this.rowCount * this.colCount;
        this.cellIcon = new int[cellCount];
        this.cellState = new int[cellCount];
        this.cellTimer = new int[cellCount];
        this.layoutBoard();
        this.flipState = 0;
        this.lastResult = 0;

        // Draws icons by rejection until one has been used at most once before. With 16 cells and
        // 8 icons, each icon ends up used exactly twice, and a free icon exists at every step, so
        // the loop ends.
        for (int i = 0; i < cellCount; ++i) {
            do {
                int icon = Assets.randomInt(cellCount / 2);
                int count = 0;

                for (int j = 0; j < i; ++j) {
                    if (this.cellIcon[j] == icon) {
                        ++count;
                    }
                }

                if (count <= 1) {
                    this.cellIcon[i] = icon;
                    this.cellState[i] = 1;
                    break;
                }
            } while (true);
        }
    }

    protected final void onLevelStart() {
    }

    protected final void onLayout() {
    }

    protected final void drawExtras(Graphics g) {
        // In state 8 the board is not drawn. With autoScroll, the board is clipped to below the
        // header and the clip is restored afterwards.
        if (this.state != 8) {
            if (this.autoScroll) {
                g.setClip(0, this.headerHeight, this.screenWidth, this.drawHeight - this.headerHeight);
            }

            this.drawBoard(g);
            if (this.autoScroll) {
                g.setClip(0, 0, this.screenWidth, this.drawHeight);
            }
        }

        if (this.hasMessage) {
            // The message is centred horizontally and placed half a font height below the middle
            // of row 2, column 0.
            this.drawAt(g, this.screenWidth >> 1,
                    this.cellY[2][0] + (this.cellHeight >> 1) + (Assets.menuFont.getHeight() >> 1));
        }
    }
}
