import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/**
 * Play the story — profile, the intro the first time, the map (a locked level refused),
 * the lesson's help and quiz (options from s.txt, a power-up, score), then level 1 opens on the
 * map and is saved; the second time Story goes straight to the map.
 */
public class StoryTest {
    /** Row 1 (best scores, -1 locked) of player 0 as saved in record "flirdata". */
    static int savedBest(int level) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Strings.readRecord("flirdata")));
        // Row 1 of player 0 begins after 18 ints in the record. For level 1 this skips 19 × 4 = 76
        // bytes.
        in.skipBytes((18 + level) * 4);
        return in.readInt();
    }

    static boolean flag(String name) throws Exception {
        return ((Boolean) Quiz.field(Quiz.board(), name)).booleanValue();
    }

    @Test
    public void storyFromProfileToTheNextLevel() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        Driver.choose(Strings.getString(1245391));
        assertTrue(Driver.waitFor(4));
        Driver.choose(Strings.getString(1245400));
        assertTrue(Driver.waitFor(20));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(33));
        assertEquals(Strings.getString(524323), engine.widget.titleText);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(22));
        // Presses fire through the intro until the map (15) shows, at most 100 times.
        for (int i = 0; i < 100 && engine.shown != 15; i++) {
            Driver.press(Driver.FIRE);
        }
        // The first visit's pan starts from the view the map opened with (subState 0).
        int sub = 0;
        int openedY = 0;
        int viewY = 0;
        // Polls every 5 ms. subState and viewY are read under the engine lock so both come from
        // the same moment. openedY keeps the last view seen in subState 0.
        while (sub == 0) {
            Thread.sleep(5);
            synchronized (engine) {
                sub = ((Integer) Quiz.field(engine.game, "subState")).intValue();
                viewY = ((Integer) Quiz.field(engine.game, "viewY")).intValue();
            }
            openedY = sub == 0 ? viewY : openedY;
        }
        assertEquals(1, sub);
        // The pan's start may differ by up to 8 from the opened view.
        assertEquals(openedY, viewY, 8);
        // OK skips the pan to the guide's popup, then to level 0.
        while (((Integer) Quiz.field(engine.game, "subState")).intValue() != 4 || engine.game.dialogOpen) {
            Driver.press(Driver.FIRE);
        }
        // Right then fire tries locked level 1, which is refused with a popup; Left and fire go
        // back to level 0.
        Driver.press(Driver.RIGHT);
        Driver.press(Driver.FIRE);
        assertEquals(1, engine.game.levelIndex);
        assertEquals(Strings.getString(589885), Quiz.dialogText());
        Driver.press(Driver.FIRE);
        Driver.press(Driver.LEFT);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(28));
        assertEquals(Strings.getString(524321), engine.widget.titleText);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(11));
        assertEquals(Strings.getString(589890), Quiz.waitDialog());
        boolean reminded = false;
        boolean powered = false;
        while (engine.shown == 11) {
            int phase = Quiz.get("phase");
            int step = Quiz.get("campaignStep");
            if (engine.game.dialogOpen) {
                Quiz.key(Driver.FIRE);
            } else if (phase == 0 || phase == 1) {
                Quiz.key(Driver.FIRE);
            } else if (phase == 2) {
                Quiz.key(Driver.RIGHT);
            } else if (phase == 4 && step == 1 && !flag("hintPending")) {
                // Answering before going back to the question is refused with a reminder.
                if (!reminded) {
                    // The first time, fire is pressed to get the reminder; after that, Left
                    // returns to the question.
                    Quiz.key(Driver.FIRE);
                    assertEquals(Strings.getString(589894), Quiz.dialogText());
                    reminded = true;
                } else {
                    Quiz.key(Driver.LEFT);
                }
            } else if (phase == 4 && step == 3 && !flag("hintPending")) {
                if (Strings.getSoftKey(1) == 66666) {
                    Quiz.key(Driver.SOFT_LEFT);
                    // Waits with no cap until the bonus reaches stage 2.
                    while (!flag("inBonus") || Quiz.get("bonusStage") != 2) {
                        Thread.sleep(20);
                    }
                    // The menu opens on power-up 1, the spare question.
                    Quiz.key(Driver.FIRE);
                    assertEquals(Strings.getString(589897), Quiz.waitDialog());
                    Quiz.key(Driver.FIRE);
                    for (int i = 0; i < 150 && !flag("inSecondList"); i++) {
                        Thread.sleep(20);
                    }
                    assertTrue(flag("inSecondList"));
                    // Power-up 1 cannot be chosen again once used.
                    assertFalse(((boolean[]) Quiz.field(Quiz.board(), "itemEnabled"))[1]);
                    powered = true;
                }
            } else if (phase == 4) {
                // The three options shown are the s.txt options of the question; option 0 is right.
                Object b = Quiz.board();
                // The spare question from the power-up is kept at slot 12.
                int index = flag("inSecondList") ? 12 : Quiz.get("currentIndex");
                int code = ((int[]) Quiz.field(b, "pickedCodes"))[index];
                String[] texts = ((String[][]) Quiz.field(b, "slotTexts"))[index];
                int[][] ids = (int[][]) Quiz.field(b, "cellCodesB");
                // A code splits into a row and a column of 60. For example, code 125 gives row 2,
                // column 5. The three options are joined with a literal backslash-n, matching the
                // stored text.
                assertEquals(Strings.getString(ids[code / 60][code % 60]), texts[0] + "\\n" + texts[1] + "\\n" + texts[2]);
                int[] order = (int[]) Quiz.field(b, "choiceOrder");
                // The pending bonus is counted too, so a bonus not yet added to the score still
                // shows in the check.
                int score = Quiz.get("score") + Quiz.get("pendingBonus");
                while (order[Quiz.get("cursor")] != 0) {
                    Quiz.key(Driver.DOWN);
                }
                Quiz.key(Driver.FIRE);
                // The score is checked only when the answer leads to phase 6.
                if (Quiz.get("phase") == 6) {
                    assertTrue(Quiz.get("score") + Quiz.get("pendingBonus") >= score + 10);
                }
            } else if (phase == 6 && Strings.getSoftKey(1) == 66667) {
                Quiz.key(Driver.SOFT_LEFT);
            } else {
                Thread.sleep(20);
            }
        }
        assertTrue(reminded && powered);
        // Back on the map the walk opens level 1; leaving the map saves it.
        assertTrue(Driver.waitFor(15));
        // Waits up to 200 × 50 ms = 10 s for level 1's best to leave -1.
        for (int i = 0; i < 200 && Assets.settings.getRow(1, 0)[1] < 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, Assets.settings.getRow(1, 0)[1]);
        assertEquals(1, engine.game.levelIndex);
        // Level 2 stays locked until level 1 is won.
        assertEquals(-1, Assets.settings.getRow(1, 0)[2]);
        Thread.sleep(300);
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(9));
        // The saved record holds the same opened level as the table in memory.
        assertEquals(0, savedBest(1));
        // The second time Story skips the welcome and the intro and starts on level 1.
        Driver.choose(Strings.getString(1245391));
        assertTrue(Driver.waitFor(4));
        Driver.choose(Strings.getString(1245400));
        assertTrue(Driver.waitFor(20));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(15));
        assertEquals(1, engine.game.levelIndex);
    }
}
