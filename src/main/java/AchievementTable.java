/*
 * Holds one shared table of int counters and flags, with 24 rows of two columns each, and decides
 * which of nine flags per column in row 0 become earned. Row 0 is sized in the constructor, and
 * every other row must be sized through initRow before reset, save or load touch it. reset writes
 * the starting values. save and load stream every allocated row as ints in the same order.
 * checkAchievement reads counters from rows 11 to 22 to set flags in row 0.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AchievementTable
{
  private static AchievementTable achievements = new AchievementTable();
  /**
   * Indexed as [row][column][entry]. Only row 0 is allocated at construction; the other rows stay
   * null until initRow.
   */
  private int[][][] table = new int[24][2][];

  private AchievementTable()
  {
    this.table[0][0] = new int[9];
    this.table[0][1] = new int[9];
  }

  public static AchievementTable getInstance()
  {
    return achievements;
  }

  /**
   * Replaces both columns of row i with zero-filled arrays of the given size, discarding earlier
   * values. save and load use these lengths as the stream layout, so the sizes must match those
   * used when the data was written.
   */
  public final void initRow(int i, int size)
  {
    this.table[i][0] = new int[size];
    this.table[i][1] = new int[size];
  }

  public final int[] getRow(int i, int j)
  {
    return this.table[i][j];
  }

  /**
   * Requires rows 1 to 23 to be allocated. Rows 2 and 11 to 22 are written over their full length,
   * but rows 3 to 10 only at entry 0. Row 20 needs at least 13 entries and row 23 at least 5, or
   * an index exception is thrown.
   */
  public final void reset()
  {
    for (int j = 0; j < 2; j++)
    {
      for (int i = 0; i < 9; i++)
      {
        this.table[0][j][i] = 0;
      }
      this.table[1][j][0] = 0;
      // Row 1 starts with entry 0 at zero and every later entry at -1. load relies on a negative
      // entry here to spot the slot that row 9 points at.
      for (int i = 1; i < this.table[1][j].length; i++)
      {
        this.table[1][j][i] = -1;
      }
      this.table[4][j][0] = 0;
      for (int i = 0; i < this.table[2][j].length; i++)
      {
        this.table[2][j][i] = 1;
      }
      this.table[3][j][0] = 0;
      this.table[5][j][0] = 0;
      this.table[6][j][0] = 0;
      this.table[7][j][0] = 0;
      this.table[8][j][0] = 0;
      this.table[9][j][0] = 0;
      this.table[10][j][0] = 0;
      for (int i = 11; i <= 22; i++)
      {
        for (int k = 0; k < this.table[i][j].length; k++)
        {
          this.table[i][j][k] = 0;
        }
      }
      // Entries 0, 4, 8 and 12 of row 20 are marked -1. checkAchievement skips these or does not
      // count them when judging flags 0, 2 and 7.
      this.table[20][j][0] = -1;
      this.table[20][j][4] = -1;
      this.table[20][j][8] = -1;
      this.table[20][j][12] = -1;
      for (int i = 0; i < 5; i++)
      {
        this.table[23][j][i] = 0;
      }
    }
  }

  /**
   * Writes every allocated entry as a 4-byte int, row by row, with column 0 before column 1. Null
   * columns write nothing, so the stream carries no lengths and can only be read back by load with
   * identically sized rows.
   */
  public final void save(DataOutputStream os)
    throws IOException
  {
    for (int i = 0; i < 24; i++)
    {
      for (int j = 0; j < 2; j++)
      {
        if (this.table[i][j] != null)
        {
          for (int k = 0; k < this.table[i][j].length; k++)
          {
            os.writeInt(this.table[i][j][k]);
          }
        }
      }
    }
  }

  public final void load(DataInputStream is)
    throws IOException
  {
    for (int i = 0; i < 24; i++)
    {
      for (int j = 0; j < 2; j++)
      {
        if (this.table[i][j] != null)
        {
          for (int k = 0; k < this.table[i][j].length; k++)
          {
            this.table[i][j][k] = is.readInt();
          }
        }
      }
    }
    // Runs for each column after reading. If the row 1 entry at the index held in row 9 entry 0 is
    // negative, it becomes 0, that index moves into row 4 entry 0, and row 9 entry 0 returns to 0.
    // Example: row 9 holds 3 and row 1 entry 3 is -1, giving row 1 entry 3 = 0, row 4 entry 0 = 3
    // and row 9 entry 0 = 0.
    for (int i = 0; i < 2; i++)
    {
      int slot = this.table[9][i][0];
      if (this.table[1][i][slot] < 0)
      {
        this.table[1][i][slot] = 0;
        this.table[4][i][0] = slot;
        this.table[9][i][0] = 0;
      }
    }
  }

  /**
   * Re-reads the saved record "flirdata" into the table. A missing record keeps the current state;
   * a partly read stream is not rolled back.
   */
  public final void reload()
  {
    byte[] bs = Strings.readRecord("flirdata");
    if (bs == null)
    {
      return;
    }
    try
    {
      load(new DataInputStream(new ByteArrayInputStream(bs)));
    }
    catch (IOException e)
    {
    }
  }

  /**
   * Scans the nine flags of row 0 for the given column in order. The first flag still at 0 or
   * below whose condition holds is set to 1 and its index returned; if none qualifies, -1 is
   * returned. At most one flag is earned per call, and column 0 and column 1 use different
   * conditions for each index.
   */
  public final int checkAchievement(int side, int player)
  {
    boolean earned = false;
    for (int i = 0; i < 9; i++)
    {
      if (this.table[0][player][i] <= 0)
      {
        switch (i)
        {
          default:
            break;

          case 0:
            if (player == 0)
            {
              earned = this.table[11][0][0] >= 10800000;
            }
            else
            {
              int levelsWithStars = 0;
              // Counts positive entries of column 1 over the first length-1 positions, using
              // column 0's length. -1 markers are not counted, and the flag needs exactly four.
              for (int j = 0; j < this.table[20][0].length - 1; j++)
              {
                if (this.table[20][1][j] > 0)
                {
                  levelsWithStars++;
                }
              }
              earned = levelsWithStars == 4;
            }
            break;

          case 1:
            if (player == 0)
            {
              earned = this.table[11][0][0] >= 14400000;
            }
            else
            {
              earned = this.table[18][1][0] >= 30;
            }
            break;

          case 2:
            if (player == 0)
            {
              earned = true;
              // Every entry from index 1 on that is not -1 must be at least 2. If all of them are
              // -1, the flag is earned.
              for (int j = 1; j < this.table[20][0].length; j++)
              {
                if (this.table[20][0][j] == -1) continue;
                earned = earned && this.table[20][0][j] >= 2;
              }
            }
            else
            {
              int threeStarLevels = 0;
              // Only the first five entries count, and exactly three must equal 3. While entries 0
              // and 4 keep the -1 from reset, only entries 1 to 3 can match.
              for (int j = 0; j < 5; j++)
              {
                if (this.table[20][1][j] == 3)
                {
                  threeStarLevels++;
                }
              }
              earned = threeStarLevels == 3;
            }
            break;

          case 3:
            if (player == 0)
            {
              earned = this.table[22][0][0] == 1;
            }
            else
            {
              earned = this.table[14][1][0] >= 20;
            }
            break;

          case 4:
            if (player == 0)
            {
              earned = this.table[12][0][0] >= 15;
            }
            else
            {
              earned = this.table[15][1][0] >= 20;
            }
            break;

          case 5:
            if (player == 0)
            {
              earned = this.table[13][0][0] >= 20;
            }
            else
            {
              earned = this.table[12][1][0] >= 20;
            }
            break;

          case 6:
            if (player == 0)
            {
              earned = this.table[16][0][0] >= 30;
            }
            else
            {
              earned = this.table[22][1][0] == 1;
            }
            break;

          case 7:
            if (player == 0)
            {
              earned = true;
              for (int j = 1; j < this.table[20][0].length; j++)
              {
                if (this.table[20][0][j] == -1) continue;
                earned = earned && this.table[20][0][j] == 3;
              }
            }
            else
            {
              earned = this.table[21][1][0] >= 10;
            }
            break;

          case 8:
            if (player == 0)
            {
              earned = this.table[17][0][0] >= 30;
            }
            else
            {
              earned = this.table[19][1][0] >= 200;
            }
            break;
        }
        if (earned)
        {
          // Setting the flag to 1 keeps later calls from returning this index again.
          this.table[0][player][i] = 1;
          return i;
        }
      }
    }
    return -1;
  }
}
