import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Job 4: play the story. */
public class StoryTest {
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int geti(Object o, String name) throws Exception {
        return ((Integer) get(o, name)).intValue();
    }

    static void show(String what) throws Exception {
        DCFlirt e = Driver.engine;
        Assets a = e.game;
        Object b = get(a, "board");
        String bs = b == null ? "" : " phase=" + geti(b, "phase") + " step=" + geti(b, "campaignStep") + " cursor=" + geti(b, "cursor") + " order=" + java.util.Arrays.toString((int[]) get(b, "choiceOrder")) + " score=" + geti(b, "score") + " idx=" + geti(b, "currentIndex") + " slot=" + geti(b, "currentSlot") + " pend=" + geti(b, "pendingBonus");
        System.out.println(what + " shown=" + e.shown + " title=" + (e.widget == null ? null : e.widget.titleText) + " dialog=" + a.dialogOpen + (a.dialogOpen ? geti(a, "dialogType") + ":" + get(a, "dialogText") : "") + " level=" + a.levelIndex + bs + " keys=" + Strings.getSoftKey(1) + "/" + Strings.getSoftKey(3));
    }

    @Test
    public void story() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        Driver.choose(Strings.getString(1245391));
        Driver.waitFor(4);
        Driver.choose(Strings.getString(1245400));
        Driver.waitFor(20);
        Driver.press(Driver.FIRE);
        Driver.waitFor(33);
        show("33");
        Driver.press(Driver.FIRE);
        Driver.waitFor(22);
        for (int i = 0; i < 200 && engine.shown != 15; i++) {
            Driver.press(Driver.FIRE);
            Thread.sleep(300);
            show("22");
        }
        for (int i = 0; i < 200 && engine.shown != 28; i++) {
            Driver.press(Driver.FIRE);
            Thread.sleep(300);
            show("15");
        }
        Driver.press(Driver.FIRE);
        Driver.waitFor(11);
        String last = "";
        for (int i = 0; i < 400; i++) {
            Thread.sleep(200);
            Object b = get(engine.game, "board");
            String now = engine.shown + " " + engine.game.dialogOpen + " " + (engine.game.dialogOpen ? get(engine.game, "dialogText") : "") + " " + (b == null ? "" : geti(b, "phase") + " " + geti(b, "campaignStep") + " " + get(b, "inBonus") + " " + geti(b, "currentIndex"));
            if (!now.equals(last)) { show("11"); last = now; }
            if (engine.shown != 11) break;
            if (engine.game.dialogOpen) { Driver.press(Driver.FIRE); continue; }
            if (b == null) continue;
            int phase = geti(b, "phase");
            boolean camp = ((Boolean) get(b, "campaignMode")).booleanValue();
            int step = geti(b, "campaignStep");
            if (((Boolean) get(b, "inBonus")).booleanValue()) {
                if (geti(b, "bonusStage") == 2) Driver.press(Driver.FIRE);
                continue;
            }
            if (phase == 0 || phase == 1) Driver.press(Driver.FIRE);
            else if (phase == 2) Driver.press(Driver.RIGHT);
            else if (phase == 4) {
                if (camp && step == 1 && !((Boolean) get(b, "hintPending")).booleanValue()) { Driver.press(Driver.LEFT); continue; }
                if (camp && step >= 3 && step <= 5) { if (Strings.getSoftKey(1) == 66666) Driver.press(Driver.SOFT_LEFT); continue; }
                int[] order = (int[]) get(b, "choiceOrder");
                while (order[geti(b, "cursor")] != 0) Driver.press(Driver.DOWN);
                Driver.press(Driver.FIRE);
            } else if (phase == 6) Driver.press(Driver.SOFT_LEFT);
        }
        show("end");
    }
}
