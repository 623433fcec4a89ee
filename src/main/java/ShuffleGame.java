/*
 * Runs a shell game on a single row of up to four tiles, one of which is the tracked slot held in
 * emptySlot. onLevelStart sizes the round from the tables, indexed by level and by attempt, gives
 * the tiles consecutive icons and chooses the first swap pair. While state is 5, checkTile first
 * blinks the tracked tile and then animates one pair swap per moveLength. After each swap it
 * exchanges the icons, makes emptySlot follow its tile and picks a new pair, returning true after
 * targetCount swaps. The player's first selectCell reveals the tiles and starts a countdown in
 * checkSwipe. When the countdown ends, result is set to 1 if the cursor sits on the tracked slot
 * and to 2 otherwise, and pickAnswer returns it.
 */
import javax.microedition.lcdui.Graphics;

public final class ShuffleGame extends GameScreen {
   /**
    * Read as [level][attempts - 1], so the level must be 0 to 3 and the attempt 1 to 3. No entry
    * is above 4, the number of baseX positions.
    */
   private static final int[][] sizeTable = new int[][]{{3, 3, 3}, {4, 3, 3}, {4, 3, 4}, {4, 4, 4}};
   /**
    * The number of swaps in a round, read with the same indices as sizeTable.
    */
   private static final int[][] targetTable = new int[][]{{4, 4, 4}, {4, 5, 5}, {4, 4, 4}, {5, 5, 5}};
   /**
    * Indexed by level + attempts - 1, so the highest index is 3 + 3 - 1 = 5, which gives 280.
    */
   private static final int[] speedTable = new int[]{600, 500, 400, 320, 280, 280};
   private int tileCount;
   private int targetCount;
   private int moveLength;
   private int moveProgress;
   private int emptySlot;
   private int roundState;
   private int result;
   private boolean started;
   private int[] baseX;
   private int baseY;
   /**
    * Maps each slot to the slot it is moving toward; every slot maps to itself except the one pair
    * being swapped.
    */
   private int[] swapTarget;
   private int elapsed;
   private int timeLeft;
   private int swapCount;

   public ShuffleGame(int id) {
      super(id, 2);
      super.maxAttempts = 3;
      super.showHint = true;
      super.locked = true;
   }

   protected final void selectCell() {
      // Only the first selection of a round acts, because started stays true until onLevelStart
      // clears it.
      if (!this.started) {
         if (super.cursorCol == this.emptySlot) {
            this.setCellState(this.emptySlot, 0);
            this.showMessage(Strings.getString(655406), true);
         } else {
            // Marks the chosen cell with state 1 and the tracked slot with state 0, so both are
            // shown.
            this.setCellState(super.cursorCol, 1);
            this.setCellState(this.emptySlot, 0);
            this.showMessage(Strings.getString(655407), true);
         }

         this.started = true;
         super.dragging = true;
         this.timeLeft = 1000;
      }
   }

   protected final int pickAnswer(int index) {
      // The settings counter goes up only when the round is won on the last allowed attempt.
      if (this.result == 1 && super.attempts == super.maxAttempts) {
         Assets.settings.getRow(18, super.canvas.variant)[0]++;
      }

      return this.result;
   }

   protected final boolean checkSwipe(int delta) {
      if (this.started) {
         this.timeLeft -= delta;
         if (this.timeLeft <= 0) {
            this.hideMessage();
            // roundState holds the verdict only long enough to copy it into result. It is then
            // reset to 0, so the return is true, because result is 1 or 2.
            this.roundState = super.cursorCol == this.emptySlot ? 1 : 2;
            this.result = this.roundState;
            this.roundState = 0;
            return this.roundState != this.result;
         }

         // timeLeft starts at 1000, so this holds from the first tick after the selection.
         if (this.timeLeft <= 1000) {
            this.setCellState(this.emptySlot, 5);
         }
      }

      return false;
   }

   protected final boolean checkTile(int delta) {
      if (super.state != 5) {
         return false;
      } else {
         this.moveProgress += delta;
         if (this.moveProgress < 2000) {
            // Blink: the tracked tile switches to state 0 between 200 and 1200 of moveProgress,
            // then back to state 1 until the swapping begins at 2000.
            if (super.cellState[this.emptySlot] == 1 && this.moveProgress > 200 && this.moveProgress < 1200) {
               this.setCellState(this.emptySlot, 0);
            }

            if (super.cellState[this.emptySlot] == 0 && this.moveProgress >= 1200) {
               this.setCellState(this.emptySlot, 1);
            }
         }

         if (this.moveProgress >= 2000) {
            // Maps the phase within the current swap onto the table: with moveLength 600 and
            // elapsed 300, idx is half the table length.
            int idx = Assets.cosTable.length * (this.elapsed % this.moveLength) / this.moveLength;
            int angle = Assets.readCosSample(idx);

            int swingX = (Math.abs(angle) - 512) << 1;
            angle = Assets.readWaveSample(idx << 1);

            int swingY = Math.abs(angle);
            int slot = 0;

            // Move each swapping tile along an arc between its two slots
            while(true) {
               if (slot >= this.tileCount) {
                  elapsed += delta;
                  // True when this tick crosses a multiple of moveLength: going from 590 to 610
                  // with a moveLength of 600 gives 0 and then 1, so one swap has finished.
                  if ((elapsed - delta) / moveLength != elapsed / moveLength) {
                  swapCount = swapCount + 1;

                  for(int i = 0; i < this.tileCount; ++i) {
                     if (this.swapTarget[i] != i) {
                        int from = i;
                        int to = this.swapTarget[i];
                        // emptySlot moves with the tile it marks, in either direction.
                        if (this.emptySlot == to) {
                           this.emptySlot = from;
                        } else if (this.emptySlot == from) {
                           this.emptySlot = to;
                        }

                        int icon = this.cellIcon[from];
                        this.cellIcon[from] = this.cellIcon[to];
                        this.cellIcon[to] = icon;
                        // Resetting both ends of the pair means the loop skips the pair when i
                        // later reaches `to`, so the icons are not swapped back.
                        this.swapTarget[to] = to;
                        this.swapTarget[from] = from;
                     }
                  }

                  // Resets all four columns, including those beyond tileCount, to their rest
                  // positions.
                  for(int i = 0; i < 4; ++i) {
                     this.cellX[0][i] = this.baseX[i];
                     this.cellY[0][i] = this.baseY;
                  }

                  // The round ends after targetCount whole swaps: for example, 4 swaps of 600 end
                  // once elapsed reaches 2400.
                  if (this.elapsed >= this.moveLength * this.targetCount) {
                     this.dragging = false;
                     return true;
                  }

                  this.pickSwapPair();
                  }

                  return false;
               }

               if (this.swapTarget[slot] != slot) {
                  // The horizontal swing grows with the distance between the two slots. The
                  // lower-indexed tile takes the negative vertical offset and its partner the
                  // positive one, so the two pass on opposite sides of baseY.
                  int offsetX = (swingX * (this.columnStep * (slot - this.swapTarget[slot])) >> 8) / 8;
                  int offsetY = (swingY * this.columnStep >> 8) / 3;
                  if (slot < this.swapTarget[slot]) {
                     offsetY = -offsetY;
                  }

                  // Addition binds tighter than the shift, so this is the midpoint of the two rest
                  // positions plus the swing.
                  this.cellX[0][slot] = (this.baseX[slot] + this.baseX[this.swapTarget[slot]] >> 1) + offsetX;
                  this.cellY[0][slot] = this.baseY + offsetY;
               }
               slot++;
            }
         } else {
            return false;
         }
      }
   }

   protected final void onEnter() {
   }

   protected final void onLevelStart() {
      this.tileCount = sizeTable[super.level][super.attempts - 1];
      this.targetCount = targetTable[super.level][super.attempts - 1];
      this.moveLength = speedTable[super.level + super.attempts - 1];
      this.onLayout();
      super.rowCount = 1;
      super.colCount = this.tileCount;
      super.cursorCol = 0;
      super.cursorRow = 0;
      super.dragging = true;
      super.cellIcon = new int[this.tileCount];
      this.emptySlot = Assets.randomInt(this.tileCount);
      // Each tile gets the next icon, wrapping modulo 8, so the at most four tiles all show
      // different icons.
      int icon = Assets.randomInt(8);

      for(int i = 0; i < this.tileCount; ++i) {
         super.cellIcon[i] = icon;
         super.cellState[i] = 1;
         icon = (icon + 1) % 8;
      }

      this.started = false;
      this.moveProgress = 0;
      this.elapsed = 0;
      this.swapTarget = new int[this.tileCount];
      this.swapCount = 0;
      this.pickSwapPair();
      this.roundState = 0;
   }

   protected final void onLayout() {
      this.baseX = new int[4];
      this.baseY = super.drawHeight + super.headerHeight >> 1;
      // Centres a shorter row within the four columns: 3 tiles with a columnStep of 40 shift right
      // by 20.
      int left = super.boardLeft + ((4 - this.tileCount) * super.columnStep >> 1);

      for(int i = 0; i < 4; ++i) {
         super.cellX[0][i] = left + i * super.columnStep;
         super.cellY[0][i] = this.baseY;
         this.baseX[i] = super.cellX[0][i];
      }
   }

   private void pickSwapPair() {
      for(int i = 0; i < this.tileCount; ++i) {
         this.swapTarget[i] = i;
      }

      int first = Assets.randomInt(this.tileCount);
      // Adding 1 + randomInt(n - 1) and then wrapping keeps second different from first, provided
      // randomInt(k) yields 0 to k - 1: with n = 3, first = 2 and a draw of 1, second is 4 % 3 =
      // 1.
      int second = first + 1 + Assets.randomInt(this.tileCount - 1);
      second %= this.tileCount;
      this.swapTarget[first] = second;
      this.swapTarget[second] = first;
   }

   protected final void drawExtras(Graphics g) {
      this.drawBoard(g);
      if (super.hasMessage) {
         // The message is placed one font height above the top edge of the first cell, centred
         // across the screen.
         this.drawAt(g, super.screenWidth >> 1, super.cellY[0][0] - (super.cellHeight >> 1) - Assets.menuFont.getHeight());
      }
   }
}
