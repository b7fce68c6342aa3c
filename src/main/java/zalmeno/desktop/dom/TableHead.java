/*
 * Wraps a thead element and a Java list of the header rows registered with addRow; getCell looks
 * up a cell by row and column in that list.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

import java.util.ArrayList;
import java.util.List;

public class TableHead extends DOMElement {

    private List<TableRow> rows = new ArrayList<>();

    public TableHead(String id, String parentId, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("thead", id, parentId);
    }

    public TableHead(String id, DOMElement parent, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("thead", id, parent.getId());
    }

    public void addRow(TableRow row) {
        rows.add(row);
    }

    public List<TableRow> getRows() {
        return rows;
    }

    /**
     * Returns null for a row or column past the end. The cast assumes the row holds header cells,
     * so a body cell there would throw ClassCastException.
     */
    public TableHeadCell getCell(int row, int column) {
        if (row >= rows.size()) {
            return null;
        }
        TableRow tableRow = rows.get(row);
        if (column >= tableRow.getCells().size()) {
            return null;
        }
        return (TableHeadCell) tableRow.getCells().get(column);
    }
}
