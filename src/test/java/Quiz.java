import java.lang.reflect.Field;

/** Plays the quiz board of the running level by keys; reads the board's private fields to do so. */
final class Quiz {
    private Quiz() {
    }

    /**
     * Looks the field up only on the object's own runtime class, so a field declared in a
     * superclass is not found. setAccessible lets the test read private fields.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object board() throws Exception {
        return field(Driver.engine.game, "board");
    }

    static int get(String name) throws Exception {
        // The field must be an int, which Field.get returns boxed as an Integer.
        return ((Integer) field(board(), name)).intValue();
    }

    /**
     * The field is looked up on SlotGameScreen rather than on the board's runtime class, so setInt
     * fails unless the board is a SlotGameScreen and the field is an int.
     */
    static void set(String name, int value) throws Exception {
        Field f = SlotGameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(board(), value);
    }

    static String dialogText() throws Exception {
        return Driver.engine.game.dialogOpen ? (String) field(Driver.engine.game, "dialogText") : null;
    }

    /** Waits for the next popup of the level and returns its text; the popup stays open. */
    static String waitDialog() throws Exception {
        // Waits at most 200 × 20 ms = 4 s; if no popup has opened by then, dialogText gives null.
        for (int i = 0; i < 200 && !Driver.engine.game.dialogOpen; i++) {
            Thread.sleep(20);
        }
        return dialogText();
    }

    /** Presses a key and waits until the board reacts (phase, cursor or popup) or 300 ms pass. */
    static void key(int keyCode) throws Exception {
        DCFlirt e = Driver.engine;
        // Phase, cursor and popup flag are joined into one string, so a change in any of them
        // counts as a reaction.
        String before = get("phase") + " " + get("cursor") + " " + e.game.dialogOpen;
        e.keyPressed(keyCode);
        e.keyReleased(keyCode);
        // Polls up to 30 × 10 ms = 300 ms, and stops early once the quiz screen (11) is left.
        for (int i = 0; i < 30 && e.shown == 11; i++) {
            Thread.sleep(10);
            if (!before.equals(get("phase") + " " + get("cursor") + " " + e.game.dialogOpen)) {
                return;
            }
        }
    }

    /**
     * Answers right or wrong (closing popups) until the result screen (phase 9) offers Back, the
     * question of the given index is shown (phase 2), the two-player turn changes, or the level is
     * left.
     */
    static void play(boolean right, int index) throws Exception {
        DCFlirt e = Driver.engine;
        int turn = e.game.pendingCount;
        // Gives up after 2000 rounds. A change in pendingCount marks the switch to the other
        // player's turn.
        for (int i = 0; i < 2000 && e.shown == 11 && e.game.pendingCount == turn; i++) {
            int phase = get("phase");
            if (e.game.dialogOpen) {
                key(Driver.FIRE);
            } else if (phase == 9 && Strings.getSoftKey(1) == 66670 || phase == 2 && get("currentIndex") >= index) {
                return;
            } else if (phase == 1) {
                key(Driver.FIRE);
            } else if (phase == 2) {
                key(Driver.RIGHT);
            } else if (phase == 4) {
                int[] order = (int[]) field(board(), "choiceOrder");
                // choiceOrder maps each cursor place to an option, and option 0 is the right one.
                // The cursor moves down until the option under it matches the wanted answer.
                while (order[get("cursor")] == 0 != right) {
                    key(Driver.DOWN);
                }
                key(Driver.FIRE);
            } else if (phase == 6 && Strings.getSoftKey(1) == 66667) {
                key(Driver.SOFT_LEFT);
            } else {
                Thread.sleep(20);
            }
        }
    }
}
