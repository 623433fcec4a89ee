/**
 * The base size the layout tables are computed from: the screen width. It is safe in a static
 * initializer before any display exists (Strings then reports 240).
 */
public final class ScreenInfo {

    /**
     * The width is read on every call rather than cached, so after init it follows the canvas.
     */
    public static int getBaseSize() {
        return Strings.getScreenWidth();
    }
}
