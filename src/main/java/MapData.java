/*
 * Parses one binary map record, fetched by index, into lookup tables: a slot-to-state table, one
 * flag byte and one data pointer per record, page groups and link pairs. Screen entries for
 * primary records are built later, on demand, through callbacks on the host. advance changes the
 * current state through those tables and keeps a bounded history that ACTION_BACK pops. clear
 * releases the built entries. getProgressPercent reads the running/progress fields to report a
 * percentage.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MapData {

  /**
   * A target that makes advance follow the first element of links instead of a slot.
   */
  static final int ACTION_GROUP = -2;
  /**
   * A target that makes advance restore the last state in history and pop it.
   */
  static final int ACTION_BACK = -3;
  Host host;
  private byte[] data;
  /**
   * Maps an advance target to a state, where -1 means the target has no state; built from
   * big-endian shorts, so 0xFFFF reads as -1.
   */
  private short[] slots;
  /**
   * Offsets into data for each record, in the order primary, secondary, extra, so a record's
   * global index is also its pointer index.
   */
  private short[] pointers;
  byte[] flags;
  /**
   * -1 means no entry is current; isPrimary then rejects it.
   */
  int current = -1;
  int state = -1;
  Screen currentEntry;
  short[] links;
  short[] tags;
  Screen[] entries;
  /**
   * Per primary entry, the flattened (link, target) pairs collected by buildEntry; null when
   * neither target was set.
   */
  short[][] itemLists;
  /**
   * Indexed by record index minus baseIndex.
   */
  short[][] pageGroups;
  /**
   * Indexed by record index minus totalCount.
   */
  short[][] extraGroups;
  int primaryCount;
  int baseIndex;
  int secondaryCount;
  /**
   * Global index of the first extra record.
   */
  int totalCount;
  boolean active;
  boolean recording;
  /**
   * Stack of earlier values of current; its top is compared with slot states in advance.
   */
  short[] history;
  int historySize;
  boolean running;
  int total;
  int progress;
  int duration;
  int offset;
  int level;
  boolean reverse;
  short[] tempIndices;
  /**
   * Per primary entry, the value of its screen saved when advance leaves it.
   */
  byte[] flagsByIndex;

  public MapData(int index, Host host) {
    this.load(index, host);
  }

  /**
   * Releases every primary entry. It keeps current in state only when no state is set, then resets
   * the rest.
   */
  final void clear() {
    for (int i = this.primaryCount; --i >= 0;) {
      this.releaseEntry(i);
    }
    if (this.state == -1) {
      this.state = this.current;
    }
    this.current = -1;
    this.currentEntry = null;
    this.running = false;
  }

  /**
   * Layout: slot count byte, a skipped byte, big-endian slot shorts, a skipped byte, three count
   * bytes, one flag byte per record, one pointer short per record, then the initial state byte.
   */
  private void load(int index, Host host) {
    this.host = host;
    byte[] data = Strings.readMap(index);
    this.data = data;
    int slotCount = data[0] & 255;
    int offset = 2;
    this.slots = new short[slotCount];
    for (int i = 0; i < slotCount; i++) {
      this.slots[i] = (short) ((data[offset++] & 255) << 8 | data[offset++] & 255);
    }
    offset++;
    this.primaryCount = data[offset++] & 255;
    this.baseIndex = this.primaryCount;
    this.secondaryCount = data[offset++] & 255;
    this.totalCount = this.baseIndex + this.secondaryCount;
    int extraCount = data[offset++] & 255;
    int pairCount = this.primaryCount + this.secondaryCount + extraCount;
    this.flags = new byte[pairCount];
    for (int i = 0; i < pairCount; i++) {
      this.flags[i] = data[offset++];
    }
    this.pointers = new short[pairCount];
    for (int i = 0; i < pairCount; i++) {
      this.pointers[i] = (short) ((data[offset++] & 255) << 8 | data[offset++] & 255);
    }
    // Read without advancing, because nothing else is parsed from this position.
    this.state = data[offset] & 255;
    this.entries = new Screen[this.primaryCount];
    this.itemLists = new short[this.primaryCount][];
    this.pageGroups = new short[this.secondaryCount][];
    this.extraGroups = new short[extraCount][];
    this.flagsByIndex = new byte[this.primaryCount];
    // groups follow the primary entries, pairs follow the groups
    int entryIndex = this.primaryCount;
    // Group indexes start at primaryCount, which equals baseIndex, so loadGroup fills pageGroups
    // from slot 0.
    for (int count = 0; count < this.secondaryCount; count++) {
      this.loadGroup(entryIndex++);
    }
    for (int i = 0; i < extraCount; i++) {
      this.loadPair(entryIndex++);
    }
    // Sized to the sum of all record counts; once full, advance drops the oldest entry.
    this.history = new short[this.primaryCount + extraCount + this.secondaryCount];
    this.historySize = 0;
    this.recording = false;
  }

  final boolean isPrimary(int index) {
    if (index >= 0 && index < this.primaryCount) {
      return true;
    }
    return false;
  }

  /**
   * Record layout: item count, type, flags, mode, a 4-byte label id, one image record, gfx type,
   * two (link, target) byte pairs, then the items. The host sees state 0 before the items and
   * state 1 after them, and then a commit.
   */
  public final void buildEntry(int index) {
    if (!this.host.isAvailable(index)) {
      return;
    }
    byte[] data = this.data;
    int pos = this.pointers[index];
    byte itemCount = data[pos++];
    Vector pairBuilder = new Vector();
    // One-element arrays serve as out-parameters for readImages.
    Image[][] imageBuffer = new Image[1][];
    Sprite[] spriteBuffer = new Sprite[1];
    byte type = data[pos++];
    byte flags = data[pos++];
    Screen entry = new Screen();
    this.host.setEntryState(index, entry, 0);
    this.host.setItemState(index, entry, type, itemCount, flags);
    byte mode = data[pos++];
    this.host.setFlags(index, entry, mode);
    int textId = (data[pos++] & 255) << 24 | (data[pos++] & 255) << 16 | (data[pos++] & 255) << 8
            | data[pos++] & 255;
    // Item -1 asks the host for the entry's own label rather than an item's.
    String label = this.host.getText(index, textId, -1);
    int next = readImages(data, pos, 1, imageBuffer, spriteBuffer);
    Image image = imageBuffer[0] == null ? null : imageBuffer[0][0];
    Sprite sprite = spriteBuffer[0];
    byte gfxType = data[next++];
    // A label is set only if there is text, a sprite or an image. A sprite takes precedence over a
    // plain image.
    if (label != null && label.length() != 0 || sprite != null || image != null) {
      if (sprite != null) {
        this.host.setLabel(index, entry, label, sprite, gfxType);
      } else {
        this.host.setLabelImage(index, entry, label, image, gfxType);
      }
    }
    byte firstLink = data[next++];
    int firstTarget = data[next++] & 255;
    // Target 255 records no pair, but the link is still passed to the host.
    if (firstTarget != 255) {
      pairBuilder.addElement(new Integer(firstLink));
      pairBuilder.addElement(new Integer(firstTarget));
    }
    this.host.linkEntry(entry, firstLink, 0);
    byte secondLink = data[next++];
    int secondTarget = data[next++] & 255;
    if (secondTarget != 255) {
      pairBuilder.addElement(new Integer(secondLink));
      pairBuilder.addElement(new Integer(secondTarget));
    }
    this.host.linkEntry(entry, secondLink, 1);
    // The item type byte selects how many bytes follow and which host call receives them.
    for (int item = 0; item < itemCount; item++) {
      byte itemType = data[next++];
      switch (itemType) {
        // Reads an id, three image records and a value byte, where 255 becomes -1.
        case 0: {
          int id = (data[next++] & 255) << 24 | (data[next++] & 255) << 16 | (data[next++] & 255) << 8
                  | data[next++] & 255;
          String label1 = this.host.getText(index, id, item);
          next = readImages(data, next, 3, imageBuffer, spriteBuffer);
          Image[] images = imageBuffer[0];
          Sprite sprites = spriteBuffer[0];
          int value = data[next++] & 255;
          if (value == 255) {
            value = -1;
          }
          this.host.addItem(index, entry, item, itemType, label1, sprites, images, value);
          break;
        }
        // Reads an id, four image records, a sub-count, that many sub-label ids, the same number
        // of sub-images, and a value byte.
        case 1: {
          int id1 = (data[next++] & 255) << 24 | (data[next++] & 255) << 16 | (data[next++] & 255) << 8
                  | data[next++] & 255;
          String label2 = this.host.getText(index, id1, item);
          next = readImages(data, next, 4, imageBuffer, spriteBuffer);
          Image[] images = imageBuffer[0];
          Sprite sprites = spriteBuffer[0];
          byte val2 = data[next++];
          String[] subLabels = new String[val2];
          for (int sub = 0; sub < val2; sub++) {
            int sid = (data[next++] & 255) << 24 | (data[next++] & 255) << 16 | (data[next++] & 255) << 8
                    | data[next++] & 255;
            subLabels[sub] = this.host.getText(index, sid, item);
          }
          next = readImages(data, next, val2, imageBuffer, spriteBuffer);
          Image[] subImages = imageBuffer[0];
          Sprite subSprites = spriteBuffer[0];
          int value2 = data[next++] & 255;
          if (value2 == 255) {
            value2 = -1;
          }
          this.host.addListItem(index, entry, item, label2, sprites, images, subLabels, subSprites, subImages,
                  value2);
          break;
        }
        // These bytes are read only to step past them; the host gets an empty item.
        case 2: {
          int id4 = (data[next++] & 255) << 24 | (data[next++] & 255) << 16 | (data[next++] & 255) << 8
                  | data[next++] & 255;
          this.host.getText(index, id4, item);
          next = readImages(data, next, 4, imageBuffer, spriteBuffer);
          next++;
          next++;
          next++;
          this.host.addEmptyItem(index, item);
          break;
        }
        // Reads a type byte, two text ids, three image records, a raw byte and a selection byte,
        // where 255 becomes -1.
        case 3: {
          int type1 = data[next++] & 255;
          int id8 = (data[next++] & 255) << 24 | (data[next++] & 255) << 16 | (data[next++] & 255) << 8
                  | data[next++] & 255;
          String text1 = this.host.getText(index, id8, item);
          int id9 = (data[next++] & 255) << 24 | (data[next++] & 255) << 16 | (data[next++] & 255) << 8
                  | data[next++] & 255;
          String text2 = this.host.getText(index, id9, item);
          next = readImages(data, next, 3, imageBuffer, spriteBuffer);
          Image[] images = imageBuffer[0];
          Sprite sprites = spriteBuffer[0];
          int hi = data[next++] & 255;
          int selection = data[next++] & 255;
          if (selection == 255) {
            selection = -1;
          }
          this.host.addDualItem(index, entry, item, type1, text1, text2, sprites, images, hi, selection);
          break;
        }
        // Passed to the host as item type 1 with no value.
        case 4: {
          int id10 = (data[next++] & 255) << 24 | (data[next++] & 255) << 16 | (data[next++] & 255) << 8
                  | data[next++] & 255;
          String text3 = this.host.getText(index, id10, item);
          next = readImages(data, next, 1, imageBuffer, spriteBuffer);
          Image[] images = imageBuffer[0];
          Sprite sprites = spriteBuffer[0];
          this.host.addItem(index, entry, item, 1, text3, sprites, images, -1);
          break;
        }
        default:
          break;
      }
    }
    this.host.setEntryState(index, entry, 1);
    this.host.commitEntry(index, entry);
    entry.setIndex(0);
    this.entries[index] = entry;
    // For example, first link 3 with target 7 and second target 255 gives itemLists[index] = {3,
    // 7}.
    if (pairBuilder.size() > 0) {
      short[] shortArray = new short[pairBuilder.size()];
      for (int ii = 0; ii < pairBuilder.size(); ii++) {
        shortArray[ii] = (short) ((Integer) pairBuilder.elementAt(ii)).intValue();
      }
      this.itemLists[index] = shortArray;
    }
  }

  // Reads count (id, kind) records; kinds 2 and 3 yield a sprite sheet, otherwise plain images.
  private static int readImages(byte[] pData, int pos, int count, Image[][] imgs, Sprite[] sprites) {
    // Both outputs are cleared first, so a set whose ids are all -1 leaves both null.
    imgs[0] = null;
    sprites[0] = null;
    int[] ints = new int[count];
    byte[] bytes = new byte[count];
    int anySprite = 0;
    int anyValid = 0;
    for (int i = 0; i < count; i++) {
      // Each record is 5 bytes, a big-endian id and a kind, so a count of 3 advances pos by 15.
      ints[i] = (pData[pos++] & 255) << 24 | (pData[pos++] & 255) << 16 | (pData[pos++] & 255) << 8
              | pData[pos++] & 255;
      anyValid |= ints[i] != -1 ? 1 : 0;
      bytes[i] = pData[pos++];
      // This becomes 1 if any record has kind 2 or 3, and then the whole set is
      // built as one sprite sheet.
      anySprite |= bytes[i] != 2 && bytes[i] != 3 ? 0 : 1;
    }
    if (anyValid != 0) {
      if (anySprite != 0) {
        sprites[0] = new Sprite(GraphicsUtil.buildSprites(ints, false), true);
      } else {
        imgs[0] = new Image[count];
        for (int i = 0; i < count; i++) {
          Image img = null;
          // Kind 0 and kind 1 use different loaders; any other kind leaves its slot null.
          if (bytes[i] == 0) {
            img = Strings.loadImage(ints[i]);
          } else if (bytes[i] == 1) {
            img = GraphicsUtil.createImage(ints[i], 0, 65536);
          }
          imgs[0][i] = img;
        }
      }
    }
    return pos;
  }

  final void loadGroup(int index) {
    byte[] data = this.data;
    // With baseIndex equal to primaryCount, this resolves to pointers[index].
    int pos = this.pointers[this.primaryCount + (index - this.baseIndex)];
    // A count byte followed by that many bytes, with 255 becoming -1; e.g. 03 01 FF 04 gives {1,
    // -1, 4}.
    short[] result = new short[data[pos++] & 255];
    for (int i = 0; i < result.length; i++) {
      result[i] = (short) (data[pos++] & 255);
      if (result[i] == 255) {
        result[i] = -1;
      }
    }
    this.pageGroups[index - this.baseIndex] = result;
  }

  final void loadPair(int index) {
    byte[] data = this.data;
    // Resolves to pointers[index], since totalCount is primaryCount plus secondaryCount.
    int offset = this.pointers[this.primaryCount + this.secondaryCount + (index - this.totalCount)];
    short[] result = new short[2];
    result[0] = (short) (data[offset++] & 255);
    result[1] = (short) (data[offset] & 255);
    if (result[0] == 255) {
      result[0] = -1;
    }
    if (result[1] == 255) {
      result[1] = -1;
    }
    this.extraGroups[index - this.totalCount] = result;
  }

  final void advance(int target) {
    short previousState = -1;
    if (this.historySize > 0) {
      previousState = this.history[this.historySize - 1];
    }
    // A target of -1, or ACTION_GROUP with no links, does nothing.
    if (target != -1) {
      if (target == ACTION_GROUP) {
        if (this.links != null && this.links.length > 0) {
          this.advance(this.links[0]);
          return;
        }
      } else if (target == ACTION_BACK) {
        this.active = false;
        this.state = previousState;
        // Back with an empty history leaves state at -1 and historySize at 0.
        if (this.historySize > 0) {
          this.historySize--;
        }
        return;
      } else if (target >= 0) {
        short tempState;
        // Targets outside slots, or whose slot holds -1, leave state unchanged but still reach
        // host.moveTo.
        if (target < this.slots.length && (tempState = this.slots[target]) != -1) {
          this.active = true;
          this.state = tempState;
          if (this.isPrimary(this.current)) {
            // currentEntry must be set whenever current is a primary index.
            this.flagsByIndex[this.current] = (byte) this.currentEntry.value;
          }
          // tempState is never -1 here, so a match implies a non-empty history; the move is
          // treated as going back and the top is popped.
          if (previousState == tempState) {
            this.active = false;
            this.historySize--;
          } else if (this.recording) {
            // A full history drops its oldest state.
            if (this.historySize == this.history.length) {
              // With a length of 5, historySize drops to 4, elements 1..4 move to 0..3, and the
              // push lands at index 4.
              System.arraycopy(this.history, 1, this.history, 0, --this.historySize);
            }
            this.history[this.historySize++] = (short) this.current;
          }
        }
        this.host.moveTo(this.current, target);
      }
    }
  }

  /**
   * Safe to repeat; a released slot is null and is skipped.
   */
  final void releaseEntry(int i) {
    if (this.entries[i] != null) {
      this.entries[i].dispose();
      this.entries[i] = null;
    }
  }

  /**
   * Returns -1 when not running. total must be non-zero while running, as both branches divide by
   * it.
   */
  public final int getProgressPercent() {
    int percent = -1;
    if (this.running) {
      int span = 100 - this.level;
      if (this.reverse) {
        // The range runs from span up to 100; level 20, progress 5, total 10 gives 80 + 10 = 90.
        percent = span + this.progress * this.level / this.total;
      } else {
        percent = this.progress * span / this.total;
        // The range runs from 0 up to span; level 20 with progress equal to total gives 80, raised
        // to 100 only when the graphics mode is 0.
        if (this.progress == this.total && GraphicsUtil.getMode() == 0) {
          percent = 100;
        }
      }
    }
    return percent;
  }
}
