import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts AppMidlet headless in this JVM (one start per JVM: surefire forks one per test class) and
 * drives it with key events as a player would. States are the handler's screen ids.
 */
final class Driver {
    static final int UP = Canvas.KEY_NUM2;
    static final int LEFT = Canvas.KEY_NUM4;
    static final int FIRE = Canvas.KEY_NUM5;
    static final int RIGHT = Canvas.KEY_NUM6;
    static final int DOWN = Canvas.KEY_NUM8;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    static DCFlirt engine;

    private Driver() {
    }

    /** Starts the MIDlet; each setting is "Setting-n: value" for the JAD, none for a plain start. */
    static DCFlirt start(String[] settings) throws Exception {
        // The system class loader is used so that AppMidlet.instance, read below, is the same
        // static the MIDlet sets.
        String[] args = {"--usesystemclassloader", "--rms", "memory", "AppMidlet"};
        if (settings.length > 0) {
            File jad = File.createTempFile("game", ".jad");
            // The temporary JAD is deleted when the JVM exits.
            jad.deleteOnExit();
            FileWriter out = new FileWriter(jad);
            // The MIDlet attributes come first; each setting is appended as its own line.
            out.write("MIDlet-Name: Game\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0\nMIDlet-1: Game,,AppMidlet\n");
            for (int i = 0; i < settings.length; i++) {
                out.write(settings[i] + "\n");
            }
            out.close();
            args = new String[] {"--usesystemclassloader", "--rms", "memory", "AppMidlet", "--propertiesjad", jad.getPath()};
        }
        Headless.main(args);
        // Waits up to 20 s for the MIDlet to create its engine.
        long end = System.currentTimeMillis() + 20000;
        while ((AppMidlet.instance == null || AppMidlet.instance.engine == null) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        engine = AppMidlet.instance.engine;
        return engine;
    }

    static DCFlirt start() throws Exception {
        return start(new String[0]);
    }

    /** Presses and releases a key, then lets the frame thread handle it. */
    static void press(int keyCode) throws InterruptedException {
        engine.keyPressed(keyCode);
        engine.keyReleased(keyCode);
        // The frame thread handles keys, so each press needs this pause before the next step.
        Thread.sleep(120);
    }

    static void press(int keyCode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** Waits until the engine shows state; false when it did not within the time. */
    static boolean waitFor(int state, int ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // A state only counts once the menu map has stopped running. The extra 60 ms lets it
            // draw.
            if (engine.shown == state && !engine.map.running) {
                Thread.sleep(60);
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    static boolean waitFor(int state) throws InterruptedException {
        return waitFor(state, 8000);
    }

    /** From the title through the sound question to the main menu (state 9). */
    static void toMainMenu() throws InterruptedException {
        // The waits' results are ignored here.
        waitFor(1);
        press(FIRE);
        waitFor(0);
        press(FIRE);
        waitFor(9);
    }

    /** From the main menu: Extras, Open all levels, its notice (31), back to the main menu. */
    static void openAllLevels() throws InterruptedException {
        choose(Strings.getString(1245393));
        expect(10);
        choose(Strings.getString(1245410));
        expect(31);
        press(FIRE);
        expect(10);
        press(SOFT_RIGHT);
        expect(9);
    }

    /** Play, Story, the profile and (the first time) the intro, to the level map on level 0. */
    static void toStoryMap() throws InterruptedException {
        choose(Strings.getString(1245391));
        expect(4);
        choose(Strings.getString(1245400));
        expect(20);
        for (int i = 0; i < 12 && engine.shown != 15; i++) {
            press(FIRE);
        }
        expect(15);
        for (int i = 0; i < 40 && engine.game.dialogOpen; i++) {
            press(FIRE);
        }
    }

    private static void expect(int state) throws InterruptedException {
        if (!waitFor(state)) {
            throw new AssertionError("state " + state + " not reached, shown " + engine.shown);
        }
    }

    /** Focuses the item whose text is text on the shown menu and selects it. */
    static void choose(String text) throws InterruptedException {
        Screen w = engine.widget;
        int index = -1;
        // There is no break, so the last item with that text wins.
        for (int i = 0; i < w.texts.length; i++) {
            if (text.equals(w.texts[i])) {
                index = i;
            }
        }
        if (index < 0) {
            throw new AssertionError("no item " + text + " on state " + engine.shown);
        }
        // Gives up after 40 presses. Hidden items are skipped by the menu, so the focus may jump
        // past them.
        for (int i = 0; i < 40 && engine.widget.value != index; i++) {
            press(engine.widget.value < index ? DOWN : UP);
        }
        press(FIRE);
    }
}
