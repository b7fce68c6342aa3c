/*
 * Checks that real mouse and keyboard input, made with java.awt.Robot, reaches Java listeners on
 * page elements, and that other controllers can add to the page. The window is opened once on
 * events.html and shared by every test, so listeners added in one test stay in place. Each click
 * lands at the middle of the window, so whatever the page puts there receives it. Events arrive
 * asynchronously, so results are polled with TestController.waitFor.
 */
package zalmeno.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import zalmeno.desktop.annotation.JSFunction;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.Spinner;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Page events reach Java, page fragment of another controller, InternalController.
 */
public class EventTest {

    /**
     * Kept because the fragment and the internal controller attach to it and their script
     * functions are named after its id.
     */
    private static TestController controller;
    private static View view;

    @BeforeClass
    public static void openWindow() throws Exception {
        controller = new TestController("/pages/events.html");
        view = TestController.open(controller);
    }

    /**
     * A left click of the real mouse in the middle of the window.
     */
    private static void click(Robot robot) {
        // (320, 240) is the middle of the 640x480 area that TestController.open uses, taken
        // relative to the window's position on screen.
        robot.mouseMove(view.getLocation().x + 320, view.getLocation().y + 240);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    @Test
    public void realEventsReachTheListeners() throws Exception {
        // A page-side listener records the coordinates the browser sees, so they can be compared
        // with the fields of the Java event.
        view.execute("document.getElementById('pad').addEventListener('click', function(e){"
                + "window.seen = e.clientX + ',' + e.clientY + ',' + e.screenX + ',' + e.screenY;});");
        List<Event> clicks = new CopyOnWriteArrayList<>();
        DOMElement pad = view.getDocument().getElementById("pad");
        // Kept in a variable because removing a listener needs the same instance that was added.
        Listener<Event> listener = clicks::add;
        pad.onClick(listener);
        List<Event> others = new CopyOnWriteArrayList<>();
        pad.addJavaEventListener(DOMEvent.CLICK, others::add, false);
        Robot robot = new Robot();
        click(robot);
        assertTrue(TestController.waitFor(() -> clicks.size() == 1 && others.size() == 1));
        Event click = clicks.get(0);
        assertEquals("click", click.getType());
        assertEquals("pad", click.getCallerId());
        assertEquals(view.evaluate("return window.seen;"),
                click.getClientX() + "," + click.getClientY() + "," + click.getScreenX() + "," + click.getScreenY());

        pad.removeJavaEventListener(DOMEvent.CLICK, listener);
        click(robot);
        // After removal only the second listener still counts clicks: others reaches 2 while
        // clicks stays at 1.
        assertTrue(TestController.waitFor(() -> others.size() == 2));
        assertEquals(1, clicks.size());

        List<Event> once = new CopyOnWriteArrayList<>();
        // An anonymous class is used so that this names the listener itself; inside a lambda, this
        // would be the test object.
        pad.onClick(new Listener<Event>() {
            @Override
            public void notify(Event event) {
                once.add(event);
                pad.removeJavaEventListener(DOMEvent.CLICK, this);
            }
        });
        pad.addJavaEventListener(DOMEvent.CLICK, others::add, false);
        click(robot);
        assertTrue(TestController.waitFor(() -> others.size() == 3));
        click(robot);
        assertTrue(TestController.waitFor(() -> others.size() == 4));
        // The listener removed itself during its first call, so the second click does not reach
        // it.
        assertEquals(1, once.size());

        List<Event> keys = new CopyOnWriteArrayList<>();
        DOMElement key = view.getDocument().getElementById("key");
        key.onKeyUp(keys::add);
        key.focus();
        robot.keyPress(KeyEvent.VK_A);
        robot.keyRelease(KeyEvent.VK_A);
        assertTrue(TestController.waitFor(() -> keys.size() == 1));
        assertEquals("keyup", keys.get(0).getType());
        // The key code of A, 65, comes back as a string.
        assertEquals("65", keys.get(0).getKeyCode());
    }

    @Test
    public void quickClickStopsTheSpinner() throws Exception {
        Spinner spinner = new Spinner("sp", "slot", view, "[0-9]*");
        // Stretches the spinner's up button over the whole window, above everything else, so the
        // click lands on it.
        view.execute("document.getElementById('spinnerUpButton').style.cssText='position:fixed;left:0;top:0;width:100%;height:100%;z-index:5';");
        AtomicInteger ups = new AtomicInteger();
        spinner.onUpEvent(event -> ups.incrementAndGet());
        Robot robot = new Robot();
        // Clicks up to three times, one second apart, until an up event has arrived.
        for (int i = 0; i < 3 && ups.get() == 0; i++) {
            click(robot);
            Thread.sleep(1000);
        }
        int calls = ups.get();
        Thread.sleep(1000);
        assertTrue(calls > 0);
        // One more second with no further up events shows that a single quick click does not leave
        // the spinner stepping.
        assertEquals(calls, ups.get());
        // Removes the spinner so its elements do not stay in "slot", which the fragment test
        // fills.
        spinner.remove();
    }

    @Test
    public void fragmentOfAnotherController() throws Exception {
        // The fragment's controller is given the window's controller as its parent.
        TestController fragment = new TestController("/pages/fragment.html", controller);
        view.getDocument().getElementById("slot").setInnerPageFragment(fragment);
        // The latch is already at zero here, so the fragment's documentOnLoad has run by the time
        // setInnerPageFragment returns.
        assertEquals(0, fragment.loaded.getCount());
        assertEquals("from the fragment", view.getDocument().getElementById("fragmentText").getTextContent());
        // The fragment brings its own style, its own script functions and its own JSFunction
        // calls, named after the fragment controller's id.
        assertEquals("rgb(4, 5, 6)", view.evaluate("return getComputedStyle(document.getElementById('fragmentText')).color;"));
        assertEquals("echo f", view.evaluate("return fragmentEcho('f');"));
        assertEquals("echo g", view.evaluate("return controller_" + fragment.getId() + "_echo('g');"));
    }

    /**
     * Constructed with the main controller; its JSFunction methods are then named after that
     * controller's id, as the test below shows.
     */
    public static class MoreCalls extends InternalController {
        public MoreCalls(BaseController main, View view) {
            super(main, view);
        }

        @JSFunction
        public String twice(String text) {
            return text + text;
        }
    }

    @Test
    public void internalControllerAddsCalls() {
        new MoreCalls(controller, view);
        assertEquals("abab", view.evaluate("return controller_" + controller.getId() + "_twice('ab');"));
    }
}
