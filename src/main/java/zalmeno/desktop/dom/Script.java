/*
 * Wraps a script element of a View's page. The two constructors that take a parent append the
 * element under it and mark it type text/javascript. The third only binds to the id or, with
 * create true, creates the element through createElementWithID.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class Script extends DOMElement {

    public Script(String id, String parentId, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("script", id, parentId);
        setAttribute("type", "text/javascript");
    }

    public Script(String id, DOMElement parent, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("script", id, parent.getId());
        setAttribute("type", "text/javascript");
    }

    public Script(String id, View view, boolean create) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        if (create) {
            // Unlike the other constructors, this path does not set the type attribute.
            createElementWithID("script", id, view);
        }
    }
}
