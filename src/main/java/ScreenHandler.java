/*
 * Declares the screen callbacks as signatures only: stepwise loading and entering, per-frame
 * update and painting, key, command and menu handling, label text, and filling a widget with
 * items.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen callbacks the engine (DCFlirt) calls; BrowserMenuScreen implements them. id is the
 * state id (the map record index) of the screen concerned.
 */
public interface ScreenHandler {

    void resetState();

    int update(int id, Screen widget, int value);

    void paintScreen(int id, Screen widget, Graphics graphics);

    void onCommand(int id, int type, Screen widget);

    void handleKey(int id, Screen widget, int x, int y);

    boolean isActionEnabled(int id);

    void paintBackground(int id, Graphics graphics, Screen widget);

    void handleMenuSelect(int id, int type);

    String getLabelText(int id, int type, int value);

    void updateOption(int id, Screen widget, int type);

    boolean isInteractive(int id);

    boolean isSelectable(int id, int type);

    int getLoadSteps(int id);

    void loadStep(int id, int value);

    void unload(int id);

    int getEnterSteps(int id);

    int getFrameDelay(int id);

    void beforeLoad(int id, int value, boolean stop);

    void enterStep(int id, int value);

    void leaveState(int id, int value);

    /**
     * Takes a mode and no state id, so the music choice is not tied to one screen.
     */
    void playMusic(int mode);

    void setItemState(int id, Screen widget, int x, int y, int w);

    void setLabel(int id, Screen widget, String s, Sprite text, int w);

    void setLabelImage(int id, Screen widget, String s, Image image, int w);

    /**
     * The only widget method without a state id; it takes a value and an index instead.
     */
    void linkEntry(Screen widget, int value, int index);

    void setItemLabel(int id, Screen widget, int x, int y, String s, Sprite text, Image[] images, int w);

    void setChoiceItem(int id, Screen widget, int x, String s, Sprite text, Image[] images, String[] labels, Sprite text1, Image[] images1, int w);

    void addEmptyItem(int id, int value);

    void setDualItem(int id, Screen widget, int x, int y, String s, String s1, Sprite text, Image[] images, int w, int h);

    void setItemIndex(int id, Screen widget, int x);

    void layoutWidget(int id, Screen widget);

    boolean isReadyToChange(int id);

    /**
     * Unlike paintScreen and paintBackground, this takes no state id and no widget, only the
     * graphics and three ints.
     */
    void paintOverlay(Graphics graphics, int x, int y, int w);
}
