import java.lang.reflect.Field;
import org.junit.Test;

public class H4ExploreTest {
    static Object get(Object o, String f) throws Exception {
        Field x = o.getClass().getDeclaredField(f); x.setAccessible(true); return x.get(o);
    }
    static int geti(Object o, String f) throws Exception { return ((Integer) get(o, f)).intValue(); }
    static void dump(String tag) {
        DCFlirt e = Driver.engine;
        Screen w = e.widget;
        StringBuffer b = new StringBuffer(tag + " state=" + e.shown + " mode=" + e.game.startMode + " lvl=" + e.game.levelIndex + " dlg=" + e.game.dialogOpen);
        if (w != null) {
            b.append(" title=" + w.titleText + " focus=" + w.value);
            for (int i = 0; w.texts != null && i < w.texts.length; i++) b.append(" [" + w.texts[i] + "]");
        }
        System.out.println(b);
    }
    static void playBoard(boolean right) throws Exception {
        DCFlirt e = Driver.engine;
        Object board = get(e.game, "board");
        int last = -1;
        for (int i = 0; i < 3000 && e.shown == 11; i++) {
            int ph = geti(board, "phase");
            boolean dlg = e.game.dialogOpen;
            if (ph != last && (ph == 0 || ph >= 9)) System.out.println("phase " + ph + " dlg=" + dlg + " score=" + get(board, "score") + " correct=" + get(board, "correctCount") + " pc=" + e.game.pendingCount + " A=" + e.game.bestScoreA + " B=" + e.game.bestScoreB + " soft=" + Strings.getSoftKey(1) + "/" + Strings.getSoftKey(3)+ " dlgtext=" + (dlg ? get(e.game, "dialogText") : ""));
            last = ph;
            if (dlg) Driver.press(Driver.FIRE);
            else if (ph == 2) Driver.press(Driver.RIGHT);
            else if (ph == 4) {
                int[] order = (int[]) get(board, "choiceOrder");
                while ((order[geti(board, "cursor")] == 0) != right) Driver.press(Driver.DOWN);
                Driver.press(Driver.FIRE);
            }
            else if (ph == 1) Driver.press(Driver.FIRE);
            else if (ph == 6) Driver.press(Driver.SOFT_LEFT);
            else if (ph == 9) { Thread.sleep(3000); System.out.println("footer=" + get(board, "footerText") + " soft=" + Strings.getSoftKey(1) + "/" + Strings.getSoftKey(3)); Driver.press(Driver.SOFT_LEFT); }
            else Thread.sleep(30);
        }
    }
    @Test
    public void explore() throws Exception {
        DCFlirt e = Driver.start();
        Driver.toMainMenu();
        Driver.choose("Extras");
        Driver.waitFor(10);
        Driver.choose("Open all levels");
        Driver.waitFor(31);
        Driver.press(Driver.FIRE);
        Driver.waitFor(10);
        Driver.press(Driver.SOFT_RIGHT);
        Driver.waitFor(9);
        Driver.choose("Play");
        Driver.waitFor(4);
        Driver.choose("Story");
        Driver.waitFor(20);
        Driver.press(Driver.FIRE);
        Driver.waitFor(33);
        Driver.press(Driver.FIRE);
        Driver.waitFor(22);
        for (int i = 0; i < 4; i++) { Driver.press(Driver.FIRE); Thread.sleep(700); }
        Driver.waitFor(15);
        for (int i = 0; i < 20 && geti(e.game, "subState") != 4; i++) { Driver.press(Driver.FIRE); Thread.sleep(500); System.out.println("sub=" + geti(e.game, "subState") + " dlg=" + e.game.dialogOpen); }
        for (int i = 0; i < 20 && e.game.levelIndex != 4; i++) { Driver.press(Driver.RIGHT); Thread.sleep(200); }
        dump("at 4");
        Driver.press(Driver.FIRE);
        Driver.waitFor(11);
        Thread.sleep(2000);
        Driver.press(Driver.FIRE);
        for (int i = 0; i < 30 && GameScreen.failed == 0; i++) { Thread.sleep(300); if (e.game.dialogOpen) Driver.press(Driver.FIRE); }
        Thread.sleep(500);
        System.out.println("failed=" + GameScreen.failed + " soft=" + Strings.getSoftKey(1) + "/" + Strings.getSoftKey(3) + " shown=" + e.shown + " dlg=" + e.game.dialogOpen);
        if (e.game.dialogOpen) Driver.press(Driver.FIRE);
        Thread.sleep(500);
        System.out.println("failed=" + GameScreen.failed + " soft=" + Strings.getSoftKey(1) + "/" + Strings.getSoftKey(3) + " shown=" + e.shown + " dlg=" + e.game.dialogOpen);
        AppMidlet.instance.pauseApp();
        AppMidlet.instance.startApp();
        Thread.sleep(500);
        dump("resumed in game");
        if (e.shown == 27) { Driver.choose("Quit level"); Thread.sleep(2500); }
        dump("after");
        AppMidlet.instance.pauseApp();
        System.out.println("paused ok");
        AppMidlet.instance.startApp();
        Thread.sleep(500);
        dump("resumed");
    }
}
