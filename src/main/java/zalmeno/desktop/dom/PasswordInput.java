/*
 * Wraps an input element of type password in a View's page. Constructors either create it and set
 * its type, or bind to an existing id. setText and getText write and read the element's value
 * property through JavaScript built on the stored locator expression. The text is escaped, so
 * quotes in a password cannot end the string literal.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class PasswordInput extends DOMElement {

    public PasswordInput(String id, String parentId, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("input", id, parentId);
        setAttribute("type", "password");
    }

    public PasswordInput(String id, DOMElement parent, View view) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("input", id, parent.getId());
        setAttribute("type", "password");
    }

    public PasswordInput(String id, View view, boolean create) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        if (create) {
            createElementWithID("input", id, view);
            view.execute(id + ".setAttribute(\"type\",\"password\");");
        }
    }

    /**
     * Same lookup as getElementById: it returns null when no element has the id.
     */
    public static PasswordInput retrieveTextInput(String id, View view) {
        return getElementById(id, view);
    }

    public void setText(String text) {
        StringBuilder builder = new StringBuilder(jsToEvaluateElement.length() + text.length() + 14);
        // Produces, for an id pw, document.getElementById("pw").value = "..."; with the text
        // escaped for a JavaScript string.
        builder.append(jsToEvaluateElement).append(".value = \"").append(JsUtils.escapeJs(text)).append("\";");
        view.execute(builder.toString());
    }

    public String getText() {
        StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + 6);
        evaluateJsElement.append(jsToEvaluateElement).append(".value");
        // The presence check guards against a missing element, so getText gives an empty string
        // rather than failing.
        if (isElementPresent(evaluateJsElement.toString())) {
            String value = (String) view.evaluate(new StringBuilder(evaluateJsElement.length() + 7).
                    append("return ").append(evaluateJsElement).toString());
            // A null result from evaluation is also mapped to an empty string, so callers never
            // see null.
            return value == null ? "" : value;
        } else {
            return "";
        }
    }

    public static PasswordInput getElementById(String id, View currentView) {
        if (exist(id, currentView)) {
            return new PasswordInput(id, currentView, false);
        } else {
            return null;
        }
    }
}
