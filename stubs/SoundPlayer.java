import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the client of the online score and award service (a server not had here). It keeps
 * what the game gives it: the point total from addValue, the award ids from submitAchievement and
 * the overlay state. While the state is 18 its overlay, a box with the total, is shown. Nothing is
 * sent anywhere and nothing comes back that the game did not give it.
 */
public class SoundPlayer {

    private int state;
    int total;
    Vector submitted = new Vector();

    public SoundPlayer() {
    }

    /** 18 shows the overlay, 0 and -2 close it. */
    public void setState(int state) {
        this.state = state;
    }

    public void addValue(int value) {
        this.total += value;
    }

    /** The service would send the new total here. */
    public void refresh() {
    }

    public void paint(Graphics g, int x) {
        if (this.state != 18) {
            return;
        }
        Font font = Font.getDefaultFont();
        String text = String.valueOf(this.total);
        int w = font.stringWidth(text) + 16;
        int h = font.getHeight() + 8;
        int left = x + (Strings.getScreenWidth() - x - w) / 2;
        g.setColor(0x202060);
        g.fillRect(left, 4, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(left, 4, w - 1, h - 1);
        g.setFont(font);
        g.drawString(text, left + w / 2, 8, Graphics.TOP | Graphics.HCENTER);
    }

    public void submitAchievement(int id) {
        Integer key = new Integer(id);
        if (!this.submitted.contains(key)) {
            this.submitted.addElement(key);
        }
    }

    /** The service would send the submitted awards here. */
    public void syncAchievements() {
    }

    /** The service's own sounds are not had here. */
    public void play(int index) {
    }

    public int getState() {
        return this.state;
    }
}
