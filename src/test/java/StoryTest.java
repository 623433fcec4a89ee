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

    static boolean getb(Object o, String name) throws Exception {
        return ((Boolean) get(o, name)).booleanValue();
    }

    static void show(String what) throws Exception {
        DCFlirt e = Driver.engine;
        Assets a = e.game;
        Object b = get(a, "board");
        String bs = b == null ? "" : " phase=" + geti(b, "phase") + " step=" + geti(b, "campaignStep") + " cursor=" + geti(b, "cursor") + " order=" + java.util.Arrays.toString((int[]) get(b, "choiceOrder")) + " score=" + geti(b, "score") + " idx=" + geti(b, "currentIndex") + " slot=" + geti(b, "currentSlot") + " pend=" + geti(b, "pendingBonus") + " en=" + java.util.Arrays.toString((boolean[]) get(b, "itemEnabled")) + " ok=" + geti(b, "correctCount") + " bad=" + geti(b, "wrongCount") ;
        System.out.println((System.currentTimeMillis() % 100000) + " " + what + " shown=" + e.shown + " dialog=" + a.dialogOpen + (a.dialogOpen ? geti(a, "dialogType") + ":" + get(a, "dialogText") : "") + " level=" + a.levelIndex + " sub=" + geti(a, "subState") + bs + " keys=" + Strings.getSoftKey(1) + "/" + Strings.getSoftKey(3) + " row1=" + java.util.Arrays.toString(Assets.settings.getRow(1, 0)));
    }

    static java.util.Set<String> shots = new java.util.HashSet<String>();
    static void shot(String name) throws Exception {
        if (!shots.add(name)) return;
        DCFlirt e = Driver.engine;
        int w = e.getWidth(), h = e.getHeight();
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(w, h);
        e.paint(img.getGraphics());
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        bi.setRGB(0, 0, w, h, rgb, 0, w);
        javax.imageio.ImageIO.write(bi, "png", new java.io.File("/tmp/h2/" + name + ".png"));
    }

    static int wrongAt = -1;
    static int powerAt = -1;

    static void playLevel() throws Exception {
        DCFlirt engine = Driver.engine;
        String last = "";
        for (int i = 0; i < 1500; i++) {
            Thread.sleep(30);
            Object b = get(engine.game, "board");
            String now = engine.shown + " " + engine.game.dialogOpen + " " + (engine.game.dialogOpen ? get(engine.game, "dialogText") : "") + (b == null ? "" : geti(b, "phase") + " " + geti(b, "campaignStep") + " " + get(b, "inBonus") + " " + geti(b, "currentIndex"));
            if (!now.equals(last)) { show("11"); last = now; }
            if (b != null && !getb(b, "campaignMode")) shot("p" + geti(b, "phase") + (engine.game.dialogOpen ? "d" + geti(engine.game, "dialogType") : "") + (getb(b, "inBonus") ? "b" + geti(b, "bonusStage") : ""));
            if (engine.shown != 11) break;
            if (engine.game.dialogOpen) { Driver.press(Driver.FIRE); continue; }
            if (b == null) continue;
            int phase = geti(b, "phase");
            boolean camp = getb(b, "campaignMode");
            int step = geti(b, "campaignStep");
            if (getb(b, "inBonus")) {
                if (geti(b, "bonusStage") == 2) Driver.press(Driver.FIRE);
                continue;
            }
            if (phase == 9 && Strings.getSoftKey(1) == 14) Driver.press(Driver.SOFT_LEFT);
            else if (phase == 0 || phase == 1 || phase == 9) Driver.press(Driver.FIRE);
            else if (phase == 2) Driver.press(Driver.RIGHT);
            else if (phase == 4) {
                if (camp && step == 1 && !getb(b, "hintPending")) { Driver.press(Driver.LEFT); continue; }
                int idx = geti(b, "currentIndex");
                if ((camp && step >= 3 && step <= 5 && !getb(b, "hintPending")) || (!camp && idx == powerAt)) {
                    if (Strings.getSoftKey(1) == 66666) { Driver.press(Driver.SOFT_LEFT); if (!camp) powerAt = -1; }
                    continue;
                }
                int[] order = (int[]) get(b, "choiceOrder");
                int want = !camp && idx == wrongAt ? 1 : 0;
                while (order[geti(b, "cursor")] != want) Driver.press(Driver.DOWN);
                Driver.press(Driver.FIRE);
            } else if (phase == 6 && Strings.getSoftKey(1) == 66667) Driver.press(Driver.SOFT_LEFT);
        }
    }

    static void toLevel(int level) throws Exception {
        DCFlirt engine = Driver.engine;
        for (int i = 0; i < 300 && engine.shown != 28; i++) {
            if (engine.game.dialogOpen) Driver.press(Driver.FIRE);
            else if (geti(engine.game, "subState") < 3) Driver.press(Driver.FIRE);
            else if (geti(engine.game, "subState") == 4) Driver.press(engine.game.levelIndex < level ? Driver.RIGHT : engine.game.levelIndex > level ? Driver.LEFT : Driver.FIRE);
            Thread.sleep(150);
            show("15");
            shot("map" + geti(engine.game, "subState") + "_" + engine.game.levelIndex);
        }
        Driver.press(Driver.FIRE);
        Driver.waitFor(11);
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
        Driver.press(Driver.FIRE);
        Driver.waitFor(22);
        for (int i = 0; i < 200 && engine.shown != 15; i++) {
            Driver.press(Driver.FIRE);
            Thread.sleep(300);
        }
        toLevel(0);
        playLevel();
        wrongAt = 2;
        powerAt = 4;
        toLevel(1);
        playLevel();
        String last = "";
        for (int i = 0; i < 100; i++) {
            Thread.sleep(200);
            String now = engine.shown + " " + geti(engine.game, "subState") + " " + engine.game.levelIndex + " " + engine.soundPlayer.getState();
            if (!now.equals(last)) { show("map sp=" + engine.soundPlayer.getState() + " total=" + engine.soundPlayer.getTotal()); last = now; }
            if (engine.shown == 23) Driver.press(Driver.FIRE);
            if (engine.shown == 15 && geti(engine.game, "subState") == 4 && engine.game.levelIndex == 2) break;
        }
        Driver.press(Driver.SOFT_RIGHT);
        Driver.waitFor(9);
        show("menu");
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(Strings.readRecord("flirdata")));
        in.skip(18 * 4);
        for (int i = 0; i < 15; i++) System.out.print(in.readInt() + " ");
        System.out.println();
    }
}
