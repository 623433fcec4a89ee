import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A quick-play level is locked while the chosen profile has no story score for it
 * (condition 26); the list names the profile's levels; an open level picks from its own tile.
 */
public class QuickPlayRulesTest {
    static void toQuickList() throws Exception {
        Driver.choose(Strings.getString(1245391));
        assertTrue(Driver.waitFor(4));
        Driver.choose(Strings.getString(1245401));
        assertTrue(Driver.waitFor(12));
    }

    static void chooseProfile(int item) throws Exception {
        Driver.choose(Strings.getString(1245392));
        assertTrue(Driver.waitFor(2));
        // Profile strings start at 589854: item 0 is 589854, item 1 is 589855.
        Driver.choose(Strings.getString(589854 + item));
        assertTrue(Driver.waitFor(9));
    }

    @Test
    public void levelOpensWithTheProfilesStoryScore() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        // Alex has a story score on level 5, Sam has none.
        Assets.settings.getRow(1, 0)[5] = 120;
        chooseProfile(1);
        toQuickList();
        // Profile 1 lists names from levelNameIdsB, profile 0 from levelNameIdsA.
        assertEquals(Strings.getString(Assets.levelNameIdsB[5]), engine.widget.texts[5]);
        Driver.choose(engine.widget.texts[5]);
        // State 30 is the locked notice; OK goes back to the list.
        assertTrue(Driver.waitFor(30));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(12));
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(9));

        chooseProfile(0);
        toQuickList();
        assertEquals(Strings.getString(Assets.levelNameIdsA[5]), engine.widget.texts[5]);
        Driver.choose(engine.widget.texts[5]);
        assertTrue(Driver.waitFor(28));
        assertEquals(5, engine.game.levelIndex);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(11));
        // Level 5 is tile row 1, column 2: grid cells 100 to 119.
        assertEquals(1, engine.game.row);
        assertEquals(2, engine.game.col);
        int[] picked = (int[]) Quiz.field(Quiz.board(), "pickedCodes");
        for (int i = 0; i < picked.length; i++) {
            assertTrue(picked[i] >= 100 && picked[i] < 120);
        }
    }
}
