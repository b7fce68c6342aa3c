/*
 * A td cell whose content is the HTML of its data; setData replaces the data and renders the cell
 * again.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

public class TableBodyCell<T extends HTMLBlock> extends TableCell<T> {

    public TableBodyCell(String id, String parentId, View view, T data) {
        super(id, parentId, view, data);
        createElementWithIDAndAppendIt("td", id, parentId);
        // data must not be null here, since its HTML is read straight away.
        setInnerHTML(data.getHtml());
    }

    public TableBodyCell(String id, DOMElement parent, View view, T data) {
        super(id, parent, view, data);
        createElementWithIDAndAppendIt("td", id, parent.getId());
        setInnerHTML(data.getHtml());
    }

    public void setData(T data) {
        this.data = data;
        setInnerHTML(data.getHtml());
    }
}
