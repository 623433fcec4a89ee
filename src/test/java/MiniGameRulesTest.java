import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The wheel's pick, the three mini games' wins and losses and their stat rows
 * (16, 21 card match; 17 find the item; 18 shell game). The games are stepped directly, 20 ms a
 * frame, while the engine waits on the main menu.
 */
public class MiniGameRulesTest {
    /**
     * Shared by all tests; the engine waits on the main menu while games are stepped by hand.
     */
    static Assets game;

    @BeforeClass
    public static void start() throws Exception {
        Driver.start();
        Driver.toMainMenu();
        game = Driver.engine.game;
    }

    /** Loads the sub games' sprites as the wheel level levelIndex does. */
    static void enter(int levelIndex) {
        // levelIndex decides which sprites loadSprites takes, so it is set first.
        game.levelIndex = levelIndex;
        GameScreen.loadSprites();
    }

    static int row(int i) {
        // First value of stat row i for the current variant.
        return Assets.settings.getRow(i, game.variant)[0];
    }

    /**
     * Reads a private field by reflection; it must hold an Integer.
     */
    static int field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return ((Integer) f.get(o)).intValue();
    }

    static void key(GameScreen g, int keyCode) {
        g.onKeyPressed(keyCode, 0);
    }

    /** Runs frames (answering the help panel) at least once, until the game waits for a pick or has ended. */
    static void toPick(GameScreen g) {
        // Capped at 20 s of game time so a game that never reaches a pick fails instead of
        // hanging.
        for (int t = 0; t < 20000; t += 20) {
            // In state 4 the help panel is up; 5 answers it.
            if (g.state == 4) {
                key(g, Canvas.KEY_NUM5);
            }
            g.update(20);
            // && binds tighter than ||: state 8 alone stops, state 6 only when not dragging and
            // cell 0 is not in state 2.
            if (g.state == 8 || g.state == 6 && !g.dragging && g.cellState[0] != 2) {
                return;
            }
        }
        throw new AssertionError("no pick in state " + g.state);
    }

    /** Moves the cursor onto cell with the arrow keys and presses 5. */
    static void pick(GameScreen g, int cell) {
        int row = cell / g.colCount;
        int col = cell % g.colCount;
        // One step per axis per round; four rounds reach any cell within 4 rows and 4 columns, and
        // the assert catches more.
        for (int i = 0; i < 4; i++) {
            if (g.cursorRow != row) {
                key(g, g.cursorRow < row ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2);
            }
            if (g.cursorCol != col) {
                key(g, g.cursorCol < col ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
            }
        }
        assertEquals(cell, g.cursorCol + g.cursorRow * g.colCount);
        key(g, Canvas.KEY_NUM5);
    }

    /** Card match: two cards still in play whose icons are (or are not) the same. */
    static int[] pair(GameScreen g, boolean same) {
        // Cells in state 0 or 5 are left out.
        for (int a = 0; a < 16; a++) {
            for (int b = a + 1; b < 16; b++) {
                if (g.cellState[a] != 0 && g.cellState[a] != 5 && g.cellState[b] != 0 && g.cellState[b] != 5
                        && (g.cellIcon[a] == g.cellIcon[b]) == same) {
                    return new int[] {a, b};
                }
            }
        }
        // No pair left; playCards takes this as the end of its loop.
        return null;
    }

    /** Plays a card match game on level 0 (10 tries): misses pairs, then matches the rest. */
    static GameScreen playCards(int misses, boolean thenMatch) {
        GameScreen g = new CardMatchGame(0);
        for (int i = 0; i < misses; i++) {
            toPick(g);
            int[] p = pair(g, false);
            pick(g, p[0]);
            pick(g, p[1]);
        }
        while (true) {
            toPick(g);
            // With thenMatch false nothing more is picked and the game is returned as toPick left
            // it.
            int[] p = thenMatch ? pair(g, true) : null;
            if (p == null) {
                return g;
            }
            pick(g, p[0]);
            pick(g, p[1]);
        }
    }

    @Test
    public void cardMatchFlipsTheCardUnderTheCursorAndCountsWins() throws Exception {
        enter(4);
        GameScreen g = new CardMatchGame(0);
        toPick(g);
        // Cursor on row 1, column 2: that card (cell 6) turns, not its mirror (cell 9).
        key(g, Canvas.KEY_NUM6);
        key(g, Canvas.KEY_NUM6);
        key(g, Canvas.KEY_NUM8);
        key(g, Canvas.KEY_NUM5);
        assertEquals(3, g.cellState[6]);
        assertEquals(1, g.cellState[9]);

        // Counters are read first, so the asserts hold whatever earlier tests added.
        int perfect = row(16);
        int good = row(21);
        // Four misses: a win, but not one with at most 3 misses.
        g = playCards(4, true);
        assertEquals(8, g.state);
        assertEquals(8, g.attempts);
        assertEquals(perfect + 1, row(16));
        assertEquals(good, row(21));
        // Three misses: also row 21 and award 4 of the score service.
        playCards(3, true);
        assertEquals(perfect + 2, row(16));
        assertEquals(good + 1, row(21));
        assertEquals(1, Assets.settings.getRow(23, 0)[4]);
        // The eleventh miss on level 0 loses.
        g = playCards(10, false);
        // Ten misses still wait for a pick in state 6.
        assertEquals(6, g.state);
        g = playCards(11, false);
        assertEquals(8, g.state);
        assertEquals(Strings.getString(655405), Screen.active.texts[0]);
        // A loss leaves row 16 as it was.
        assertEquals(perfect + 2, row(16));
    }

    @Test
    public void findTheItemWinCountsRow17AndGivesThePowerUpBack() throws Exception {
        enter(12);
        // Cleared so the win can be seen setting it back to 1.
        Assets.settings.getRow(2, game.variant)[1] = 0;
        // Set to 29 so one win makes 30, just before award 8 is checked.
        Assets.settings.getRow(17, game.variant)[0] = 29;
        GameScreen g = new ShopScreen(0);
        // First frame shows the intro text; 5 closes it.
        g.update(20);
        assertEquals(Strings.getString(655398), Screen.active.texts[0]);
        key(g, Canvas.KEY_NUM5);
        // 5 on the face-up grid picks nothing.
        g.update(20);
        key(g, Canvas.KEY_NUM5);
        assertEquals(5, g.state);
        // Two rounds on the target; the toPick after them ends in state 8.
        for (int round = 1; round <= 2; round++) {
            toPick(g);
            assertEquals(round, g.attempts);
            pick(g, field(g, ShopScreen.class, "targetCell"));
        }
        toPick(g);
        assertEquals(8, g.state);
        assertEquals(30, row(17));
        // Award 8 reads row 17.
        assertEquals(1, Assets.settings.getRow(0, 0)[8]);
        assertEquals(Strings.getString(655403) + "\\n\\n" + Strings.getString(589883), Screen.active.texts[0]);
        key(g, Canvas.KEY_NUM5);
        assertTrue(g.finished);
        assertEquals(1, Assets.settings.getRow(2, game.variant)[1]);

        // A wrong cell loses at once; Yes plays again, No leaves.
        Assets.settings.getRow(2, game.variant)[1] = 0;
        g = new ShopScreen(1);
        for (int i = 0; i < 2; i++) {
            toPick(g);
            // (target + 1) % 8 is always another of the 8 cells, e.g. target 7 gives 0.
            pick(g, (field(g, ShopScreen.class, "targetCell") + 1) % 8);
            toPick(g);
            assertEquals(8, g.state);
            assertEquals(1, g.attempts);
            assertEquals(Strings.getString(655405), Screen.active.texts[0]);
            // The first loss answers with 66668, the second with 66669, both with game action 3.
            g.onKeyPressed(i == 0 ? 66668 : 66669, 3);
        }
        assertTrue(g.finished);
        // Losses change neither row 17 nor the power-up flag.
        assertEquals(30, row(17));
        assertEquals(0, Assets.settings.getRow(2, game.variant)[1]);
    }

    @Test
    public void shellGameSwapsAlongTheSineAndJudgesTheChosenShell() throws Exception {
        enter(8);
        int won = row(18);
        GameScreen g = new ShuffleGame(0);
        g.update(20);
        key(g, Canvas.KEY_NUM5);
        // Level 0, first round: 3 shells, 600 ms a swap, after 2000 ms of showing the mark.
        g.update(1000);
        g.update(999);
        g.update(1);
        int[] x0 = new int[3];
        int y0 = g.cellY[0][0];
        for (int i = 0; i < 3; i++) {
            x0[i] = g.cellX[0][i];
            assertEquals(y0, g.cellY[0][i]);
        }
        // 299 + 1 = 300 ms more, half of the 600 ms swap.
        g.update(299);
        g.update(1);
        // Half way through the swap: the lower shell is on top of its arc, the other at the bottom.
        int lo = -1;
        int hi = -1;
        for (int i = 0; i < 3; i++) {
            if (g.cellY[0][i] != y0) {
                if (lo < 0) {
                    lo = i;
                } else {
                    hi = i;
                }
            }
        }
        int cs = g.columnStep;
        // Peak lift is 1024 (sine at 90 degrees) times columnStep / 256 / 3; columnStep 48 gives
        // 64.
        int lift = (int) (1024 * Math.sin(Math.PI / 2)) * cs / 256 / 3;
        assertEquals(y0 - lift, g.cellY[0][lo], 1);
        assertEquals(y0 + lift, g.cellY[0][hi], 1);
        // Horizontal offset from the midpoint; columnStep 48 gives (724 - 512) * 2 * 48 / 256 / 8,
        // about 9.9.
        double swing = (1024 * Math.cos(Math.PI / 4) - 512) * 2 * cs / 256 / 8;
        assertEquals((x0[lo] + x0[hi]) / 2 + swing * (lo - hi), g.cellX[0][lo], 2);
        assertEquals((x0[lo] + x0[hi]) / 2 + swing * (hi - lo), g.cellX[0][hi], 2);

        for (int round = 1; round <= 3; round++) {
            toPick(g);
            assertEquals(round, g.attempts);
            // Picking emptySlot in each of the 3 rounds wins.
            pick(g, field(g, ShuffleGame.class, "emptySlot"));
        }
        toPick(g);
        assertEquals(8, g.state);
        assertEquals(Strings.getString(655404) + "\\n\\n" + Strings.getString(589884), Screen.active.texts[0]);
        assertEquals(won + 1, row(18));

        g = new ShuffleGame(0);
        toPick(g);
        // Any shell but emptySlot loses in the first round.
        pick(g, field(g, ShuffleGame.class, "emptySlot") == 0 ? 1 : 0);
        toPick(g);
        assertEquals(8, g.state);
        assertEquals(Strings.getString(655405), Screen.active.texts[0]);
        // A loss leaves row 18 unchanged.
        assertEquals(won + 1, row(18));
    }

    @Test
    public void wheelStopsOnTheSegmentUnderThePointer() throws Exception {
        for (int p = 0; p < 256; p++) {
            // Both tables hold 1024 times sine and cosine of p * 360 / 256 degrees, within 26
            // (about 2.5 %).
            assertEquals(1024 * Math.sin(p * Math.PI / 128), Assets.readWaveSample(p), 26);
            assertEquals(1024 * Math.cos(p * Math.PI / 128), Assets.readCosSample(p), 26);
        }
        int[] colors = {0x58DDFF, 0x35AFCE, 0x086D87, 0x2B3842};
        // Three spins, each from a fresh wheel, and each must land on icon 2.
        for (int spin = 0; spin < 3; spin++) {
            game.levelIndex = 8;
            GameScreen.initWheel();
            GameScreen.loadSprites();
            GameScreen.pickedLevel = -1;
            // Only 5 spins the wheel.
            GameScreen.handleKey(Canvas.KEY_NUM6, 0);
            for (int t = 0; t < 3000; t += 20) {
                GameScreen.updateWheel(20);
            }
            assertEquals(-1, GameScreen.pickedLevel);
            GameScreen.handleKey(Canvas.KEY_NUM5, 0);
            for (int t = 0; t < 60000 && GameScreen.pickedLevel < 0; t += 20) {
                GameScreen.updateWheel(20);
            }
            assertEquals(2, GameScreen.pickedIcon);
            int w = Strings.getScreenWidth();
            int h = Strings.getScreenHeight();
            Image img = Image.createImage(w, h);
            GameScreen.drawWheel(img.getGraphics());
            // The pointer is at -60 degrees.
            int d = Math.min(w, h) / 6;
            int[] rgb = new int[1];
            // Point at -60 degrees and radius d from the centre: x + d / 2, y + 0.866 d, as screen
            // y grows down.
            img.getRGB(rgb, 0, 1, w / 2 + d / 2, h / 2 + d * 866 / 1000, 1, 1);
            // Alpha is masked off before comparing with the 0xRRGGBB colour.
            assertEquals(colors[GameScreen.pickedLevel], rgb[0] & 0xFFFFFF);
        }
        // One slow frame (200 ms) brings the letters of the picked level's message home at once.
        GameScreen.updateWheel(200);
        assertEquals(0, field(game, Assets.class, "effectMode"));
    }
}
