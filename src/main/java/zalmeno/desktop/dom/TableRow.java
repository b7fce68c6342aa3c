/*
 * Wraps a tr element and a Java list of the cells registered with addCell; delete removes the
 * cells and then the row.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

import java.util.ArrayList;
import java.util.List;

public class TableRow<T extends TableCell> extends DOMElement {

    private List<T> cells = new ArrayList<>();

    public TableRow(String id, String parentId, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("tr", id, parentId);
    }

    public TableRow(String id, DOMElement parent, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("tr", id, parent.getId());
    }

    /**
     * Only records the cell; its element was already placed in the page by its own constructor.
     */
    public void addCell(T cell) {
        cells.add(cell);
    }

    public List<T> getCells() {
        return cells;
    }

    /**
     * Each cell's element is removed first, then the row's own element. The list is cleared last,
     * so a deleted row holds no stale cells.
     */
    public void delete() {
        for (TableCell cell : cells) {
            cell.delete();
        }
        this.remove();
        cells.clear();
    }
}
