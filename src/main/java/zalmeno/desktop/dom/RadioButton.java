/*
 * Wraps an input of type radio whose name attribute groups it with other radios. check and uncheck
 * either click the element, so page handlers see the change, or set the checked property directly
 * with no event. isChecked reads the property back through View.evaluate.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class RadioButton extends DOMElement {

    public RadioButton(String id, String parentId, View view, String name) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("input", id, parentId);
        setAttribute("type", "radio");
        // Radios that share one name form a group in which the browser keeps at most one checked.
        setAttribute("name", name);
    }

    public RadioButton(String id, DOMElement parent, View view, String name) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createElementWithIDAndAppendIt("input", id, parent.getId());
        setAttribute("type", "radio");
        setAttribute("name", name);
    }

    public void check(boolean fireEvent) {
        if (fireEvent) {
            // Clicks only when the radio is not already checked, so a repeated check fires no
            // further click.
            view.execute(new StringBuilder(id.length() + 73).append("var ch=document.getElementById(\"").
                    append(JsUtils.escapeJs(id)).append("\");if(ch.checked===false){ch.click();}").toString());
        } else {
            // Assigning checked directly dispatches no click or change event.
            view.execute(new StringBuilder(id.length() + 50).append("var ch=document.getElementById(\"").
                    append(JsUtils.escapeJs(id)).append("\").checked=true;").toString());
        }
    }

    public void uncheck(boolean fireEvent) {
        if (fireEvent) {
            // Clicks only when the radio is currently checked.
            view.execute(new StringBuilder(id.length() + 64).append("var ch=document.getElementById(\"").
                    append(JsUtils.escapeJs(id)).append("\");if(ch.checked){ch.click();}").toString());
        } else {
            view.execute(new StringBuilder(id.length() + 51).append("var ch=document.getElementById(\"").
                    append(JsUtils.escapeJs(id)).append("\").checked=false;").toString());
        }
    }

    public boolean isChecked() {
        StringBuilder evaluateJsElement = new StringBuilder(id.length() + 37).
                append("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")").append(".checked");
        Boolean ret = Boolean.FALSE;
        try {
            // Builds return (x!=null&&x!=undefined&&x!==false); where x is the checked expression,
            // repeated three times, which is why the capacity multiplies its length by 3.
            ret = (Boolean) view.evaluate(new StringBuilder(evaluateJsElement.length() * 3 + 40).append("return (").
                    append(evaluateJsElement).append("!=null&&").append(evaluateJsElement).
                    append("!=undefined&&").append(evaluateJsElement).append("!==false);").toString());
        } catch (Exception ex) {
            // Any evaluation error, including a non-Boolean result failing the cast, is logged and
            // false is returned.
            logger.error(ex.getMessage(), ex);
        }
        return ret;
    }

}
