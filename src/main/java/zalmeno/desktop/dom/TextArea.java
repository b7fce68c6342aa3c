/*
 * Wraps a textarea element whose column and row counts are cached in Java fields and written to
 * the page as cols and rows attributes. Constructors create the element with either the 10 by 10
 * default or given sizes, or just bind to an id. println appends text followed by a newline to the
 * element's content.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class TextArea extends DOMElement {

    /**
     * Defaults used when no size is given; the getters return these cached values, not values read
     * back from the page.
     */
    private int columns = 10;
    private int rows = 10;

    public TextArea(String id, View view, boolean create) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        if (create) {
            createElementWithID("textarea", id, view);
            view.execute(id + ".setAttribute(\"cols\",\"" + columns + "\");" + id + ".setAttribute(\"rows\",\"" + rows + "\");");
        }
    }

    public TextArea(String id, String parentId, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("textarea", id, parentId);
        // Passes the defaults through the setters so that the attributes are written to the new
        // element.
        setColumns(columns);
        setRows(rows);
    }

    public TextArea(String id, DOMElement parent, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("textarea", id, parent.getId());
        setColumns(columns);
        setRows(rows);
    }

    public TextArea(String id, String parentId, View view, int cols, int rows) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("textarea", id, parentId);
        setColumns(cols);
        // Here rows is the parameter, which hides the field; setRows stores it into the field.
        setRows(rows);
    }

    public TextArea(String id, DOMElement parent, View view, int cols, int rows) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("textarea", id, parent.getId());
        setColumns(cols);
        setRows(rows);
    }

    public void setColumns(int cols) {
        columns = cols;
        setAttribute("cols", "" + cols);
    }

    public void setRows(int rows) {
        this.rows = rows;
        setAttribute("rows", "" + rows);
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public void println(String toPrint) {
        // Each call ends its text with a newline, so the next call starts on a new line.
        appendInnerHTML(toPrint + "\n");
    }

}
