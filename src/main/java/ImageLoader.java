/**
 * Holds the frame-wide redraw flag: the menu handler sets it when the whole screen must be
 * painted again.
 */
public final class ImageLoader {

    /**
     * The frame loop clears it whenever it repaints, so one set causes one repaint.
     */
    public static boolean dirty;
}
