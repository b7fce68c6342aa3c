/*
 * Wraps a text input element in a page that a View drives by running JavaScript. Each instance
 * keeps an expression that looks the element up by its escaped id, and the setters append an
 * assignment with an escaped value to that expression. Constructors either create the input and
 * mark it type "text", optionally appending it under a parent id, or bind to an input already in
 * the page through getElementById. getText reads the value back through view.evaluate.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

/**
 * 
 * Represent a text input HTML element.
 * 
 */
public class TextInput extends DOMElement
{

    public TextInput(String id, View view, boolean create)
    {
        // The id is escaped before it goes inside the JavaScript string literal, so quotes in an
        // id cannot break the lookup expression.
        super("document.getElementById(\"" + JsUtils.escapeJs(id) + "\")", view, id);
        if (create)
        {
            createElementWithID("input", id, view);
            view.execute(id + ".setAttribute(\"type\",\"text\");");
        }
    }

    public TextInput(String id, String parentID, View view)
    {
        super("document.getElementById(\"" + JsUtils.escapeJs(id) + "\")", view, id);
        createElementWithIDAndAppendIt("input", id, parentID);
        this.setAttribute("type", "text");
    }

    public TextInput(String id, DOMElement parent, View view)
    {
        super("document.getElementById(\"" + JsUtils.escapeJs(id) + "\")", view, id);
        createElementWithIDAndAppendIt("input", id, parent.getId());
        this.setAttribute("type", "text");
    }
    
    public static TextInput retrieveTextInput(String id, View view){
        return TextInput.getElementById(id, view);
    }

    /**
     * Set the text of the text input
     *
     * @param text the text to be set
     */
    public void setText(String text)
    {
        view.execute(jsToEvaluateElement + ".value=\"" + JsUtils.escapeJs(text) + "\";");
    }

    /**
     * Get the current text of the text input
     *
     * @return the input text
     */
    public String getText()
    {
        // The capacity adds 6, the exact length of ".value", so the builder never has to grow.
        StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + 6).append(jsToEvaluateElement).append(".value");

        String res = "";
        // The result is "" when the element is absent or evaluate yields null, so callers never
        // receive null.
        if (this.isElementPresent(evaluateJsElement.toString()))
        {
            res = (String) view.evaluate("return " + evaluateJsElement);
            if (res == null)
            {
                res = "";
            }
        }
        return res;
    }

    public static TextInput getElementById(String id, View currentView)
    {
        if (exist(id, currentView))
        {
            // Passing create as false binds to the existing element instead of creating a second
            // element with the same id.
            return new TextInput(id, currentView,false);
        }
        else
        {
            return null;
        }
    }

    /**
     * Set the placeholder of the input text.
     *
     * @param placeholderText the placeholder to set
     */
    public void setPlaceholderText(String placeholderText)
    {
        view.execute(jsToEvaluateElement + ".placeholder=\"" + JsUtils.escapeJs(placeholderText) + "\";");
    }
}
