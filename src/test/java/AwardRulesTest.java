import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Award conditions, the one-time level unlocks and their hand-off. */
public class AwardRulesTest {
    @BeforeClass
    public static void start() throws Exception {
        // Started once for the class; both tests share the engine and the static settings table.
        Driver.start();
        Driver.toMainMenu();
    }

    @Test
    public void awardConditionsGrantOneAwardPerCall() throws Exception {
        AchievementTable t = Assets.settings;
        // Clears earlier state so each test's counts start from zero.
        t.reset();
        assertEquals(-1, t.checkAchievement(-100, 0));
        assertEquals(-1, t.checkAchievement(-100, 1));
        // Play time: three hours less a millisecond is not enough.
        t.getRow(11, 0)[0] = 10800000 - 1;
        assertEquals(-1, t.checkAchievement(-100, 0));
        t.getRow(11, 0)[0] = 10800000;
        // Three hours is 3 × 3600 × 1000 = 10800000 ms; exactly that grants award 0.
        assertEquals(0, t.checkAchievement(-100, 0));
        // Two conditions met: one award per call, in order, each only once; the other profile
        // reads its own rows.
        t.getRow(12, 0)[0] = 15;
        t.getRow(13, 0)[0] = 20;
        assertEquals(-1, t.checkAchievement(-100, 1));
        assertEquals(4, t.checkAchievement(-100, 0));
        assertEquals(5, t.checkAchievement(-100, 0));
        assertEquals(-1, t.checkAchievement(-100, 0));
        // Medals (row 20) of profile A: two stars in every level but the wheel levels (-1), then three.
        int[] medals = t.getRow(20, 0);
        for (int i = 1; i < 15; i++) {
            // Entries of -1 are kept, because the condition skips them.
            medals[i] = medals[i] == -1 ? -1 : 2;
        }
        assertEquals(2, t.checkAchievement(-100, 0));
        for (int i = 1; i < 15; i++) {
            medals[i] = medals[i] == -1 ? -1 : 3;
        }
        assertEquals(7, t.checkAchievement(-100, 0));
        // Profile B: three stars in levels 1 to 3; stars in exactly four of levels 0 to 13.
        int[] b = t.getRow(20, 1);
        b[1] = 3;
        b[2] = 3;
        b[3] = 3;
        b[5] = 1;
        b[6] = 1;
        // Levels 1, 2, 3, 5 and 6 hold stars, five in all, so only the three-star award is
        // granted.
        assertEquals(2, t.checkAchievement(-100, 1));
        assertEquals(-1, t.checkAchievement(-100, 1));
        // Now levels 1, 2, 3 and 5 hold stars, exactly four, which grants award 0.
        b[6] = 0;
        assertEquals(0, t.checkAchievement(-100, 1));
    }

    @Test
    public void levelUnlocksAreGrantedOnceAndHandedToTheService() throws Exception {
        DCFlirt engine = Driver.engine;
        Assets game = engine.game;
        SoundPlayer service = engine.soundPlayer;
        Assets.settings.reset();
        game.unlockLevel(2);
        // The submitted id is 22121 plus the level, so level 2 gives 22123. Each new unlock adds
        // 100 to the bonus.
        assertTrue(service.submitted.contains(new Integer(22123)));
        assertEquals(2, game.unlockedLevel);
        assertEquals(100, game.bonusScore);
        // Saved at once: row 23 is ints 122-126 of the record.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Strings.readRecord("flirdata")));
        // Row 23 starts at int 122, so its entry for level 2 is int 124, at byte 496.
        saved.skipBytes(124 * 4);
        assertEquals(1, saved.readInt());
        game.unlockLevel(2);
        // A level that is already unlocked adds no bonus.
        assertEquals(100, game.bonusScore);
        game.unlockLevel(4);
        assertTrue(service.submitted.contains(new Integer(22125)));
        // Level 0 was never unlocked, so its id 22121 is absent.
        assertFalse(service.submitted.contains(new Integer(22121)));
        assertEquals(4, game.unlockedLevel);
        assertEquals(200, game.bonusScore);
        // The level map hands the bonus to the service (23, overlay up); OK closes it (13).
        Assets.settings.getRow(3, 0)[0] = 1;
        Driver.choose(Strings.getString(1245391));
        assertTrue(Driver.waitFor(4));
        Driver.choose(Strings.getString(1245400));
        // Fire is pressed at most 20 times, until the overlay (23) shows.
        for (int i = 0; i < 20 && engine.shown != 23; i++) {
            Driver.press(Driver.FIRE);
        }
        assertTrue(Driver.waitFor(23));
        assertEquals(18, service.getState());
        assertEquals(200, service.total);
        // After the hand-off the game's pending unlock and bonus are cleared, so they are not sent
        // twice.
        assertEquals(-1, game.unlockedLevel);
        assertEquals(0, game.bonusScore);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(15));
        assertEquals(-2, service.getState());
        // Level points alone (the carry) go the same way; this second pass closes the overlay too.
        game.carryAmount = 40;
        game.hasCarry = true;
        // No key is pressed: setting the carry alone brings the overlay back. The total grows to
        // 200 + 40 = 240.
        assertTrue(Driver.waitFor(23));
        assertEquals(240, service.total);
        assertEquals(18, service.getState());
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(15));
        assertEquals(-2, service.getState());
        assertFalse(game.waiting);
    }
}
