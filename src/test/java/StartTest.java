import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The title, the sound question, the main menu; saved progress and profile come back. */
public class StartTest {
    @Test
    public void startShowsTitleThenSoundQuestionThenMainMenu() throws Exception {
        DCFlirt engine = Driver.start();
        assertTrue(Driver.waitFor(1));
        assertEquals(Strings.getString(1245384), engine.widget.titleText);
        // The right soft key has no command on the title.
        Driver.press(Driver.SOFT_RIGHT);
        assertEquals(1, engine.shown);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(0));
        assertEquals(Strings.getString(1245386), engine.widget.titleText);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(9));
        assertEquals(Strings.getString(1245390), engine.widget.titleText);
        // The first start finds no record and saves the fresh state: profile A, only the first level open.
        assertEquals(0, engine.game.variant);
        // Reloads the stored record into the table to check what the first start wrote.
        Assets.settings.load(new DataInputStream(new ByteArrayInputStream(Strings.readRecord("flirdata"))));
        // -1 in row 1 marks level 1 of profile B as still locked.
        assertEquals(-1, Assets.settings.getRow(1, 1)[1]);

        // The player picks Sam; a level left progress: level 1 won, level 2 pending in row 9.
        Driver.choose(Strings.getString(1245392));
        Driver.choose(Strings.getString(589855));
        assertTrue(Driver.waitFor(9));
        Assets.settings.getRow(1, 1)[1] = 3;
        Assets.settings.getRow(9, 1)[0] = 2;
        // Saved before stop, so the next engine finds this progress in the record.
        engine.handler.saveGame();
        engine.stop();
        // Gives the stopped engine time to wind down before a new one is built.
        Thread.sleep(100);

        // The next start builds the engine as the MIDlet does: profile and progress come back,
        // and the pending level is opened and made the current one.
        DCFlirt next = new DCFlirt(AppMidlet.instance);
        assertEquals(1, next.game.variant);
        assertEquals(3, Assets.settings.getRow(1, 1)[1]);
        // The pending level 2 is opened with a best of 0, level 3 stays locked, row 4 points to
        // level 2 and row 9 is cleared.
        assertEquals(0, Assets.settings.getRow(1, 1)[2]);
        assertEquals(-1, Assets.settings.getRow(1, 1)[3]);
        assertEquals(2, Assets.settings.getRow(4, 1)[0]);
        assertEquals(0, Assets.settings.getRow(9, 1)[0]);

        // A cut record does not stop the start: profile A again.
        Strings.writeRecord("flirdata", new byte[10], 0);
        next = new DCFlirt(AppMidlet.instance);
        assertEquals(0, next.game.variant);
    }

    /** Every row the game sizes is saved and loaded back unchanged. */
    @Test
    public void savedTableComesBackWhole() throws Exception {
        new Assets();
        AchievementTable t = AchievementTable.getInstance();
        // 24 rows for each of 2 profiles; rows the game does not size are null and are compared as
        // null.
        int[][][] before = new int[24][2][];
        int n = 0;
        for (int i = 0; i < 24; i++) {
            for (int j = 0; j < 2; j++) {
                int[] row = t.getRow(i, j);
                for (int k = 0; row != null && k < row.length; k++) {
                    // Every sized cell outside row 9 gets its own rising value, so a swapped or
                    // shifted cell fails the comparison. Row 9 is kept at 0.
                    row[k] = i == 9 ? 0 : ++n;
                }
                before[i][j] = row == null ? null : (int[]) row.clone();
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.save(new DataOutputStream(out));
        // The table is reset between save and load, so only load can bring the values back.
        t.reset();
        t.load(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        for (int i = 0; i < 24; i++) {
            for (int j = 0; j < 2; j++) {
                assertArrayEquals("row " + i, before[i][j], t.getRow(i, j));
            }
        }
    }
}
