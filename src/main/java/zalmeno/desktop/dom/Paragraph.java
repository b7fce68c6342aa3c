/*
 * Wraps an HTML p element of the page shown by a View, locating it through document.getElementById
 * with the escaped id. Constructors either create the element under a parent named by id or by
 * DOMElement, optionally filling it from an HTMLBlock, or just bind to an id. The static lookups
 * bind only to an element that already exists.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class Paragraph extends DOMElement {

    public Paragraph(String id, String parentId, View view) {
        // The prefix and closing quote take 27 characters, so id length plus 29 is only a sizing
        // hint; escaping can lengthen the id, and the builder then simply grows.
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("p", id, parentId);
    }

    public Paragraph(String id, DOMElement parent, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("p", id, parent.getId());
    }

    public Paragraph(String id, String parentId, View view, HTMLBlock block) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("p", id, parentId);
        setInnerHTML(block.getHtml());
    }

    public Paragraph(String id, DOMElement parent, View view, HTMLBlock block) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("p", id, parent.getId());
        setInnerHTML(block.getHtml());
    }

    public Paragraph(String id, View view, boolean create) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        // With create false nothing is sent to the page, which is how getElementById wraps an
        // existing element.
        if (create) {
            createElementWithID("p", id, view);
        }
    }

    public static Paragraph retrieveParagraph(String id, View currentView) {
        return getElementById(id, currentView);
    }

    public static Paragraph getElementById(String id, View currentView) {
        // Returns null when the page has no element with this id, so callers must check the
        // result.
        if (exist(id, currentView)) {
            return new Paragraph(id, currentView, false);
        } else {
            return null;
        }
    }
}
