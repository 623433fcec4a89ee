/**
 * Holds the fixed lookup tables as public static fields, and the static block fills them once when
 * the class is first used. The screen-based sizes and the column 0 values of levelTable come from
 * ScreenInfo.getBaseSize() at that moment. ScreenInfo must therefore already report its final size
 * before anything touches GameTables, because later changes are never picked up. Because the
 * fields are final, the array references cannot change, but any caller can still write into the
 * elements.
 */
public final class GameTables {
   /**
    * Scaled by 2 and by 1024, then divided by 15: with a base size of 240, (240 << 1 << 10) / 15 =
    * 491520 / 15 = 32768.
    */
   public static final int cellWidth;
   /**
    * Base size shifted right by 5, which is integer division by 32: a base of 240 gives 7.
    */
   public static final int halfHeight;
   /**
    * Computed the same way as halfHeight, so the two values are always equal.
    */
   public static final int halfWidth;
   /**
    * Twenty-three rows of eleven ints each; every row except one ends in 6, 3.
    */
   public static final int[][] tileTransitions;
   /**
    * Three rows, each a pair of ints.
    */
   public static final int[][] bonusEntries;
   /**
    * Fifteen rows of six ints, the same row count as entryTable and linkTable. Column 0 is 0 in
    * the first row, 5 * base / 6 in the second and 3 * base / 2 in the rest, so with a base of 240
    * these are 0, 200 and 360.
    */
   public static final int[][] levelTable;
   /**
    * Four rows of sixteen ints.
    */
   public static final int[][] itemTable;
   /**
    * Four rows whose lengths vary: the first two have four entries and the last two have three, so
    * code that reads it must use each row's own length.
    */
   public static final int[][] slotTable;
   /**
    * Fifteen rows of fifteen ints.
    */
   public static final int[][] entryTable;
   /**
    * Fifteen rows whose lengths run from zero to three; rows 11, 13 and 14 are empty arrays, not
    * null.
    */
   public static final int[][] linkTable;
   /**
    * Six values rising evenly by 1000, from 0 to 5000.
    */
   public static final int[] stepValues;

   static {
      cellWidth = (ScreenInfo.getBaseSize() << 1 << 10) / 15;
      halfHeight = ScreenInfo.getBaseSize() >> 5;
      halfWidth = ScreenInfo.getBaseSize() >> 5;
      levelTable = new int[][]{{0, 2000, -1, -1, -1, 14}, {5 * ScreenInfo.getBaseSize() / 6, 5000, 0, 852052, -1, 14}, {3 * ScreenInfo.getBaseSize() / 2, 500, -1, -1, 0, -1}, {3 * ScreenInfo.getBaseSize() / 2, 500, -1, -1, -1, -1}, {3 * ScreenInfo.getBaseSize() / 2, Integer.MIN_VALUE, 2, 852053, -1, 1}, {3 * ScreenInfo.getBaseSize() / 2, 500, -1, -1, -1, -1}, {3 * ScreenInfo.getBaseSize() / 2, Integer.MIN_VALUE, 2, 852054, -1, 1}, {3 * ScreenInfo.getBaseSize() / 2, 0, -1, -1, -1, -1}, {3 * ScreenInfo.getBaseSize() / 2, 500, -1, -1, 96, -1}, {3 * ScreenInfo.getBaseSize() / 2, 500, -1, -1, -1, -1}, {3 * ScreenInfo.getBaseSize() / 2, Integer.MIN_VALUE, 2, 852055, -1, 1}, {3 * ScreenInfo.getBaseSize() / 2, 500, -1, -1, -1, -1}, {3 * ScreenInfo.getBaseSize() / 2, Integer.MIN_VALUE, 2, 852056, -1, 1}, {3 * ScreenInfo.getBaseSize() / 2, 0, -1, -1, -1, -1}, {3 * ScreenInfo.getBaseSize() / 2, 0, -1, -1, -1, -1}};
      tileTransitions = new int[][]{{1, 0, 0, 0, 0, 0, 0, 0, 0, 6, 3}, {0, 1, 1, 1, 1, 1, 1, 1, 1, 6, 3}, {1, 0, 2, 2, 2, 2, 2, 2, 2, 6, 3}, {0, 1, 3, 3, 3, 3, 3, 3, 3, 6, 3}, {1, 0, 4, 4, 4, 4, 4, 4, 4, 6, 3}, {0, 1, 5, 5, 5, 5, 5, 5, 0, 6, 3}, {1, 0, 6, 6, 6, 1, 6, 6, 1, 6, 3}, {0, 1, 7, 7, 7, 2, 7, 7, 2, 6, 3}, {1, 0, 8, 1, 8, 3, 8, 8, 3, 6, 3}, {0, 1, 9, 2, 1, 4, 1, 9, 4, 6, 3}, {1, 0, 10, 3, 2, 5, 2, 1, 1, 6, 3}, {0, 1, 11, 4, 3, 1, 3, 2, 2, 6, 3}, {1, 0, 12, 5, 4, 2, 4, 3, 3, 6, 3}, {0, 1, 13, 6, 5, 3, 5, 4, 4, 6, 3}, {1, 0, 0, 7, 6, 4, 6, 5, 0, 6, 3}, {0, 1, 12, 4, 7, 5, 7, 6, 1, 6, 3}, {1, 0, 2, 1, 0, 0, 8, 7, 2, 6, 3}, {0, 1, 3, 2, 1, 1, 0, 8, 3, 6, 3}, {1, 0, 4, 3, 2, 2, 1, 9, 4, 6, 3}, {0, 0, 6, -1, 0, 4, 3, 1, 0, 0, 1}, {1, 1, 2, 1, 1, 0, 0, 0, 0, 6, 3}, {1, 1, 11, 4, 3, 1, 3, 2, 0, 2, 0}, {0, 1, 1, 0, 7, 5, 7, 6, 0, 2, 1}};
      bonusEntries = new int[][]{{21, 852049}, {22, 852050}, {19, 852051}};
      itemTable = new int[][]{{1, 1, 3, 1, 5, -1, -1, -1, -1, 6, 0, 1, 851979, 851973, 5, 107290}, {0, 0, 2, 2, 2, -1, -1, -1, -1, 6, 1, 2, 851980, 851974, 4, 14801}, {1, 0, 1, 6, 3, -1, -1, -1, -1, 6, 0, 4, 851977, 851975, 4, 29035}, {0, 1, 0, 2, 4, -1, -1, -1, -1, 6, 1, 7, 851978, 851976, 2, 5790}};
      slotTable = new int[][]{{0, 1, 2, 3}, {1, 0, 3, 2}, {2, 1, 0}, {1, 3, 2}};
      entryTable = new int[][]{{1, 0, 0, 1, 1, -1, -1, 0, -1, 6, 3, -1, 786453, 786438, 1}, {0, 0, 2, 1, 1, -1, 1, -1, -1, 6, 3, -1, 786454, 786439, 1}, {1, 1, 1, 2, 2, -1, -1, 2, -1, 6, 3, -1, 786455, 786440, 0}, {1, 1, 3, 3, 3, -1, 3, -1, -1, 6, 3, -1, 786456, 786441, 0}, {0, 0, 13, 4, 4, -1, -1, 4, -1, 6, 3, -1, 786457, 786442, 0}, {1, 0, 4, 5, 5, -1, -1, -1, -1, 6, 3, -1, 786458, 786443, 0}, {1, 1, 7, 6, 6, -1, 6, 6, -1, 6, 3, -1, 786459, 786444, 0}, {0, 1, 6, 7, 7, -1, 7, -1, -1, 6, 3, -1, 786460, 786445, 0}, {0, 0, 2, 1, 6, -1, 8, 8, -1, 6, 3, -1, 786461, 786446, 0}, {1, 0, 10, 2, 1, -1, -1, -1, -1, 0, 1, -1, 786462, 786447, 0}, {0, 1, 8, 3, 2, -1, 0, 1, -1, 6, 3, -1, 786463, 786448, 0}, {1, 1, 11, 4, 3, -1, -1, -1, -1, 6, 3, -1, 786464, 786449, 0}, {0, 0, 9, 5, 4, -1, 4, 3, -1, 6, 3, -1, 786465, 786450, 0}, {0, 0, 13, 6, 5, -1, 5, -1, -1, 2, 1, -1, 786466, 786451, 0}, {1, 1, 12, 0, 0, -1, -1, 0, -1, 6, 3, -1, 786467, 786452, 0}};
      linkTable = new int[][]{{0, 2, 1}, {1, 2}, {0, 3}, {1, 3}, {2, 1}, {1}, {2}, {0}, {1, 0}, {0}, {0, 1}, new int[0], {1}, new int[0], new int[0]};
      stepValues = new int[]{0, 1000, 2000, 3000, 4000, 5000};
   }
}
