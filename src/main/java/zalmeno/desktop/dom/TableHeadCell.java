/*
 * A th cell that shows its data's HTML; unlike a body cell it accepts null data and then leaves
 * the cell empty.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

public class TableHeadCell<T extends HTMLBlock> extends TableCell<T> {

    public TableHeadCell(String id, String parentId, View view, T data) {
        super(id, parentId, view, data);
        createElementWithIDAndAppendIt("th", id, parentId);
        // With null data, toString reports [data null].
        if (data != null) {
            setInnerHTML(data.getHtml());
        }
    }

    public TableHeadCell(String id, DOMElement parent, View view, T data) {
        super(id, parent, view, data);
        createElementWithIDAndAppendIt("th", id, parent.getId());
        if (data != null) {
            setInnerHTML(data.getHtml());
        }
    }
}
