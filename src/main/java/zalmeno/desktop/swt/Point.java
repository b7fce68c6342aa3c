package zalmeno.desktop.swt;

/**
 * A copy of an SWT point: x and y.
 */
public class Point {

    public int x;
    public int y;

    public Point(Object point) throws NoSuchFieldException, IllegalAccessException {
        ReflectedClass ref = new ReflectedClass(point);
        x = ref.getInt("x");
        y = ref.getInt("y");
    }
}
