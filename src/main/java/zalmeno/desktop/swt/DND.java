package zalmeno.desktop.swt;

/**
 * The drag and drop constants that the wrappers use, at SWT's values.
 */
public class DND {
    public static final int DROP_COPY = 1;
    public static final int DROP_MOVE = 2;
    public static final int DROP_LINK = 4;
    public static final int DROP_DEFAULT = 16;
}
