/*
 * Holds a rectangular drop zone and three optional callbacks, and forwards drag enter, drag leave
 * and view resize notices to those callbacks with itself as the argument. Callers hit-test a point
 * with contains and then call dragEnter or dragLeave. resizeView stores the ratio before
 * notifying, so the resize callback can read it back through getResizeRatio.
 */
package zalmeno.desktop.swt;

import java.awt.geom.Point2D;

import zalmeno.desktop.Listener;
import zalmeno.desktop.Region;

public class DragAndDropInnerArea {

    private Region area;
    private Listener<DragAndDropInnerArea> onDragEnter;
    private Listener<DragAndDropInnerArea> onDragLeave;
    private Listener<DragAndDropInnerArea> onResizeView;
    /**
     * Null until resizeView runs while a resize callback is set; it stays unchanged when no
     * callback is registered.
     */
    private Point2D resizeRatio;

    public DragAndDropInnerArea(Region area, Listener<DragAndDropInnerArea> onDragEnter, Listener<DragAndDropInnerArea> onDragLeave, Listener<DragAndDropInnerArea> onResizeView) {
        this.area = area;
        this.onDragEnter = onDragEnter;
        this.onDragLeave = onDragLeave;
        this.onResizeView = onResizeView;
    }

    public void setArea(Region area) {
        this.area = area;
    }

    public Region getArea() {
        return area;
    }

    public Point2D getResizeRatio() {
        return resizeRatio;
    }

    public void setOnDragEnter(Listener<DragAndDropInnerArea> onDragEnter) {
        this.onDragEnter = onDragEnter;
    }

    public void setOnDragLeave(Listener<DragAndDropInnerArea> onDragLeave) {
        this.onDragLeave = onDragLeave;
    }

    public void setOnResizeView(Listener<DragAndDropInnerArea> onResizeView) {
        this.onResizeView = onResizeView;
    }

    public void dragEnter() {
        if (onDragEnter != null) {
            onDragEnter.notify(this);
        }
    }

    public void dragLeave() {
        if (onDragLeave != null) {
            onDragLeave.notify(this);
        }
    }

    public void resizeView(Point2D resizeRatio) {
        if (onResizeView != null) {
            this.resizeRatio = resizeRatio;
            onResizeView.notify(this);
        }
    }

    /**
     * Both edges are inclusive: for x=10 and width=20, every x from 10 through 30 counts as
     * inside. The area must be non-null.
     */
    public boolean contains(int x, int y) {
        return x >= area.getX() && x <= area.getX() + area.getWidth() && y >= area.getY() && y <= area.getY() + area.getHeight();
    }
}
