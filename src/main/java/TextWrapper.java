import java.util.Vector;

/**
 * Breaks text into lines no wider than a width: at the two characters backslash and n, then at
 * the last space that fits. A word wider than the line is cut.
 */
public final class TextWrapper {

    public static String[] wrap(String text, TextFont font, int width) {
        Vector out = new Vector();
        // A null text gives one empty line, so the result never has zero lines.
        if (text == null) {
            text = "";
        }
        int start = 0;
        while (true) {
            int end = text.indexOf("\\n", start);
            wrapLine(end < 0 ? text.substring(start) : text.substring(start, end), font, width, out);
            if (end < 0) {
                break;
            }
            // Skips both characters of the break.
            start = end + 2;
        }
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        return lines;
    }

    private static void wrapLine(String s, TextFont font, int width, Vector out) {
        // an empty line is kept; a break at the end leaves no empty line after it
        do {
            // fit = number of leading characters within the width
            int n = s.length();
            int w = 0;
            int fit = 0;
            // The width of the character that overflows is added before the test fails, so fit
            // stops at the first character that does not fit.
            while (fit < n && (w += font.charWidth(s.charAt(fit))) <= width) {
                fit++;
            }
            if (fit == n) {
                out.addElement(s);
                return;
            }
            // The search starts at fit, so a space at the overflowing position still counts as a
            // break.
            int space = s.lastIndexOf(' ', fit);
            // A space at index 0 is not used; such a line falls through to the hard cut.
            if (space > 0) {
                out.addElement(s.substring(0, space));
                // The space at the break is dropped from both lines.
                s = s.substring(space + 1);
            } else {
                // At least one character is cut, so the loop always advances. With width 0, each
                // character becomes its own line.
                fit = Math.max(fit, 1);
                out.addElement(s.substring(0, fit));
                s = s.substring(fit);
            }
        } while (s.length() > 0);
    }
}
