/*
 * Wraps a table element and keeps Java references to its head and body. Those are built separately
 * with this table as parent and then registered through setHead and setBody. Cell lookup and
 * emptying are delegated to the body.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class Table extends DOMElement {

    private TableHead tableHead;
    private TableBody tableBody;

    public Table(String id, View view, boolean create) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        if (create) {
            createElementWithID("table", id, view);
        }
    }

    public Table(String id, String parentId, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("table", id, parentId);
    }

    public Table(String id, DOMElement parent, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("table", id, parent.getId());
    }

    /**
     * Only stores the reference; the head's place in the page comes from its own constructor.
     */
    public void setHead(TableHead tableHead) {
        this.tableHead = tableHead;
    }

    public void setBody(TableBody tableBody) {
        this.tableBody = tableBody;
    }

    public TableHead getHead() {
        return tableHead;
    }

    public TableBody getBody() {
        return tableBody;
    }

    public TableBodyCell getCell(int row, int column) {
        if (tableBody != null) {
            // Returns null when no body is set, or when the body finds the indices past the end.
            return tableBody.getCell(row, column);
        } else {
            return null;
        }
    }

    public void empty() {
        // Needs a body set first; without one this throws NullPointerException. The head is left
        // untouched.
        tableBody.empty();
    }
}
