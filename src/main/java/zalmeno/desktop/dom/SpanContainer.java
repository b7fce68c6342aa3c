/*
 * Wraps a span element of a View's page, either creating it under a parent given by id or by
 * DOMElement, or binding to an existing id. The static lookups return a wrapper only when the page
 * already has an element with that id, and null otherwise.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class SpanContainer extends DOMElement {

    public SpanContainer(String id, String parentId, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("span", id, parentId);
    }

    public SpanContainer(String id, DOMElement parent, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("span", id, parent.getId());
    }

    public SpanContainer(String id, View view, boolean create) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        // With create false no script reaches the page; getElementById relies on this to wrap the
        // span it found.
        if (create) {
            createElementWithID("span", id, view);
        }
    }

    public static SpanContainer retrieveSpanContainer(String id, View currentView) {
        return getElementById(id, currentView);
    }

    public static SpanContainer getElementById(String id, View currentView) {
        if (exist(id, currentView)) {
            return new SpanContainer(id, currentView, false);
        } else {
            return null;
        }
    }
}
