/*
 * Builds a link menu kept in static fields. parseLinks turns a configuration setting into a list
 * of URLs, and buildMenu creates one Screen per non-null URL plus a main and a confirm screen.
 * run, as a Runnable, opens the url field and sets status to -1 if that fails. getRecord loads a
 * resource of integer records on first use and serves one of its four fields. Because the fields
 * are static, each build replaces the previous menu for the whole application.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class LinkMenu
  implements Runnable
{
  static Screen screen;
  static Screen[] screens;
  static String url;
  static int selectedIndex = 0;
  static int status = 0;
  static int count = 0;
  public static int total = 0;
  static String[] links;
  static Screen confirmScreen;
  static Screen mainScreen;
  static Image leftIcon;
  static Image rightIcon;
  static int linkCommand;
  private static int[][] records;
  static int linkCount;

  public final void run()
  {
    if (!AppMidlet.openUrl(url))
    {
      status = -1;
    }
  }

  /**
   * Splits setting 5 on "!.!" into one entry per link; "none" yields null, an empty entry or
   * "nolink" yields "nolink", others get missing query parameters appended.
   */
  public static String[] parseLinks()
  {
    String str = Strings.getSetting(5);
    if (str == null)
    {
      // When the setting is absent, the result is a one-element array holding the string "none",
      // not null.
      return new String[] { "none" };
    }
    // Count the entries separated by "!.!"
    int number = 0;
    int idx = 0;
    int obj1 = 0;
    // A trailing separator adds no entry: "a!.!" counts 1, while "!.!a" counts 2.
    while (obj1 < str.length())
    {
      number++;
      if ((idx = str.indexOf("!.!", obj1)) == -1)
      {
        break;
      }
      obj1 = idx + "!.!".length();
    }
    String[] list = new String[number];
    int start = 0;
    String buf = "";
    String lng = Strings.getString(1048637);
    for (int i = 0; i < number; i++)
    {
      if ((idx = str.indexOf("!.!", start)) == -1)
      {
        idx = str.length();
      }
      // An empty entry, such as the leading one in "!.!a", becomes "nolink".
      if (start < idx)
      {
        buf = str.substring(start, idx);
        if ("none".equals(buf))
        {
          list[i] = null;
        }
        else if ("nolink".equals(buf))
        {
          list[i] = buf;
        }
        else
        {
          // Each parameter is appended only if its key text appears nowhere in the entry. The lng
          // check matches any occurrence of "lng", even without "=".
          if (buf.indexOf("aid=") == -1)
          {
            buf = buf + "&aid=YOUR_APP_ID";
          }
          if (buf.indexOf("clk=") == -1)
          {
            buf = buf + "&clk=0";
          }
          if (buf.indexOf("car=") == -1)
          {
            buf = buf + "&car=" + Strings.getSetting(2);
          }
          if (buf.indexOf("lng") == -1)
          {
            buf = buf + "&lng=" + lng;
          }
          list[i] = buf;
        }
      }
      else
      {
        list[i] = "nolink";
      }
      // After the last entry idx equals the string length; the loop ends by the count, not by this
      // position.
      start = idx + "!.!".length();
    }
    return list;
  }

  /**
   * The resource starts with one signed byte giving the record count, followed by four ints per
   * record. They are stored transposed, so records[j][i] is field j of record i, and idx picks one
   * field (0 to 3) across all records. Once the array is allocated, later calls return it as is,
   * even if reading stopped early.
   */
  public static int[] getRecord(int idx)
  {
    if (records == null)
    {
      byte[] buf = Strings.loadBytes(1769475);
      ByteArrayInputStream bais = new ByteArrayInputStream(buf);
      DataInputStream dis = new DataInputStream(bais);
      try
      {
        int length = dis.readByte();
        records = new int[4][length];
        for (int i = 0; i < length; i++)
        {
          for (int j = 0; j < 4; j++)
          {
            records[j][i] = dis.readInt();
          }
        }
        dis.close();
        bais.close();
      }
      catch (IOException ioe)
      {
      }
    }
    return records[idx];
  }

  /**
   * The second loop runs over urls and indexes the loaded titles and texts by the same i, so each
   * id array must be at least as long as urls, with entry i pairing with urls[i]. Strings and
   * images are loaded for every index, including those whose URL is null.
   */
  public static void buildMenu(int[] titleIds, int[] iconIds, int[] infoIds, int[] infoIconIds, String[] urls, int parent1Id, int parent2Id)
  {
    int size = titleIds.length;
    String[] mainTitles = new String[size];
    Image[] mainIcons = new Image[size];
    String[] infoTexts = new String[size];
    Image[] infoIconsImg = new Image[size];
    for (int i = 0; i < size; i++)
    {
      mainTitles[i] = Strings.getString(titleIds[i]);
      mainIcons[i] = Strings.loadImage(iconIds[i]);
      infoTexts[i] = Strings.getString(infoIds[i]);
      infoIconsImg[i] = Strings.loadImage(infoIconIds[i]);
    }
    linkCount = 0;
    for (int i = 0; i < urls.length; i++)
    {
      if (urls[i] != null)
      {
        linkCount += 1;
      }
    }
    linkCommand = 34;
    int triangleW = 0;
    // With two or more links the arrow icons are loaded, and their widths plus 10 pixels are kept
    // free. For example, two 8-pixel icons make each link screen lay out 26 pixels narrower than
    // the screen.
    if (linkCount > 1)
    {
      leftIcon = Strings.loadImage(1769473);
      rightIcon = Strings.loadImage(1769474);
      triangleW = leftIcon.getWidth() + rightIcon.getWidth() + 10;
    }
    // Keeps only the non-null URLs, in their order.
    links = new String[linkCount];
    screens = new Screen[linkCount];
    int index = 0;
    for (int i = 0; i < urls.length; i++)
    {
      if (urls[i] != null)
      {
        // links and screens share one index, so links[k] is the URL behind screens[k].
        links[index] = urls[i];
        String title = null;
        if (mainTitles[i] != null)
        {
          title = mainTitles[i];
        }
        String text = null;
        if (infoTexts[i] != null)
        {
          text = infoTexts[i];
          text = text + Strings.getTextSuffix(2);
        }
        screens[index] = new Screen();
        screens[index].setItemState(1, 2, 0);
        screens[index].setTitle(title, null, 1);
        screens[index].setItemImages(0, 1, text, null, 0);
        // The left soft key's command, 34, has no label, so the bar shows command 0's.
        screens[index].actions[0] = linkCommand;
        screens[index].actions[1] = 5;
        screens[index].layout(Strings.getScreenWidth() - triangleW, Strings.getScreenHeight(), false);
        index++;
      }
    }
    // The main and confirm screens share one title and differ only in body text; both put command
    // 1 on the left soft key.
    String str = Strings.getString(852039);
    mainScreen = new Screen();
    mainScreen.setItemState(1, 1, 0);
    mainScreen.setTitle(str, null, 1);
    mainScreen.setItemImages(0, 1, Strings.getString(1114112), null, 0);
    mainScreen.actions[0] = 1;
    mainScreen.layout(Strings.getScreenWidth(), Strings.getScreenHeight(), false);
    confirmScreen = new Screen();
    confirmScreen.setItemState(1, 1, 0);
    confirmScreen.setTitle(str, null, 1);
    confirmScreen.setItemImages(0, 1, Strings.getString(1114113), null, 0);
    confirmScreen.actions[0] = 1;
    confirmScreen.layout(Strings.getScreenWidth(), Strings.getScreenHeight(), false);
  }
}
