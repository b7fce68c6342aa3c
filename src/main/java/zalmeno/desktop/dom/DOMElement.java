/*
 * Wraps a JavaScript expression that locates a DOM node and turns each Java call into script that
 * a View runs with execute (no result) or evaluate (a "return ..." script whose value is cast to
 * Boolean, Double or String). Lookups such as getElementById, getElementsByClassName and the size
 * getters first run a presence check through isElementPresent or an equivalent
 * "!=null&&!=undefined" script, then read the value. The element keeps only the expression text,
 * so every call re-queries the live page. Class, removal, geometry and Java-listener helpers work
 * through the id field instead, and several call page-level functions such as addClass or
 * getBoundingClientRect.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.BaseController;
import zalmeno.desktop.DOMEvent;
import zalmeno.desktop.Event;
import zalmeno.desktop.JsUtils;
import zalmeno.desktop.Listener;
import zalmeno.desktop.Region;
import zalmeno.desktop.ResUtils;
import zalmeno.desktop.View;
import zalmeno.desktop.jetty.JettyView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle to one DOM node (or node list expression) held as JavaScript source plus the View that
 * executes it; static overloads do the same work from an element id without building an instance.
 */
public class DOMElement implements Appendable {

    /**
     * Shared by all instances; every swallowed script failure below is logged here and turned into
     * a null, false or zero result.
     */
    protected static final Logger logger = LoggerFactory.getLogger(DOMElement.class);
    /**
     * Root object name used to build "document.getElementById(...)" lookups.
     */
    protected static final String DOCUMENT = "document";
    /**
     * JavaScript expression that yields this node, e.g. document.getElementById("menu"); each
     * method appends a property or call to it, so it must stay a complete expression.
     */
    protected StringBuilder jsToEvaluateElement;
    protected View view;
    /**
     * Element id used by the class, listener, geometry and removal methods; it stays empty unless
     * a constructor or setId sets it, and getId fills it lazily from the page.
     */
    protected String id = "";

    /**
     * Copies the text into a fresh builder sized to fit, so this element owns its expression.
     */
    DOMElement(String jsToEvaluateElement, View view) {
        this.jsToEvaluateElement = new StringBuilder(jsToEvaluateElement.length()).append(jsToEvaluateElement);
        this.view = view;
    }

    /**
     * Stores the caller's builder itself, so later appends by the caller would change this
     * element's expression too.
     */
    DOMElement(StringBuilder jsToEvaluateElement, View view) {
        this.jsToEvaluateElement = jsToEvaluateElement;
        this.view = view;
    }

    /**
     * Same copying as the two-argument String form, with a known id for the id-based methods.
     */
    public DOMElement(String jsToEvaluateElement, View view, String id) {
        this.jsToEvaluateElement = new StringBuilder(jsToEvaluateElement.length()).append(jsToEvaluateElement);
        this.view = view;
        this.id = id;
    }

    /**
     * Shares the caller's builder, like the package-private StringBuilder constructor.
     */
    public DOMElement(StringBuilder jsToEvaluateElement, View view, String id) {
        this.jsToEvaluateElement = jsToEvaluateElement;
        this.view = view;
        this.id = id;
    }

    public StringBuilder getJsToEvaluateElement() {
        return jsToEvaluateElement;
    }

    /**
     * Always searches from document, not from this element; the view is the only state carried
     * over to the result.
     */
    public DOMElement getElementById(String id) {
        // The id is escaped before it is placed inside the quoted JavaScript string, so quotes in
        // an id do not end the literal.
        final StringBuilder evaluateJsElement = new StringBuilder().append(DOCUMENT).append(".getElementById(\"").append(JsUtils.escapeJs(id)).append("\")");
        Object ret = null;
        try {
            // Checks presence in one round trip; for id "a" the script is return
            // (document.getElementById("a")!=null&&document.getElementById("a")!=undefined).
            ret = view.evaluate(new StringBuilder(evaluateJsElement.length() * 2 + 28).append("return (").append(evaluateJsElement).append("!=null&&").append(evaluateJsElement).append("!=undefined)").toString());
        } catch (Exception ex) {
            // A failed evaluation leaves ret null, which falls through to the null return below.
            logger.error(ex.getMessage(), ex);
        }
        // Comparing the string form accepts either a Boolean true or a "true" string from the
        // view.
        if (ret != null && ret.toString().equals("true")) {
            // The returned handle stores the lookup expression, not a node reference, so it
            // re-resolves the id on every later call.
            return new DOMElement(evaluateJsElement.toString(), this.view, id);
        } else {
            return null;
        }
    }

    /**
     * Static form of the document-wide lookup for callers that hold only a View.
     */
    public static DOMElement getElementById(String id, View currentView) {
        final StringBuilder evaluateJsElement = new StringBuilder(id.length() + 29).append(DOCUMENT).append(".getElementById(\"").append(JsUtils.escapeJs(id)).append("\")");
        Object ret = null;
        try {
            ret = currentView.evaluate(new StringBuilder(evaluateJsElement.length() * 2 + 28).append("return (").append(evaluateJsElement).append("!=null&&").append(evaluateJsElement).append("!=undefined)").toString());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        if (ret != null && ret.toString().equals("true")) {
            return new DOMElement(evaluateJsElement.toString(), currentView, id);
        } else {
            return null;
        }
    }

    /**
     * Builds a list handle whose size is read once here; an absent collection or failed check
     * leaves the list at its default size.
     */
    public DOMElementList getElementsByClassName(String className) {
        // Scoped to this element's expression, so on a div handle it finds only descendants with
        // that class.
        final StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + className.length() + 29).append(jsToEvaluateElement).append(".getElementsByClassName(\"").append(JsUtils.escapeJs(className)).append("\")");

        final DOMElementList objReturn = new DOMElementList(evaluateJsElement, view);
        Boolean ret = Boolean.FALSE;
        try {
            ret = (Boolean) view.evaluate(new StringBuilder().append("return (").append(evaluateJsElement).append("!=null&&").append(evaluateJsElement).append("!=undefined)").toString());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        // Only when the collection exists is its length fetched with a second script.
        if (ret) {
            final Object val = view.evaluate(new StringBuilder(evaluateJsElement.length() + 14).append("return ").append(evaluateJsElement).append(".length").toString());
            int size = 0;
            if (val != null) {
                // Script numbers may arrive as Double, e.g. 3.0 becomes 3; any other value is
                // parsed from its string form.
                if (val instanceof Double) {
                    size = ((Double) val).intValue();
                } else {
                    size = Integer.parseInt("" + val);
                }
            }
            objReturn.setSize(size);
        }
        return objReturn;
    }

    /**
     * Same two-step pattern as getElementsByClassName, but the presence check goes through
     * isElementPresent.
     */
    public DOMElementList getElementsByTagName(String tagName) {
        final StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + tagName.length() + 26).append(jsToEvaluateElement).append(".getElementsByTagName(\"").append(JsUtils.escapeJs(tagName)).append("\")");
        final DOMElementList objReturn = new DOMElementList(evaluateJsElement, view);
        if (isElementPresent(evaluateJsElement.toString())) {
            final Object val = view.evaluate(new StringBuilder(evaluateJsElement.length() + 14).append("return ").append(evaluateJsElement).append(".length").toString());
            int size = 0;
            if (val != null) {
                if (val instanceof Double) {
                    size = ((Double) val).intValue();
                } else {
                    // Non-Double lengths are cast to String before parsing, so the view must
                    // return a String in this branch.
                    size = Integer.parseInt((String) val);
                }
            }
            objReturn.setSize(size);
        }
        return objReturn;
    }

    /**
     * Looks up by the name attribute, scoped to this element's expression, with the same size
     * reading as the other list getters.
     */
    public DOMElementList getElementsByName(String name) {
        final StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + name.length() + 24).append(jsToEvaluateElement).append(".getElementsByName(\"").append(JsUtils.escapeJs(name)).append("\")");
        final DOMElementList objReturn = new DOMElementList(evaluateJsElement, view);
        if (isElementPresent(evaluateJsElement.toString())) {
            final Object val = view.evaluate(new StringBuilder(evaluateJsElement.length() + 14).append("return ").append(evaluateJsElement).append(".length").toString());
            int size = 0;
            if (val != null) {
                if (val instanceof Double) {
                    size = ((Double) val).intValue();
                } else {
                    size = Integer.parseInt((String) val);
                }
            }
            objReturn.setSize(size);
        }
        return objReturn;
    }

    /**
     * Returns the layout width in pixels, or 0 when the expression is missing; the presence check
     * is made on the property expression itself.
     */
    public double getOffsetWidth() {
        final StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + 12).append(jsToEvaluateElement).append(".offsetWidth");
        if (isElementPresent(evaluateJsElement.toString())) {
            // The result is cast to Double, so the view must report numbers as Double here.
            return ((Double) view.evaluate(new StringBuilder(evaluateJsElement.length() + 7).append("return ").append(evaluateJsElement).toString()));
        } else {
            return 0;
        }
    }

    /**
     * Height counterpart of getOffsetWidth with the same presence check and 0 fallback.
     */
    public double getOffsetHeight() {
        final StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + 13).append(jsToEvaluateElement).append(".offsetHeight");
        if (isElementPresent(evaluateJsElement.toString())) {
            return ((Double) view.evaluate(new StringBuilder().append("return ").append(evaluateJsElement).toString()));
        } else {
            return 0;
        }
    }

    /**
     * Static form that builds the document.getElementById lookup from an id; the presence check
     * uses the static isElementPresent with the given view.
     */
    public static double getOffsetWidth(String id, View view) {
        final StringBuilder evaluateJsElement = new StringBuilder(id.length() + 41).append("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\").offsetWidth");
        if (isElementPresent(evaluateJsElement.toString(), view)) {
            return ((Double) view.evaluate(new StringBuilder(evaluateJsElement.length() + 7).append("return ").append(evaluateJsElement).toString()));
        } else {
            return 0;
        }
    }

    /**
     * Static height counterpart; returns 0 when the id does not resolve.
     */
    public static double getOffsetHeight(String id, View view) {
        final StringBuilder evaluateJsElement = new StringBuilder(id.length() + 42).append("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\").offsetHeight");
        if (isElementPresent(evaluateJsElement.toString(), view)) {
            return ((Double) view.evaluate(new StringBuilder().append("return ").append(evaluateJsElement).toString()));
        } else {
            return 0;
        }
    }

    /**
     * Inner height (clientHeight) read with the same check-then-read pattern; 0 when absent.
     */
    public double getClientHeight() {
        final StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + 13).append(jsToEvaluateElement).append(".clientHeight");
        if (isElementPresent(evaluateJsElement.toString())) {
            return ((Double) view.evaluate(new StringBuilder(evaluateJsElement.length() + 7).append("return ").append(evaluateJsElement).toString()));
        } else {
            return 0;
        }
    }

    /**
     * Inner width (clientWidth); the "return " prefix is joined by string concatenation rather
     * than a presized builder.
     */
    public double getClientWidth() {
        final StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + 12).append(jsToEvaluateElement).append(".clientWidth");
        if (isElementPresent(evaluateJsElement.toString())) {
            return ((Double) view.evaluate("return " + evaluateJsElement));
        } else {
            return 0;
        }
    }

    /**
     * Static clientHeight by id; 0 when the node is missing.
     */
    public static double getClientHeight(String id, View view) {
        final StringBuilder evaluateJsElement = new StringBuilder(id.length() + 42).append("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\").clientHeight");
        if (isElementPresent(evaluateJsElement.toString(), view)) {
            return ((Double) view.evaluate(new StringBuilder(evaluateJsElement.length() + 7).append("return ").append(evaluateJsElement).toString()));
        } else {
            return 0;
        }
    }

    /**
     * Static clientWidth by id; 0 when the node is missing.
     */
    public static double getClientWidth(String id, View view) {
        final StringBuilder evaluateJsElement = new StringBuilder(id.length() + 41).append("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\").clientWidth");
        if (isElementPresent(evaluateJsElement.toString(), view)) {
            return ((Double) view.evaluate(new StringBuilder(evaluateJsElement.length() + 7).append("return ").append(evaluateJsElement).toString()));
        } else {
            return 0;
        }
    }

    /**
     * A missing attribute makes getAttribute yield null in the browser, so the presence check
     * fails and null is returned without a second script.
     */
    public String getAttribute(String attribute) {
        final StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + attribute.length() + 19).append(jsToEvaluateElement).append(".getAttribute(\"").append(JsUtils.escapeJs(attribute)).append("\")");
        if (isElementPresent(evaluateJsElement.toString())) {
            return (String) view.evaluate(new StringBuilder(evaluateJsElement.length() + 7).append("return ").append(evaluateJsElement).toString());
        } else {
            return null;
        }
    }

    /**
     * Reads only the inline style; property goes in unescaped as a property name, e.g.
     * "backgroundColor", and null is returned when the value is null, undefined or an empty
     * string.
     */
    public String getStyle(String property) {
        final StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + property.length() + 7).append(jsToEvaluateElement).append(".style.").append(property);
        Boolean ret = Boolean.FALSE;
        try {
            ret = (Boolean) view.evaluate((new StringBuilder(evaluateJsElement.length() * 3 + 36).append("return (").append(evaluateJsElement).append("!=null&&").append(evaluateJsElement).append("!=undefined&&").append(evaluateJsElement).append("!==\"\")")).toString());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        // Three conditions are checked so that an unset inline style (an empty string) reads as
        // null rather than "".
        if (ret) {
            return (String) view.evaluate(new StringBuilder(evaluateJsElement.length() + 7).append("return ").append(evaluateJsElement).toString());
        } else {
            return null;
        }
    }

    /**
     * Updates the cached id first, so later id-based calls use the new value, then writes it to
     * the page.
     */
    public void setId(String id) {
        this.id = id;
        setAttribute("id", id);
    }

    /**
     * Both name and value are escaped and quoted; the statement runs without reading anything
     * back.
     */
    public void setAttribute(String attribute, String value) {
        view.execute(new StringBuilder(jsToEvaluateElement.length() + attribute.length() + value.length() + 25).append(jsToEvaluateElement).append(".setAttribute(\"").append(JsUtils.escapeJs(attribute)).append("\",\"").append(JsUtils.escapeJs(value)).append("\");").toString());
    }

    /**
     * Mirror of setAttribute that drops the attribute from the node.
     */
    public void removeAttribute(String attribute) {
        view.execute(new StringBuilder(jsToEvaluateElement.length() + attribute.length() + 23).append(jsToEvaluateElement).append(".removeAttribute(\"").append(JsUtils.escapeJs(attribute)).append("\");").toString());
    }

    /**
     * Returns the node's text with markup stripped, or null when the expression is missing.
     */
    public String getTextContent() {
        final StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + 12).append(jsToEvaluateElement).append(".textContent");
        if (isElementPresent(evaluateJsElement.toString())) {
            return (String) view.evaluate(new StringBuilder(evaluateJsElement.length() + 7).append("return ").append(evaluateJsElement).toString());
        } else {
            return null;
        }
    }

    /**
     * Assigning textContent replaces all children with one text node, so any markup in text shows
     * as literal characters.
     */
    public void setTextContent(String text) {
        view.execute(new StringBuilder(jsToEvaluateElement.length() + text.length() + 18).append(jsToEvaluateElement).append(".textContent=\"").append(JsUtils.escapeJs(text)).append("\";").toString());
    }

    /**
     * An empty display lets the stylesheet decide again, while "none" removes the node from
     * layout; contrast with hide and show.
     */
    public void setVisible(boolean visibility) {
        view.execute(new StringBuilder(jsToEvaluateElement.length() + 26).append(jsToEvaluateElement).append(".style.display = \"").append(visibility ? "" : "none").append("\";").toString());
    }

    /**
     * Static display toggle by id; no presence check, so a missing id makes the script itself fail
     * inside the view.
     */
    public static void setVisible(String id, boolean visibility, View view) {
        view.execute(new StringBuilder(id.length() + 55).append(DOCUMENT).append(".getElementById(\"").append(JsUtils.escapeJs(id)).append("\").style.display = \"").append(visibility ? "" : "none").append("\";").toString());
    }

    /**
     * Sets visibility to hidden, which keeps the node's layout space, unlike setVisible(false).
     */
    public void hide() {
        view.execute(new StringBuilder(jsToEvaluateElement.length() + 29).append(jsToEvaluateElement).append(".style.visibility=\"hidden\";").toString());
    }

    /**
     * Restores visibility so a node hidden by hide is drawn again.
     */
    public void show() {
        view.execute(new StringBuilder(jsToEvaluateElement.length() + 32).append(jsToEvaluateElement).append(".style.visibility = \"visible\";").toString());
    }

    /**
     * property is inserted unescaped as the style property name; only the value is escaped and
     * quoted.
     */
    public void setStyle(String property, String value) {
        view.execute(new StringBuilder(jsToEvaluateElement.length() + property.length() + value.length() + 13).append(jsToEvaluateElement).append(".style.").append(property).append("=\"").append(JsUtils.escapeJs(value)).append("\";").toString());
    }

    /**
     * Static setStyle by id, with the same unescaped property name.
     */
    public static void setStyle(String id, String property, String value, View view) {
        view.execute(new StringBuilder(id.length() + property.length() + value.length() + 44).append("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\").style.").append(property).append(" = \"").append(JsUtils.escapeJs(value)).append("\";").toString());
    }

    /**
     * True when the inline display is anything but "none", including an unset display: "" != null,
     * "" != undefined and "" !== "none" all hold. A failed evaluation returns false.
     */
    public boolean isDisplayed() {
        final StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + 14).append(jsToEvaluateElement).append(".style.display");
        Boolean ret = Boolean.FALSE;
        try {
            ret = (Boolean) view.evaluate(new StringBuilder(evaluateJsElement.length() * 3 + 41).append("return (").append(evaluateJsElement).append("!=null&&").append(evaluateJsElement).append("!=undefined&&").append(evaluateJsElement).append("!==\"none\")").toString());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return ret;
    }

    /**
     * Static form of isDisplayed that builds the lookup from an id.
     */
    public static boolean isDisplayed(String id, View view) {
        final StringBuilder evaluateJsElement = new StringBuilder(id.length() + 43).append("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\").style.display");
        Boolean ret = Boolean.FALSE;
        try {
            ret = (Boolean) view.evaluate(new StringBuilder(evaluateJsElement.length() * 3 + 41).append("return (").append(evaluateJsElement).append("!=null&&").append(evaluateJsElement).append("!=undefined&&").append(evaluateJsElement).append("!==\"none\")").toString());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return ret;
    }

    /**
     * Declares a script variable named after elementID and gives the new node that id; elementID
     * goes in raw as the variable name, so it must be a valid JavaScript identifier. The node is
     * not attached anywhere.
     */
    public static void createElementWithID(String tagName, String elementID, View view) {
        view.execute(new StringBuilder(elementID.length() * 3 + tagName.length() + 43).append("var ").append(elementID).append("=document.createElement(\"").append(JsUtils.escapeJs(tagName)).append("\");").append(elementID).append(".id=\"").append(JsUtils.escapeJs(elementID)).append("\";").toString());
    }

    /**
     * Creates and attaches in one script; a null parentID attaches the new node to document.body
     * instead of a parent looked up by id.
     */
    public void createElementWithIDAndAppendIt(String tagName, String elementID, String parentID) {
        StringBuilder evaluate;
        if (parentID != null) {
            evaluate = new StringBuilder(tagName.length() + elementID.length() + parentID.length() + 102).append("var elem = document.createElement(\"").append(JsUtils.escapeJs(tagName)).append("\");elem.id=\"").append(JsUtils.escapeJs(elementID)).append("\";document.getElementById(\"").append(JsUtils.escapeJs(parentID)).append("\").appendChild(elem);");
        } else {
            evaluate = new StringBuilder(tagName.length() + elementID.length() + 83).append("var elem=document.createElement(\"").append(JsUtils.escapeJs(tagName)).append("\");elem.id=\"").append(JsUtils.escapeJs(elementID)).append("\";document.body.appendChild(elem);");
        }
        view.execute(evaluate.toString());
    }

    /**
     * With a parent, the parent is looked up through this element's expression, so this handle
     * must have a getElementById method, as document does; the new node gets no id.
     */
    public void createElementAndAppendIt(String tagName, String parentID) {
        String evaluate;
        if (parentID != null) {
            evaluate = new StringBuilder(tagName.length() + jsToEvaluateElement.length() + parentID.length() + 74).append("var elem=document.createElement(\"").append(JsUtils.escapeJs(tagName)).append("\");").append(jsToEvaluateElement).append(".getElementById(\"").append(JsUtils.escapeJs(parentID)).append("\")").append(".appendChild(elem);").toString();
        } else {
            evaluate = new StringBuilder(tagName.length() + 68).append("var elem=document.createElement(\"").append(JsUtils.escapeJs(tagName)).append("\");document.body.appendChild(elem);").toString();
        }
        view.execute(evaluate);
    }

    /**
     * Same creation as createElementWithIDAndAppendIt, then returns a handle via getElementById;
     * the result is null when the node cannot be found afterwards or a script throws.
     */
    public DOMElement createElementWithIDAppendAndReturnIt(String tagName, String elementID, String parentID) {
        StringBuilder evaluate;
        if (parentID != null) {
            evaluate = new StringBuilder(tagName.length() + elementID.length() + parentID.length() + 98).append("var elem=document.createElement(\"").append(JsUtils.escapeJs(tagName)).append("\");elem.id=\"").append(JsUtils.escapeJs(elementID)).append("\";document.getElementById(\"").append(JsUtils.escapeJs(parentID)).append("\").appendChild(elem);");
        } else {
            evaluate = new StringBuilder(tagName.length() + elementID.length() + 84).append("var elem=document.createElement(\"").append(JsUtils.escapeJs(tagName)).append("\");elem.id=\"").append(JsUtils.escapeJs(elementID)).append("\";document.body.appendChild(elem);");
        }
        try {
            view.execute(evaluate.toString());
            // The lookup runs only after execute returns, so the node exists by the time the
            // presence check is made.
            return getElementById(elementID);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * "+=" re-parses the element's whole markup with content appended, so existing child nodes are
     * rebuilt.
     */
    public void addHTMLtoElement(String content) {
        view.execute((new StringBuilder(jsToEvaluateElement.length() + content.length() + 17).append(jsToEvaluateElement).append(".innerHTML += \"").append(JsUtils.escapeJs(content)).append("\";")).toString());
    }

    /**
     * Static append of markup by id, with the same re-parsing effect.
     */
    public static void addHTMLtoElement(String id, String content, View view) {
        view.execute(new StringBuilder(id.length() + content.length() + 44).append("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")").append(".innerHTML += \"").append(JsUtils.escapeJs(content)).append("\";").toString());
    }

    /**
     * Writes the disabled property as a JavaScript boolean literal.
     */
    public void setDisable(boolean disable) {
        view.execute(new StringBuilder(jsToEvaluateElement.length() + 16).append(jsToEvaluateElement).append(".disabled=").append(disable ? "true" : "false").append(";").toString());
    }

    /**
     * Static form of setDisable by id.
     */
    public static void setDisable(String id, boolean disable, View view) {
        view.execute(new StringBuilder(id.length() + 51).append(DOCUMENT).append(".getElementById(\"").append(JsUtils.escapeJs(id)).append("\").disabled = ").append(disable ? "true" : "false").append(";").toString());
    }

    /**
     * Returns the serialized markup of the children, or null when the expression is missing.
     */
    public String getInnerHTML() {
        final StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + 10).append(jsToEvaluateElement).append(".innerHTML");
        if (isElementPresent(evaluateJsElement.toString())) {
            return (String) view.evaluate(new StringBuilder().append("return ").append(evaluateJsElement).toString());
        } else {
            return null;
        }
    }

    /**
     * Uses escapeJs2 for the markup, as the other innerHTML setters and the page fragment loader
     * do, whereas ids and attributes go through escapeJs.
     */
    public void setInnerHTML(String text) {
        view.execute(new StringBuilder((jsToEvaluateElement.length() + text.length() + 18)).append(jsToEvaluateElement).append(".innerHTML = \"").append(JsUtils.escapeJs2(text)).append("\";").toString());
    }

    /**
     * Static replacement of markup by id.
     */
    public static void setInnerHTML(String id, String text, View view) {
        view.execute(new StringBuilder(id.length() + text.length() + 48).append("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\").innerHTML = \"").append(JsUtils.escapeJs2(text)).append("\";").toString());
    }

    /**
     * Reads and writes innerHTML in one statement, which is why the expression text appears twice
     * in the script.
     */
    public void appendInnerHTML(String text) {
        view.execute(new StringBuilder(jsToEvaluateElement.length() + jsToEvaluateElement.length() + text.length() + 27).append(jsToEvaluateElement).append(".innerHTML=").append(jsToEvaluateElement).append(".innerHTML + \"").append(JsUtils.escapeJs2(text)).append("\";").toString());
    }

    /**
     * function is inserted raw as a JavaScript expression, such as a function name or an inline
     * function, so it is not quoted or escaped.
     */
    public void addJavascriptEventListener(String event, String function) {
        view.execute(new StringBuilder(jsToEvaluateElement.length() + event.length() + function.length() + 23).append(jsToEvaluateElement).append(".addEventListener(\"").append(JsUtils.escapeJs(event)).append("\",").append(function).append(");").toString());
    }

    /**
     * Static version for an element id; the listener lives in the page, not in Java.
     */
    public static void addJavascriptEventListener(String elementId, View view, String event, String function) {
        view.execute(new StringBuilder(elementId.length() + event.length() + function.length() + 50).append("document.getElementById(\"").append(JsUtils.escapeJs(elementId)).append("\").addEventListener(\"").append(JsUtils.escapeJs(event)).append("\",").append(function).append(");").toString());
    }

    /**
     * Java-side listeners are registered with the view by the id field, not by the expression, so
     * the id must be known; replaceAll is passed through to the view.
     */
    public void addJavaEventListener(DOMEvent event, Listener<Event> listener, boolean replaceAll) {
        view.setEventListenerById(id, event, listener, replaceAll);
    }

    /**
     * Static Java listener registration for an id.
     */
    public static void addJavaEventListener(View view, String id, DOMEvent event, Listener<Event> listener, boolean replaceAll) {
        view.setEventListenerById(id, event, listener, replaceAll);
    }

    /**
     * Removes a Java listener registered under this element's id field.
     */
    public void removeJavaEventListener(DOMEvent event, Listener<Event> listener) {
        view.removeEventListenerById(id, event, listener);
    }

    public static void removeJavaEventListener(View view, String id, DOMEvent event, Listener<Event> listener) {
        view.removeEventListenerById(id, event, listener);
    }

    /**
     * Calls a no-argument method named by event on the node, e.g. "click" runs element.click().
     */
    public void simulateAction(String event) {
        view.execute((new StringBuilder(jsToEvaluateElement.length() + event.length() + 5).append(jsToEvaluateElement).append(".").append(JsUtils.escapeJs(event)).append("();")).toString());
    }

    /**
     * Loads a controller's page into this element: body markup first, then new styles into the
     * head, then each script, then JS method registration, and viewOnLoad last so it runs after
     * the markup, styles and scripts are in the page.
     */
    public void setInnerPageFragment(BaseController controller) {
        try {
            Document html = ResUtils.composeHtml(controller, true, new ArrayList<String>());
            // The controller is bound to this view before any of its scripts run.
            controller.setView(view);
            if (this.view instanceof JettyView) {
                // For a JettyView the controller is also put in the shared static map under its
                // id.
                JettyView.controllerMap.put(controller.getId(), controller);
            }
            org.jsoup.select.Elements style = html.getElementsByTag("style");
            org.jsoup.select.Elements scripts = html.getElementsByTag("script");
            final org.jsoup.nodes.Element body = html.body();
            final String bodyHtml = JsUtils.escapeJs2(body.html());
            // Replaces this element's children with the fragment's body markup; head content of
            // the fragment is not copied here.
            view.execute(new StringBuilder(jsToEvaluateElement.length() + bodyHtml.length() + 16).append(jsToEvaluateElement).append(".innerHTML= \"").append(bodyHtml).append("\"").toString());

            final StringBuilder sb = new StringBuilder();
            final List<String> mainStyles = view.getDocumentStyles();
            for (org.jsoup.nodes.Element st : style) {
                // Styles are skipped by their id attribute when already in the list from
                // view.getDocumentStyles, and each new id is added to that list, so loading the
                // same fragment twice appends its styles once.
                if (!mainStyles.contains(st.attr("id"))) {
                    sb.append(JsUtils.escapeJs2(st.outerHtml()));
                    mainStyles.add(st.attr("id"));
                }
            }
            // The collected styles are appended to the head in one statement, which runs even when
            // nothing was collected.
            view.execute(new StringBuilder(sb.length() + 94).append("var head = document.getElementsByTagName(\"head\")[0]; head.innerHTML = head.innerHTML + \"").append(sb).append("\";").toString());
            // Each script becomes its own script element with id script_<controllerId>_<index>;
            // errors are caught in the page and passed to a page function named error.
            for (int i = 0; i < scripts.size(); i++) {
                final String scr = JsUtils.escapeJs2(scripts.get(i).html());
                view.execute(new StringBuilder(controller.getId().length() + scr.length() + 205).append("try{var sc = document.createElement(\"script\"); sc.id = \"script_").append(controller.getId()).append("_").append(i).append("\"; var t = document.createTextNode(\"").append(scr).append("\");sc.appendChild(t);document.head.appendChild(sc);}catch(exception){error(exception.stack);}").toString());
            }
            // Exposes the controller's named JS methods to the page through the view.
            for (String name : controller.getJsMethodNames()) {
                view.registerJsMethod(name, controller);
            }
            controller.viewOnLoad();

        } catch (IOException e) {
            // An IOException from composing the page is logged and the remaining steps are
            // skipped.
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Creates the script with this element's createElement, so the handle must be document-like,
     * and always attaches it to the first body element.
     */
    public void addScriptChild(String script) {
        view.execute(new StringBuilder(jsToEvaluateElement.length() + script.length() + 108).append("var script=").append(jsToEvaluateElement).append(".createElement(\"script\");\nscript.innerHTML=\"").append(JsUtils.escapeJs2(script)).append("\";document.getElementsByTagName(\"body\")[0].appendChild(script);").toString());
    }

    /**
     * Calls a page-level addClass function with the id field and class name; both are inserted as
     * quoted strings.
     */
    public void addClass(String className) {
        view.execute(new StringBuilder(id.length() + className.length() + 17).append("addClass(\"").append(id).append("\", \"").append(className).append("\");").toString());
    }

    /**
     * Static addClass by id through the same page function.
     */
    public static void addClass(String id, String className, View view) {
        view.execute(new StringBuilder(id.length() + className.length() + 17).append("addClass(\"").append(id).append("\", \"").append(className).append("\");").toString());
    }

    /**
     * Delegates to a page-level toggleClass function by id.
     */
    public void toggleClass(String className) {
        view.execute(new StringBuilder(id.length() + className.length() + 24).append("toggleClass(\"").append(id).append("\", \"").append(className).append("\");").toString());
    }

    /**
     * Static toggleClass by id.
     */
    public static void toggleClass(String id, String className, View view) {
        view.execute(new StringBuilder(id.length() + className.length() + 24).append("toggleClass(\"").append(id).append("\", \"").append(className).append("\");").toString());
    }

    /**
     * Delegates to a page-level removeClass function by id.
     */
    public void removeClass(String className) {
        view.execute(new StringBuilder(id.length() + className.length() + 24).append("removeClass(\"").append(id).append("\", \"").append(className).append("\");").toString());
    }

    /**
     * Static removeClass by id.
     */
    public static void removeClass(String id, String className, View view) {
        view.execute(new StringBuilder(id.length() + className.length() + 24).append("removeClass(\"").append(id).append("\", \"").append(className).append("\");").toString());
    }

    /**
     * Asks a page-level hasClass function; a failed evaluation returns false.
     */
    public boolean hasClass(String className) {
        Boolean ret = Boolean.FALSE;
        try {
            ret = (Boolean) view.evaluate(new StringBuilder(id.length() + className.length() + 28).append("return hasClass(\"").append(id).append("\", \"").append(className).append("\");").toString());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return ret;
    }

    /**
     * Removes the node through a page-level remove function keyed by the id field.
     */
    public void remove() {
        view.execute(new StringBuilder(id.length() + 13).append("remove(\"").append(id).append("\");").toString());
    }

    /**
     * Static removal by id; this form escapes the id before quoting it.
     */
    public static void remove(String elementId, View view) {
        view.execute(new StringBuilder(elementId.length() + 13).append("remove(\"").append(JsUtils.escapeJs(elementId)).append("\");").toString());
    }

    /**
     * Returns the cached id, fetching the node's id property once when the field is null or empty;
     * a null or failed read leaves the field unchanged.
     */
    public String getId() {
        if (id == null || id.isEmpty()) {
            Object ret = null;
            try {
                ret = view.evaluate(new StringBuilder(jsToEvaluateElement.length() + 11).append("return ").append(jsToEvaluateElement).append(".id;").toString());
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }
            if (ret != null) {
                // Caching means later page-side id changes are not seen unless setId is used.
                id = (String) ret;
            }
        }
        return id;
    }

    /**
     * Returns the selected text using window.getSelection, falling back to document.selection when
     * only that exists; a null or failed result yields null.
     */
    public static String getSelectedText(View view) {
        Object ret = null;
        try {
            ret = view.evaluate("var text=\"\";\n"
                + "if(window.getSelection){\n"
                + "text = window.getSelection().toString();\n"
                + "}else if(document.selection && document.selection.type!=\"Control\"){\n"
                + "text = document.selection.createRange().text;\n"
                + "}\n"
                + "return text;\n");
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        if (ret != null) {
            return (String) ret;
        } else {
            return null;
        }
    }

    /**
     * Expects a page-level getBoundingClientRect function returning four numbers joined by ";".
     * For "10;110;60;20" the Region arguments are 20, 10, 110-20=90 and 60-10=50, each truncated
     * to int.
     */
    public Region getBoundingClientRect() {
        String ret = null;
        try {
            ret = (String) view.evaluate(new StringBuilder(id.length() + 35).append("return getBoundingClientRect(\"").append(id).append("\");").toString());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        if (ret != null) {
            final String[] positions = ret.split(";");
            return new Region((int) Float.parseFloat(positions[3]), (int) Float.parseFloat(positions[0]),
                (int) (Float.parseFloat(positions[1]) - Float.parseFloat(positions[3])),
                (int) (Float.parseFloat(positions[2]) - Float.parseFloat(positions[0])));
        } else {
            return null;
        }
    }

    /**
     * Asks a page-level isContained function whether this id sits inside containerId; false on
     * failure.
     */
    public boolean isContained(String containerId) {
        Boolean ret = Boolean.FALSE;
        try {
            ret = (Boolean) view.evaluate(new StringBuilder(id.length() + containerId.length() + 31).append("return isContained(\"").append(id).append("\", \"").append(containerId).append("\");").toString());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return ret;
    }

    /**
     * Moves this element through a page-level insertAfter function, passing both ids as strings.
     */
    public void insertAfter(String elementId) {
        view.execute(new StringBuilder(id.length() + elementId.length() + 24).append("insertAfter(\"").append(id).append("\", \"").append(elementId).append("\");").toString());
    }

    /**
     * Same as insertAfter but through the page's insertBefore function.
     */
    public void insertBefore(String elementId) {
        view.execute(new StringBuilder(id.length() + elementId.length() + 25).append("insertBefore(\"").append(id).append("\", \"").append(elementId).append("\");").toString());
    }

    /**
     * Reads scroll offset through a page-level getScrollTop function; the double is truncated, so
     * 12.7 becomes 12, and a failure leaves 0.
     */
    public int getScrollTop() {
        double ret = 0;
        try {
            ret = (Double) view.evaluate("return getScrollTop(\"" + this.id + "\");");
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return (int) ret;
    }

    /**
     * The child's id is inserted without quotes, so it is resolved as a script variable, such as
     * one declared by createElementWithID, rather than looked up with getElementById.
     */
    @Override
    public void appendChild(DOMElement child) {
        view.execute(new StringBuilder(jsToEvaluateElement.length() + child.getId().length() + 15).append(jsToEvaluateElement).append(".appendChild(").append(child.getId()).append(");").toString());
    }

    /**
     * Static appendChild; childId is likewise used as a script variable name, while parentId is
     * quoted for the lookup.
     */
    public static void appendChild(String parentId, String childId, View view) {
        view.execute(new StringBuilder(parentId.length() + childId.length() + 43).append("document.getElementById(\"").append(parentId).append("\").appendChild(").append(childId).append(");").toString());
    }

    /**
     * Resolves the child's id (possibly from the page) and removes it through the string overload.
     */
    public void removeChild(DOMElement child) {
        removeChild(child.getId());
    }

    /**
     * childId is inserted as a bare variable name, as in appendChild.
     */
    public void removeChild(String childId) {
        this.view.execute((new StringBuilder(jsToEvaluateElement.length() + childId.length() + 15).append(jsToEvaluateElement).append(".removeChild(").append(childId).append(");")).toString());
    }

    /**
     * Static removeChild by parent id, with childId again used as a variable name.
     */
    public static void removeChild(String parentId, String childId, View view) {
        view.execute(new StringBuilder(parentId.length() + childId.length() + 44).append("document.getElementById(\"").append(parentId).append("\").removeChild(").append(childId).append(");").toString());
    }

    /**
     * Gives keyboard focus to the node.
     */
    public void focus() {
        view.execute((new StringBuilder(jsToEvaluateElement.length() + 10).append(jsToEvaluateElement).append(".focus();")).toString());
    }

    /**
     * Static focus by id.
     */
    public static void focus(String id, View view) {
        view.execute((new StringBuilder(id.length() + 38).append("document.getElementById(\"").append(id).append("\").focus();")).toString());
    }

    /**
     * Removes keyboard focus from the node.
     */
    public void blur() {
        view.execute((new StringBuilder(jsToEvaluateElement.length() + 7).append(jsToEvaluateElement).append(".blur()")).toString());
    }

    /**
     * Static blur by id.
     */
    public static void blur(String id, View view) {
        view.execute((new StringBuilder(id.length() + 35).append("document.getElementById(\"").append(id).append("\").blur();")).toString());
    }

    /**
     * Presence check for a document-level id; a failed evaluation returns false.
     */
    protected static boolean exist(String id, View view) {
        final StringBuilder evaluateJsElement = new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")");
        Boolean ret = Boolean.FALSE;
        try {
            ret = (Boolean) view.evaluate(new StringBuilder().append("return (").append(evaluateJsElement).append("!=null&&").append(evaluateJsElement).append("!=undefined)").toString());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return ret;
    }

    /**
     * Registers a click listener with replaceAll true, so it replaces earlier Java listeners for
     * that event; the other on* helpers below do the same for their events.
     */
    public void onClick(Listener<Event> listener) {
        addJavaEventListener(DOMEvent.CLICK, listener, true);
    }

    public void onDoubleClick(Listener<Event> listener) {
        addJavaEventListener(DOMEvent.DBLCLICK, listener, true);
    }

    public void onChange(Listener<Event> listener) {
        addJavaEventListener(DOMEvent.CHANGE, listener, true);
    }

    public void onMouseUp(Listener<Event> listener) {
        addJavaEventListener(DOMEvent.MOUSEUP, listener, true);
    }

    public void onKeyUp(Listener<Event> listener) {
        addJavaEventListener(DOMEvent.KEYUP, listener, true);
    }

    public void onKeyPress(Listener<Event> listener) {
        addJavaEventListener(DOMEvent.KEYPRESS, listener, true);
    }

    /**
     * Shared presence check used by most getters. For the query
     * document.getElementById("a").offsetWidth it runs return (q!=null&&q!=undefined); an
     * exception or a null result gives false.
     */
    public static boolean isElementPresent(String jsElementQuery, View view) {
        Boolean ret = Boolean.FALSE;
        try {
            ret = (Boolean) view.evaluate(new StringBuilder(jsElementQuery.length() * 2 + 28).append("return (").append(jsElementQuery).append("!=null&&").append(jsElementQuery).append("!=undefined)").toString());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        if (ret != null) {
            return (boolean) ret;
        } else {
            return false;
        }

    }

    /**
     * Instance shortcut that runs the presence check against this element's view.
     */
    protected boolean isElementPresent(String jsElementQuery) {
        return isElementPresent(jsElementQuery, view);
    }
}
