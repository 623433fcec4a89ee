import javax.microedition.lcdui.Image;

/**
 * What MapData calls while it builds a menu entry from the map and moves between states. The
 * engine (DCFlirt) implements it and hands each call to the ScreenHandler.
 */
public interface Host {

    /**
     * DCFlirt answers this with the handler's isInteractive for the same index.
     */
    boolean isAvailable(int index);

    /** state 0 = the entry is new and empty, 1 = all its items are added. */
    void setEntryState(int index, Screen entry, int state);

    void setItemState(int index, Screen entry, int type, int itemCount, int flags);

    void setFlags(int index, Screen entry, int mode);

    /**
     * The implementation may swap textId before the lookup; DCFlirt does so for index 12.
     */
    String getText(int index, int textId, int item);

    void setLabel(int index, Screen entry, String label, Sprite sheet, int gfxType);

    void setLabelImage(int index, Screen entry, String label, Image image, int gfxType);

    /** slot 0 = left soft key, 1 = right soft key; link is the command id. */
    void linkEntry(Screen entry, int link, int slot);

    /**
     * value is the item's target. DCFlirt drops items aimed at 252 or 253 while their settings are
     * absent, which leaves the slot empty.
     */
    void addItem(int index, Screen entry, int item, int itemType, String label, Sprite sheet, Image[] images, int value);

    void addListItem(int index, Screen entry, int item, String label, Sprite sheet, Image[] images, String[] subLabels, Sprite subSheet, Image[] subImages, int value);

    void addEmptyItem(int index, int item);

    void addDualItem(int index, Screen entry, int item, int type, String text1, String text2, Sprite sheet, Image[] images, int hi, int selection);

    void commitEntry(int index, Screen entry);

    /** Called for every non-negative target, whether or not it changes the state. */
    void moveTo(int current, int target);
}
