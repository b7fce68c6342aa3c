/*
 * Checks the Java wrappers for page elements against what the page's own script reports, in one
 * window opened on main.html before any test runs. Every test changes the page through a wrapper
 * call and then reads the result back, either through a wrapper getter or through raw script
 * passed to view.evaluate, so both directions are covered. All tests share the same page, so
 * elements one test adds stay there for the others, and each test uses ids of its own. Form
 * controls, tables, trees, messages and the context menu are all built under the page's "forms"
 * element.
 */
package zalmeno.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import zalmeno.desktop.dom.Button;
import zalmeno.desktop.dom.ContextMenu;
import zalmeno.desktop.dom.HTMLBlock;
import zalmeno.desktop.dom.Message;
import zalmeno.desktop.dom.Table;
import zalmeno.desktop.dom.TableBody;
import zalmeno.desktop.dom.TableBodyCell;
import zalmeno.desktop.dom.TableHead;
import zalmeno.desktop.dom.TableHeadCell;
import zalmeno.desktop.dom.TableRow;
import zalmeno.desktop.dom.TimedMessage;
import zalmeno.desktop.dom.Tree;
import zalmeno.desktop.dom.TreeNode;
import zalmeno.desktop.dom.Canvas;
import zalmeno.desktop.dom.Checkbox;
import zalmeno.desktop.dom.ComboBox;
import zalmeno.desktop.dom.DOMDocument;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DOMElementList;
import zalmeno.desktop.dom.DivContainer;
import zalmeno.desktop.dom.H2;
import zalmeno.desktop.dom.Image;
import zalmeno.desktop.dom.Label;
import zalmeno.desktop.dom.Link;
import zalmeno.desktop.dom.Option;
import zalmeno.desktop.dom.Paragraph;
import zalmeno.desktop.dom.PasswordInput;
import zalmeno.desktop.dom.RadioButton;
import zalmeno.desktop.dom.Script;
import zalmeno.desktop.dom.SpanContainer;
import zalmeno.desktop.dom.Spinner;
import zalmeno.desktop.dom.TextArea;
import zalmeno.desktop.dom.TextInput;
import zalmeno.desktop.dom.Video;

import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reading and changing the page from Java, form controls, tables and trees, messages and the
 * context menu.
 */
public class DomTest {

    /**
     * Shared by every test and set once by openWindow, so changes made by one test are visible to
     * the next.
     */
    private static View view;
    private static DOMDocument doc;

    @BeforeClass
    public static void openWindow() throws Exception {
        // TestController.open returns only after documentOnLoad has run, so doc is taken from a
        // fully loaded page.
        view = TestController.open(new TestController("/pages/main.html"));
        doc = view.getDocument();
    }

    /**
     * The id is placed inside a single-quoted script string, so it must not contain a quote;
     * tagName comes back upper case for HTML elements, as in "A" or "CANVAS".
     */
    private static String tag(String id) {
        return (String) view.evaluate("return document.getElementById('" + id + "').tagName;");
    }

    @Test
    public void elementTextAttributesAndStyles() {
        // An unknown id gives null, not a wrapper for a missing element.
        assertNull(doc.getElementById("missing"));
        DOMElement box = doc.getElementById("box");
        // The value holds both quote kinds, a backslash, a newline, U+2028 and a closing script
        // tag, each of which ends or breaks a script string literal unless escaped, so the round
        // trips below check that every one of them passes through unchanged.
        String tricky = "a\"b'c\\d\ne\u2028</script>";
        box.setAttribute("data-x", tricky);
        assertEquals(tricky, box.getAttribute("data-x"));
        box.setTextContent(tricky);
        assertEquals(tricky, box.getTextContent());
        box.setInnerHTML("<b>bold</b>\n<i>\"q\\</i>");
        // The markup is written in the form innerHTML serializes it back to, so the string read
        // back must match exactly.
        assertEquals("<b>bold</b>\n<i>\"q\\</i>", box.getInnerHTML());
        box.appendInnerHTML("<u>u</u>");
        // The appended markup follows the existing content, and textContent drops the tags:
        // "bold", newline, "\"q\\", then "u".
        assertEquals("bold\n\"q\\u", box.getTextContent());
        box.removeAttribute("data-x");
        assertNull(box.getAttribute("data-x"));

        box.setStyle("backgroundColor", "red");
        assertEquals("red", box.getStyle("backgroundColor"));
        // A property never set inline reads as null, not as an empty string.
        assertNull(box.getStyle("borderColor"));
        box.addClass("b");
        assertTrue(box.hasClass("b"));
        box.toggleClass("b");
        assertFalse(box.hasClass("b"));
        box.removeClass("a");
        assertFalse(box.hasClass("a"));

        box.setVisible(false);
        // setVisible(false) takes the box out of the layout, so its offset height drops to 0.
        assertFalse(box.isDisplayed());
        assertEquals(0.0, box.getOffsetHeight(), 0);
        box.setVisible(true);
        // The static form takes an id and the view and needs no wrapper object.
        assertTrue(DOMElement.isDisplayed("box", view));
        box.hide();
        // hide and show work through the visibility style, which is separate from the setVisible
        // switch above.
        assertEquals("hidden", box.getStyle("visibility"));
        box.show();
        assertEquals("visible", box.getStyle("visibility"));
    }

    @Test
    public void createAppendRemoveAndInsert() {
        // Creates a p with id p1 and appends it under "list"; the parent is then confirmed through
        // script.
        DOMElement p = doc.createElementWithIDAppendAndReturnIt("p", "p1", "list");
        assertEquals("p1", p.getId());
        assertEquals("list", view.evaluate("return document.getElementById('p1').parentNode.id;"));
        DOMElement.createElementWithID("span", "s3", view);
        // The wrapper is built from the id alone, and appendChild places s3 last under "list",
        // after the page's own s1 and s2 and the new p1.
        doc.getElementById("list").appendChild(new DOMElement("s3", view, "s3"));
        assertEquals("s1,s2,p1,s3", view.evaluate("return Array.prototype.map.call(document.getElementById('list').children, function(c){return c.id;}).join();"));
        p.remove();
        assertNull(doc.getElementById("p1"));
        // The receiver is the element that moves and the argument is the reference: from s1,s2,s3,
        // moving s1 after s3 gives s2,s3,s1, and then moving s3 before s2 gives s3,s2,s1.
        doc.getElementById("s1").insertAfter("s3");
        doc.getElementById("s3").insertBefore("s2");
        assertEquals("s3,s2,s1", view.evaluate("return Array.prototype.map.call(document.getElementById('list').children, function(c){return c.id;}).join();"));
        // isContained is true when the receiver lies inside the element with the given id, so it
        // does not hold the other way round.
        assertTrue(doc.getElementById("s1").isContained("list"));
        assertFalse(doc.getElementById("list").isContained("s1"));
        DOMElement.remove("s3", view);
        assertNull(doc.getElementById("s3"));
    }

    @Test
    public void listsGeometrySelectionAndFocus() {
        DOMElementList items = doc.getElementsByClassName("item");
        assertEquals(2, items.getSize());
        assertEquals("two", items.get(1).getTextContent());
        // get past the last index returns null: with two items, index 2 is out of range.
        assertNull(items.get(2));
        assertEquals(1, doc.getElementsByName("fieldName").getSize());
        assertEquals(1, doc.getElementsByTagName("input").getSize());
        assertEquals(0, doc.getElementsByClassName("none").getSize());

        DOMElement box = doc.getElementById("box");
        Region rect = box.getBoundingClientRect();
        // The X and width are compared as whole numbers, so the height, which getOffsetHeight
        // gives as a double, may differ by up to 1.
        assertEquals(((Double) view.evaluate("return document.getElementById('box').getBoundingClientRect().left;")).intValue(), rect.getX());
        assertEquals(((Double) view.evaluate("return document.getElementById('box').offsetWidth;")).intValue(), rect.getWidth());
        assertEquals(box.getOffsetHeight(), rect.getHeight(), 1);

        // The value is set by script and read back through the wrapper, which needs "scroller" to
        // be able to scroll at least 30 px.
        view.execute("document.getElementById('scroller').scrollTop = 30;");
        assertEquals(30, doc.getElementById("scroller").getScrollTop());

        // A Range over the contents of s2 becomes the only selection, so the selected text is
        // exactly s2's text.
        view.execute("var r=document.createRange();r.selectNodeContents(document.getElementById('s2'));"
                + "window.getSelection().removeAllRanges();window.getSelection().addRange(r);");
        assertEquals("two", DOMElement.getSelectedText(view));

        doc.getElementById("field").focus();
        assertEquals("field", view.evaluate("return document.activeElement.id;"));
    }

    @Test
    public void formControls() {
        // The (id, parent id, view) constructors create the control and append it under that
        // parent.
        TextInput text = new TextInput("t1", "forms", view);
        text.setText("x\"y");
        assertEquals("x\"y", text.getText());
        text.setPlaceholderText("type");
        assertEquals("type", text.getAttribute("placeholder"));
        // The static lookup wraps the element that already exists and reads the same value.
        assertEquals("x\"y", TextInput.getElementById("t1", view).getText());

        PasswordInput password = new PasswordInput("pw", "forms", view);
        password.setText("secret");
        assertEquals("secret", password.getText());
        assertEquals("password", password.getAttribute("type"));

        TextArea area = new TextArea("ta", "forms", view, 20, 3);
        // println appends the text followed by a newline.
        area.println("line");
        assertEquals("line\n", area.getTextContent());
        assertEquals("20", area.getAttribute("cols"));

        Checkbox box = new Checkbox("cb", "forms", view);
        // The checked state follows the method called, whichever boolean is passed.
        box.check(false);
        assertTrue(box.isChecked());
        box.uncheck(true);
        assertFalse(box.isChecked());

        DOMElement forms = doc.getElementById("forms");
        // These constructors take no parent; the loop below attaches them, and their defaults are
        // read afterwards: the input types, and 10 columns and 10 rows for the text area.
        Checkbox created = new Checkbox("cb3", view, true);
        PasswordInput hidden = new PasswordInput("pw3", view, true);
        TextArea sized = new TextArea("ta3", view, true);
        TextInput typed = new TextInput("t3", view, true);
        for (DOMElement control : new DOMElement[] {created, hidden, sized, typed}) {
            forms.appendChild(control);
        }
        assertEquals("checkbox", created.getAttribute("type"));
        assertEquals("password", hidden.getAttribute("type"));
        assertEquals("10", sized.getAttribute("cols"));
        assertEquals("10", sized.getAttribute("rows"));
        assertEquals("text", typed.getAttribute("type"));

        RadioButton r1 = new RadioButton("r1", "forms", view, "group");
        RadioButton r2 = new RadioButton("r2", "forms", view, "group");
        r1.check(false);
        // r1 and r2 share the name "group", so checking r2 unchecks r1, as radio groups do in the
        // browser.
        r2.check(true);
        assertTrue(r2.isChecked());
        assertFalse(r1.isChecked());

        ComboBox combo = new ComboBox("cmb", "forms", view);
        // Option takes the id of its combo box and a value; the second one also gets a label
        // supplier.
        Option one = new Option("o1", "cmb", view, "v1");
        Option two = new Option("o2", "cmb", view, "v2", () -> "Two");
        combo.addOption(one);
        combo.addOption(two);
        combo.select("v2");
        assertEquals("v2", combo.getValue());
        // assertSame shows that the combo box returns the Option objects it was given, not new
        // wrappers.
        assertSame(two, combo.getSelectedOption());
        combo.setValue("v1");
        assertSame(one, combo.getSelectedOption());
        // Options are removed by value, and the element with id o1 goes with it.
        combo.removeOption("v1");
        assertNull(doc.getElementById("o1"));
        combo.empty();
        // Numbers come back from script as Double, so the empty list reads as 0.0.
        assertEquals(0.0, view.evaluate("return document.getElementById('cmb').options.length;"));

        Spinner spinner = new Spinner("sp", "forms", view, "[0-9]*");
        spinner.setText("12");
        // "ab" does not match the pattern "[0-9]*", so the earlier "12" stays.
        spinner.setText("ab");
        assertEquals("12", spinner.getText());

        Button button = new Button("bt", "forms", view, () -> "<i>Go</i>");
        // The button renders its supplier's markup, so the text is "Go"; the Label below shows its
        // markup as plain text instead.
        assertEquals("Go", button.getTextContent());
        // Disabling sets both the "disabled" class and the disabled attribute.
        button.setDisable(true);
        assertTrue(button.hasClass("disabled"));
        assertEquals("disabled", button.getAttribute("disabled"));
        assertNotNull(Button.retrieveButton("bt", view));

        assertEquals("<b>x</b>", new Label("lb", "forms", view, () -> "<b>x</b>").getTextContent());
        new Link("ln", "forms", view).setAttribute("href", "#top");
        assertEquals("A", tag("ln"));
        new Image("im", "forms", view).setSource("data:image/png;base64,AA==");
        assertEquals("data:image/png;base64,AA==", doc.getElementById("im").getAttribute("src"));
        new Canvas("cv", "forms", view);
        assertEquals("CANVAS", tag("cv"));
        assertEquals("para", new Paragraph("pa", "forms", view, () -> "para").getTextContent());
        assertEquals("head", new H2("h", "forms", view, () -> "head").getTextContent());
        assertEquals("text/javascript", new Script("sc", "forms", view).getAttribute("type"));
        // SpanContainer takes its parent as a wrapper rather than an id, here a div created under
        // "forms" first.
        new SpanContainer("spn", new DivContainer("dv", "forms", view), view);
        assertEquals("dv", view.evaluate("return document.getElementById('spn').parentNode.id;"));

        Video video = new Video("vd", "forms", view);
        // Each source is a child element of the video: one set and one added, then both removed by
        // URL, leaving no children.
        video.setSource("a.mp4", "video/mp4");
        video.addSource("b.webm", "video/webm");
        video.removeSource("a.mp4");
        video.removeSource("b.webm");
        assertEquals(0.0, view.evaluate("return document.getElementById('vd').children.length;"));
    }

    /**
     * Joins the child element ids with commas and gives "" when there are none; it is used to
     * check child order.
     */
    private static String childIds(String id) {
        return (String) view.evaluate("return Array.prototype.map.call(document.getElementById('" + id + "').children, function(c){return c.id;}).join();");
    }

    @Test
    public void tables() {
        Table table = new Table("tb", "forms", view);
        // Head and body are built with the table wrapper and then set on it; the check below shows
        // the head comes before the body.
        TableHead head = new TableHead("thd", table, view);
        table.setHead(head);
        TableRow<TableHeadCell<HTMLBlock>> headRow = new TableRow<>("hr", head, view);
        headRow.addCell(new TableHeadCell<>("hc", headRow, view, () -> "Name"));
        head.addRow(headRow);
        TableBody body = new TableBody("tbd", table, view);
        table.setBody(body);
        for (int i = 0; i < 3; i++) {
            // i changes on every pass and a lambda can only capture an effectively final local, so
            // each cell's value is copied into value first.
            String value = "v" + i;
            TableRow<TableBodyCell<HTMLBlock>> row = new TableRow<>("r" + i, body, view);
            row.addCell(new TableBodyCell<>("c" + i, row, view, () -> value));
            body.addRow(row);
        }
        assertEquals("thd,tbd", childIds("tb"));
        // Cells are addressed as (row, column).
        assertEquals("Name", head.getCell(0, 0).getTextContent());
        // table.getCell counts body rows only, so (1, 0) is r1's "v1"; (3, 0) is past the last of
        // the three rows and gives null.
        assertEquals("v1", table.getCell(1, 0).getTextContent());
        assertNull(table.getCell(3, 0));
        // setData swaps the cell's supplier and redraws it, as the element with id c0 now shows.
        table.getCell(0, 0).setData(() -> "new");
        assertEquals("new", doc.getElementById("c0").getTextContent());
        body.removeRow("r1");
        assertEquals("r0,r2", childIds("tbd"));
        // Removing r1 shifts the later rows up, so index 1 now holds r2's "v2".
        assertEquals("v2", table.getCell(1, 0).getTextContent());
        table.empty();
        // empty clears the body rows.
        assertEquals("", childIds("tbd"));
    }

    @Test
    public void trees() throws Exception {
        Tree tree = new Tree("tr", "forms", view);
        // The root is placed with the tree's id as its parent; each addChild on a node creates the
        // child and returns it.
        TreeNode<HTMLBlock> root = new TreeNode<>("n1", view, "tr", () -> "root");
        tree.addChild(root);
        TreeNode<HTMLBlock> child = root.addChild("n2", view, () -> "child");
        TreeNode<HTMLBlock> grandChild = child.addChild("n3", view, () -> "grand");
        TreeNode<HTMLBlock> second = root.addChild("n4", view, () -> "second");
        // A node's children sit in an element whose id is the node id followed by "_childList",
        // and the leaf n3 has one as well.
        assertEquals("n2,n4", childIds("n1_childList"));
        assertEquals("n3_childList", childIds("n3").split(",")[0]);
        // grandChild is two below the root and has level 2.
        assertEquals(2, grandChild.getLevel());
        // isParentOf holds for any descendant, not only for direct children, and is false for a
        // node in a sibling's subtree.
        assertTrue(root.isParentOf(grandChild));
        assertFalse(child.isParentOf(second));
        // The finder returns 0 for a match and searches only below the node, so from child the
        // sibling "second" is not found.
        assertSame(grandChild, root.findTreeNode(data -> data.getHtml().equals("grand") ? 0 : 1));
        assertNull(child.findTreeNode(data -> data.getHtml().equals("second") ? 0 : 1));
        StringBuilder walked = new StringBuilder();
        // Iteration yields the nodes below root, depth first, each before its own children, and
        // leaves out root itself.
        for (TreeNode<HTMLBlock> node : root) {
            walked.append(node.getId());
        }
        assertEquals("n2n3n4", walked.toString());

        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        boolean[] collapsed = {false};
        root.onCollapse(() -> collapsed[0] = true);
        root.collapse();
        assertFalse(root.isExpanded());
        assertFalse(DOMElement.isDisplayed("n3", view));
        assertFalse(DOMElement.isDisplayed("n4", view));
        // The collapse callback is polled with waitFor rather than checked at once.
        assertTrue(TestController.waitFor(() -> collapsed[0]));
        root.expand();
        assertTrue(DOMElement.isDisplayed("n3", view));
        tree.empty();
        assertEquals("", childIds("tr"));
    }

    @Test
    public void messagesAndContextMenu() throws Exception {
        Message message = new Message("msg", "forms", view, () -> "hello");
        // A new message starts hidden, and setPosition places it at client coordinates (10, 20).
        assertFalse(message.isDisplayed());
        message.setPosition(10, 20);
        message.show();
        Region at = message.getBoundingClientRect();
        assertEquals(10, at.getX());
        assertEquals(20, at.getY());

        // A snapshot of the live threads lets any thread started by the timed message be told
        // apart from older ones.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        TimedMessage timed = new TimedMessage("tm", "forms", view, () -> "bye");
        timed.setDuration(300);
        timed.show();
        assertTrue(timed.isDisplayed());
        // After its set duration the message hides by itself; waitFor polls for up to about 10
        // seconds.
        assertTrue(TestController.waitFor(() -> !timed.isDisplayed()));
        // The message's timer thread ends once the hide has run
        assertTrue(TestController.waitForPoolThreadsToEnd(threads));

        ContextMenu menu = new ContextMenu("cm", "forms", view);
        menu.addFunctionRow("copyRow", view);
        menu.addFunctionRow("pasteRow", view);
        assertEquals("copyRow,pasteRow", childIds("cm"));
        // Each row's text is its id, and rows are looked up by that id; after clear, a lookup
        // gives null.
        assertEquals("pasteRow", menu.getFunctionRow("pasteRow").getTextContent());
        menu.clear();
        assertNull(menu.getFunctionRow("copyRow"));
    }
}
