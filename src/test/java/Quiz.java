import java.lang.reflect.Field;

/** Plays the quiz board of the running level by keys; reads the board's private fields to do so. */
final class Quiz {
    private Quiz() {
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object board() throws Exception {
        return field(Driver.engine.game, "board");
    }

    static int get(String name) throws Exception {
        return ((Integer) field(board(), name)).intValue();
    }

    static String dialogText() throws Exception {
        return Driver.engine.game.dialogOpen ? (String) field(Driver.engine.game, "dialogText") : null;
    }

    /** Waits for the next popup of the level and returns its text; the popup stays open. */
    static String waitDialog() throws Exception {
        for (int i = 0; i < 200 && !Driver.engine.game.dialogOpen; i++) {
            Thread.sleep(20);
        }
        return dialogText();
    }

    /**
     * Answers right or wrong (closing popups) until the result screen (phase 9), the question of
     * the given index is shown (phase 2), the two-player turn changes, or the level is left.
     */
    static void play(boolean right, int index) throws Exception {
        DCFlirt e = Driver.engine;
        int turn = e.game.pendingCount;
        for (int i = 0; i < 2000 && e.shown == 11 && e.game.pendingCount == turn; i++) {
            int phase = get("phase");
            if (e.game.dialogOpen) {
                Driver.press(Driver.FIRE);
            } else if (phase == 9 || phase == 2 && get("currentIndex") >= index) {
                return;
            } else if (phase == 1) {
                Driver.press(Driver.FIRE);
            } else if (phase == 2) {
                Driver.press(Driver.RIGHT);
            } else if (phase == 4) {
                int[] order = (int[]) field(board(), "choiceOrder");
                while (order[get("cursor")] == 0 != right) {
                    Driver.press(Driver.DOWN);
                }
                Driver.press(Driver.FIRE);
            } else if (phase == 6) {
                Driver.press(Driver.SOFT_LEFT);
            } else {
                Thread.sleep(20);
            }
        }
    }
}
