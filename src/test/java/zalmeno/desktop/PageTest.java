/*
 * Checks that a window on main.html shows the page with everything it pulls in, and both
 * directions of calls between page and Java. The first test reads the page's inlined script,
 * styles, data-URL image, jQuery, library functions and the generated controller_<id>_<method>
 * functions. The others call Java from the page and run script from Java, including buffered
 * execution.
 */
package zalmeno.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Window with a page, page calls Java, Java runs script in the page.
 */
public class PageTest {

    private static TestController controller;
    private static View view;

    @BeforeClass
    public static void openWindow() throws Exception {
        controller = new TestController("/pages/main.html");
        view = TestController.open(controller);
    }

    @Test
    public void windowShowsTheComposedPage() {
        assertEquals(true, view.evaluate("return inlined;"));
        assertEquals("&amp;", view.evaluate("return entityText;"));
        assertEquals("rgb(1, 2, 3)", view.evaluate("return getComputedStyle(document.getElementById('box')).color;"));
        assertTrue(((String) view.evaluate("return document.getElementById('pic').src;")).startsWith("data:image/png;base64"));
        assertEquals("3.3.1", view.evaluate("return jQuery.fn.jquery;"));
        assertEquals("function", view.evaluate("return typeof addClass;"));
        assertEquals("absolute", view.evaluate("var m=document.createElement('div');m.className='timedMessage';document.body.appendChild(m);"
                + "return getComputedStyle(m).position;"));
        assertEquals("function", view.evaluate("return typeof controller_" + controller.getId() + "_echo;"));
        // A cancelable contextmenu event on the body ends with defaultPrevented set, so the page
        // cancels the browser's own menu.
        assertEquals(true, view.evaluate("var e=new MouseEvent('contextmenu',{cancelable:true,bubbles:true});"
                + "document.body.dispatchEvent(e);return e.defaultPrevented;"));
    }

    @Test
    public void pageCallsJava() {
        assertEquals("echo hi", view.evaluate("return callEcho('hi');"));
        // Called without its argument, the generated function gives null in the page instead of a
        // string.
        assertNull(view.evaluate("return controller_" + controller.getId() + "_echo();"));
    }

    @Test
    public void javaRunsScriptInThePage() {
        view.execute("document.getElementById('box').textContent='changed';");
        assertEquals("changed", view.evaluate("return document.getElementById('box').textContent;"));

        view.execute("window.calls=[];");
        // While buffering, execute calls are held, so none has run yet and evaluate still reads an
        // empty array.
        view.startBuffering();
        view.execute("calls.push(1)");
        view.execute("calls.push(2)");
        assertEquals(0.0, view.evaluate("return calls.length;"));
        view.stopBuffering();
        // stopBuffering runs the held calls in their original order, and later execute calls run
        // at once.
        assertEquals("1,2", view.evaluate("return calls.join();"));
        view.execute("calls.push(3)");
        assertEquals("1,2,3", view.evaluate("return calls.join();"));
    }
}
