/*
 * Wraps a tbody element together with a Java list of the rows registered through addRow. The list
 * drives lookup and removal: removing a row takes it out of the list and deletes its element and
 * cells from the page.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

import java.util.ArrayList;
import java.util.List;

public class TableBody extends DOMElement {

    private List<TableRow> rows = new ArrayList<>();

    public TableBody(String id, String parentId, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("tbody", id, parentId);
    }

    public TableBody(String id, DOMElement parent, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("tbody", id, parent.getId());
    }

    public void addRow(TableRow row) {
        rows.add(row);
    }

    public List<TableRow> getRows() {
        return rows;
    }

    /**
     * Only upper bounds are checked: an index past the end gives null, while a negative one makes
     * the list throw. The cast assumes the row holds body cells.
     */
    public TableBodyCell getCell(int row, int column) {
        if (row >= rows.size()) {
            return null;
        }
        TableRow tableRow = rows.get(row);
        if (column >= tableRow.getCells().size()) {
            return null;
        }
        return (TableBodyCell) tableRow.getCells().get(column);
    }

    public void removeRow(int index) {
        // List.remove throws IndexOutOfBoundsException for an index outside 0 to size minus one.
        TableRow row = rows.remove(index);
        if (row != null) {
            row.delete();
        }
    }

    public void removeRow(String rowId) {
        boolean found = false;
        // Stops at the first row with a matching id; an unknown id removes nothing.
        for (int i = 0; (!found) && (i < rows.size()); i++) {
            if (rows.get(i).id.equals(rowId)) {
                rows.remove(i).delete();
                found = true;
            }
        }
    }

    public void empty() {
        for (TableRow row : rows) {
            row.delete();
        }
        rows.clear();
    }

}
