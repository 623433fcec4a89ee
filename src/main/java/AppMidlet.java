import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the engine on the first start, resumes it on later starts, saves the game
 * when it is destroyed.
 */
public class AppMidlet extends MIDlet {

    /**
     * instance is set again on every start because openUrl and the engine reach the MIDlet only
     * through this field.
     */
    static AppMidlet instance;
    DCFlirt engine;

    public AppMidlet() {
        instance = this;
    }

    /** Hands url to the platform (browser); false when that fails. */
    static boolean openUrl(String url) {
        try {
            instance.platformRequest(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected void startApp() {
        instance = this;
        // The engine is built once. A later startApp after pauseApp only shows it again and
        // resumes it, so the frame thread never starts twice.
        if (this.engine == null) {
            this.engine = new DCFlirt(this);
            Display.getDisplay(this).setCurrent(this.engine);
            this.engine.start();
        } else {
            Display.getDisplay(this).setCurrent(this.engine);
            this.engine.resume();
        }
    }

    protected void pauseApp() {
        if (this.engine != null) {
            this.engine.pause();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (this.engine != null) {
            this.engine.stop();
            // stop only clears the running flag, so the frame thread may still finish one step
            // while the game is saved.
            this.engine.handler.saveGame();
        }
        notifyDestroyed();
    }
}
