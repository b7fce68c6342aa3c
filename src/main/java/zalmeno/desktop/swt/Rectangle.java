package zalmeno.desktop.swt;

/**
 * An SWT rectangle: x, y, width and height are copied, and the SWT object is kept for calls that
 * take it back.
 */
public class Rectangle {

    ReflectedClass innerObject;
    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle(Object rectangle) throws NoSuchFieldException, IllegalAccessException {
        innerObject = new ReflectedClass(rectangle);
        x = innerObject.getInt("x");
        y = innerObject.getInt("y");
        width = innerObject.getInt("width");
        height = innerObject.getInt("height");
    }

    /**
     * As in SWT, the left and top edges are inside and the right and bottom ones are not.
     */
    public boolean contains(int x, int y) {
        return x >= this.x && y >= this.y && x < this.x + width && y < this.y + height;
    }
}
