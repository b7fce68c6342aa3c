/*
 * Base for table cells that holds a cell's data and locator but creates no element itself, leaving
 * td or th creation to subclasses. delete removes the element from the page.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public abstract class TableCell<T extends HTMLBlock> extends DOMElement {

    protected T data;

    public TableCell(String id, String parentId, View view, T data) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        this.data = data;
    }

    public TableCell(String id, DOMElement parent, View view, T data) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        this.data = data;
    }

    @Override
    public String toString() {
        // Gives the data's HTML, or [data null] when the cell has no data.
        return (data != null ? data.getHtml() : "[data null]");
    }

    public void delete() {
        this.remove();
    }

    public T getData() {
        return data;
    }

}
