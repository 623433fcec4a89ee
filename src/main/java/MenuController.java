/*
 * Runs a sequence of three screens driven by configuration settings. Setting 10 gives a URL, and
 * without it the controller is disabled; setting 11 gives a timeout in seconds, and setting 12 a
 * play limit counted across launches in the "pc" record. handleKey changes state and paused from
 * outside, while processInput shows screens[state] and turns the chosen command into a return
 * code, opening the URL or closing the application when asked. buildScreens builds the screens
 * when first needed, and they are dropped whenever processInput returns non-zero, so the next call
 * rebuilds them from current values.
 */
import javax.microedition.lcdui.Image;

public final class MenuController implements Runnable
{
  Screen screen;
  private Screen[] screens;
  private String url = Strings.getSetting(10);
  int state;
  int index;
  int timeoutMs;
  boolean paused;
  private int playCount;
  private int maxPlays;
  private boolean linked;
  /**
   * Initialisers run in declaration order, so url is already read when this check is made.
   */
  boolean enabled = ((this.url != null));
  boolean finished;

  public MenuController()
  {
    this.linked = !"nolink".equals(this.url);
    String __l = "";
    if ((__l = Strings.getSetting(11)) != null)
    {
      // Seconds become milliseconds, so "30" gives 30000. A non-numeric setting throws
      // NumberFormatException out of the constructor.
      this.timeoutMs = (Integer.parseInt(__l) * 1000);
    }
    if ((__l = Strings.getSetting(12)) != null)
    {
      this.maxPlays = Integer.parseInt(__l);
      // When a play limit is set, count launches in the "pc" record
      if (this.maxPlays != 0)
      {
        byte[] __buf = null;
        if ((__buf = Strings.readRecord("pc")) != null)
        {
          // The count is kept in one byte, read unsigned.
          this.playCount = __buf[0] & 0xFF;
        }
        else
        {
          __buf = new byte[1];
        }
        // Each construction counts as one launch, including the first, so the first run sees
        // playCount 1. Past the limit the count stays, so for limits up to 254 the byte cannot
        // wrap back under it.
        if (this.playCount <= this.maxPlays)
        {
          this.playCount += 1;
        }
        __buf[0] = (byte)this.playCount;
        Strings.writeRecord("pc", __buf, 1);
      }
    }
  }

  /**
   * Returns false only when disabled; every other key, known or not, returns true. Key 2 also
   * calls Strings.reset, key 3 rewinds index to 0, keys 5 and 6 clear paused, and key 7 sets it.
   */
  public final boolean handleKey(int key)
  {
    if (!this.enabled)
    {
      return false;
    }
    if (key == 2)
    {
      Strings.reset();
      this.state = 0;
    }
    else if (key == 4)
    {
      this.state = 2;
    }
    else if (key == 3)
    {
      this.index = 0;
      this.state = 1;
    }
    else if (key == 5)
    {
      this.paused = false;
      this.state = 2;
    }
    else if (key == 6)
    {
      this.paused = false;
    }
    else
    {
      if (key != 7)
      {
        return true;
      }
      this.paused = true;
    }
    return true;
  }

  /**
   * Returns 2 when disabled, 4 when a command ends the sequence, and 0 otherwise. A call that
   * finds the shown screen is not screens[state] only shows that screen and ignores key, so each
   * change of state takes one call before keys reach the new screen.
   */
  public final int processInput(int key)
  {
    if (!this.enabled)
    {
      return 2;
    }
    if (this.finished)
    {
      return 0;
    }
    int __ret = 0;
    if (this.screens == null)
    {
      buildScreens();
    }
    if ((this.screen != null) && (this.screen == this.screens[this.state]))
    {
      int[] __s = null;
      if ((__s = this.screen.handleKey(key, 0)) != null)
      {
        if (__s[1] == 1)
        {
          // Leaving the first screen after the play limit is exceeded moves to state 2 instead of
          // returning, and the next call shows that screen.
          if ((this.state == 0) && (this.playCount > this.maxPlays))
          {
            this.state = 2;
          }
          else if (this.state != 1)
          {
            __ret = 4;
          }
          else
          {
            this.paused = true;
            __ret = 4;
          }
        }
        else if (__s[1] == 24)
        {
          AppMidlet.openUrl(this.url);
          this.finished = true;
        }
        else if (__s[1] == 13)
        {
          __ret = 4;
        }
        else if (__s[1] == 6)
        {
          this.finished = true;
        }
      }
    }
    else
    {
      this.screen = this.screens[this.state];
      this.screen.show();
    }
    // Dropping the screens on any exit makes the next call rebuild them, which registers the
    // commands again after clearCommands.
    if (__ret != 0)
    {
      Strings.clearCommands();
      this.screen = null;
      this.screens = null;
    }
    if (this.finished)
    {
      try
      {
        // Exceptions while closing are ignored, and finished stays true, so later calls return 0
        // at once.
        AppMidlet.instance.destroyApp(false);
      }
      catch (Exception e)
      {
      }
    }
    return __ret;
  }

  public final void run()
  {
  }

  public final void buildScreens()
  {
    String __da = Strings.getString(1114114);
    // The remaining count includes the current play. With maxPlays 5 and playCount 1 on a first
    // run it shows 5; at playCount 6 the limit text replaces it.
    if (this.maxPlays > 0)
    {
      if (this.playCount > this.maxPlays)
      {
        __da = Strings.getString(1114116);
      }
      else
      {
        String[] __params = new String[1];
        int __iparams = 0;
        __params[(__iparams++)] = ("" + (this.maxPlays - this.playCount + 1));
        __da = __da + "\\n\\n" + Strings.format(Strings.getString(1114115), __params);
      }
    }
    String __titleStr = "";
    String __text1Str = "";
    String __text2Str = "";
    // Command 24 is registered only when the URL is linked, matching its binding on screens[2]
    // below; command 13 is registered in every case.
    if (this.linked)
    {
      Strings.registerCommand(24, 851998, null, 0);
      __text1Str = Strings.getString(1114139);
      __text2Str = __text1Str + Strings.getTextSuffix(2);
    }
    else
    {
      __text2Str = Strings.getString(1114139) + "\\n\\n" + Strings.getString(1114117);
    }
    Strings.registerCommand(13, 851990, null, 2);
    this.screens = new Screen[3];
    __titleStr = Strings.getString(852030);
    this.screens[0] = new Screen();
    this.screens[0].setItemState(1, 1, 0);
    this.screens[0].setTitle(__titleStr, (Image)null, 1);
    this.screens[0].setItemImages(0, 1, (String)__da, (Image[])null, 0);
    this.screens[0].actions[0] = 1;
    this.screens[0].layout(Strings.getScreenWidth(), Strings.getScreenHeight(), false);
    String __txt = "";
    // A zero timeout, including an absent setting 11, picks the text without a number; otherwise
    // the raw setting string is inserted.
    if (this.timeoutMs == 0)
    {
      __txt = Strings.getString(1114120);
    }
    else
    {
      __txt = Strings.format(Strings.getString(1114119), new String[] { Strings.getSetting(11) });
    }
    this.screens[1] = new Screen();
    this.screens[1].setItemState(1, 1, 0);
    this.screens[1].setTitle(__titleStr, (Image)null, 1);
    this.screens[1].setItemImages(0, 1, (String)__txt, (Image[])null, 0);
    this.screens[1].actions[0] = 1;
    this.screens[1].layout(Strings.getScreenWidth(), Strings.getScreenHeight(), false);
    this.screens[2] = new Screen();
    this.screens[2].setItemState(1, 2, 0);
    this.screens[2].setTitle(Strings.getString(1114118), (Image)null, 1);
    this.screens[2].setItemImages(1, 1, __text2Str, (Image[])null, 0);
    if (this.linked)
    {
      this.screens[2].actions[0] = 24;
    }
    // Past the limit the right key offers command 6, which finishes and closes the application.
    // Otherwise it offers command 13, which makes processInput return 4.
    if (this.playCount > this.maxPlays)
    {
      this.screens[2].actions[1] = 6;
    }
    else
    {
      this.screens[2].actions[1] = 13;
    }
    this.screens[2].layout(Strings.getScreenWidth(), Strings.getScreenHeight(), false);
  }

  public final String getLabel()
  {
    if (!this.enabled)
    {
      return null;
    }
    return Strings.getString(852038);
  }

  public final int getStateCount()
  {
    return !this.enabled ? 2 : 4;
  }
}
