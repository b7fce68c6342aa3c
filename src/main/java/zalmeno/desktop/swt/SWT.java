package zalmeno.desktop.swt;

/**
 * The SWT constants that the wrappers use, at SWT's values.
 */
public class SWT {
    public static final int MouseDown = 3;
    public static final int MouseUp = 4;
    public static final int MouseMove = 5;
    public static final int MouseDoubleClick = 8;
    public static final int Resize = 11;
    public static final int Selection = 13;
    public static final int Close = 21;
    public static final int Show = 22;

    public static final int NO_TRIM = 8;
    public static final int RESIZE = 16;
    public static final int MAX = 1024;
    public static final int SHELL_TRIM = 1264;
    public static final int ON_TOP = 16384;
    public static final int PRIMARY_MODAL = 32768;
    public static final int APPLICATION_MODAL = 65536;
    public static final int MOZILLA = 32768;
    public static final int TRANSPARENT = 1073741824;
    public static final int ID_QUIT = -6;
}
