/*
 * Drives a View through the desktop API and checks the effect on the underlying SWT shell and on
 * real input: title, sizes, location, maximize, minimize, visibility, a modal child window, mouse
 * dragging and edge resizing of an undecorated window, the SWT jar copy in the temp directory, and
 * Ctrl-minus zoom keys. The call helper reaches the shell's inner object reflectively on the
 * display thread. The Robot tests depend on screen coordinates and poll with
 * TestController.waitFor because the window manager answers asynchronously.
 */
package zalmeno.desktop.swt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import zalmeno.desktop.Region;
import zalmeno.desktop.ResUtils;
import zalmeno.desktop.TestController;
import zalmeno.desktop.View;
import zalmeno.desktop.ViewBuilder;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Window control, fixed page zoom.
 */
public class WindowTest {

    /**
     * Casts the view's window to this package's Shell and invokes a no-argument method by name,
     * returning its result through a one-element array.
     */
    private static Object call(View view, String method) throws Exception {
        Object[] result = new Object[1];
        Display.getDefault().syncExec(() -> {
            try {
                result[0] = ((Shell) view.getWindow()).innerObject.callMethod(method);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        return result[0];
    }

    @Test
    public void viewControlsItsShell() throws Exception {
        TestController controller = new TestController("/pages/plain.html");
        View view = TestController.open(controller, new ViewBuilder(controller).setTitle("first").setViewArea(new Region(50, 60, 400, 300)));
        AtomicInteger resized = new AtomicInteger();
        AtomicInteger shown = new AtomicInteger();
        AtomicInteger maximizations = new AtomicInteger();
        view.onResize(resized::incrementAndGet);
        view.onShow(event -> shown.incrementAndGet());
        view.onMaximizationChange(maximizations::incrementAndGet);

        assertEquals("first", view.getTitle());
        view.setTitle("second");
        assertEquals("second", view.getTitle());

        view.setClientAreaDimension(500, 350);
        assertEquals(500, view.getClientAreaWidth());
        assertEquals(350, view.getClientAreaHeight());
        // setClientAreaDimension must have fired the resize listener at least once.
        assertTrue(resized.get() > 0);
        // GTK may drop a size asked for while the window manager still answers the last one
        Thread.sleep(500);
        view.setMinDimension(300, 200);
        // 100 by 100 is below the 300 by 200 minimum, so the width must settle at 300 or more.
        view.setDimension(100, 100);
        assertTrue(TestController.waitFor(() -> view.getShellWidth() >= 300));
        assertEquals(view.getShellWidth(), view.getShellBoundWidth());

        view.setLocation(30, 40);
        assertEquals(30, view.getLocation().x);
        assertEquals(40, view.getLocation().y);
        view.centerOnScreen();
        // The left edge must lie within 20 pixels of 640 minus half the inner width.
        assertEquals(640 - view.getInnerCurrentWidth() / 2, view.getLocation().x, 20);

        // Recorded before maximizing so the restored width can be compared exactly.
        int width = view.getShellWidth();
        view.toggleMaximization();
        assertTrue(view.isMaximized());
        assertTrue(TestController.waitFor(() -> view.getShellWidth() > width));
        view.toggleMaximization();
        assertFalse(view.isMaximized());
        assertTrue(TestController.waitFor(() -> view.getShellWidth() == width));
        // Two toggles give two maximization-change events.
        assertTrue(TestController.waitFor(() -> maximizations.get() == 2));

        view.minimize(true);
        // An exception from the reflective read counts as not yet minimized, so waitFor keeps
        // polling.
        assertTrue(TestController.waitFor(() -> {
            try {
                return (Boolean) call(view, "getMinimized");
            } catch (Exception ex) {
                return false;
            }
        }));
        view.minimize(false);

        view.setVisible(false);
        assertFalse(view.isVisible());
        view.setVisible(true);
        assertTrue(view.isVisible());
        assertTrue(shown.get() > 0);

        view.setActive();
        view.forceActive();
        TestController childController = new TestController("/pages/plain.html");
        byte[] icon = ResUtils.toByteArray(getClass().getResourceAsStream("/pages/dot.png"), true);
        View child = TestController.open(childController, new ViewBuilder(childController).setParent(view)
                .setModalType(View.ModalType.APPLICATION_MODAL).setOnTop(true).setImage(icon).setViewArea(new Region(0, 0, 200, 150)));
        // The child's style bits show that the builder's modal and on-top options reached SWT.
        int style = (Integer) call(child, "getStyle");
        assertTrue((style & SWT.APPLICATION_MODAL) != 0);
        assertTrue((style & SWT.ON_TOP) != 0);
        // The child's native parent must be the very shell object behind the first view.
        assertSame(((Shell) view.getWindow()).innerObject.getObj(), call(child, "getParent"));
        assertNotNull(call(child, "getImage"));

        boolean[] closed = {false};
        child.onClose(event -> closed[0] = true);
        child.close();
        // Checked with no wait, so the close listener has to run within close itself.
        assertTrue(closed[0]);
        assertTrue((Boolean) call(child, "isDisposed"));
        view.close();
    }

    @Test
    public void undecoratedWindowMovesAndResizesByMouse() throws Exception {
        TestController controller = new TestController("/pages/plain.html");
        View view = TestController.open(controller, new ViewBuilder(controller).setDecorated(false)
                .setDragArea(new Region(0, 0, 400, 30)).setViewArea(new Region(100, 100, 400, 300)));
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        // The window sits at (100, 100), so y 110 is 10 pixels into the 30-pixel drag area; the
        // drag moves 50 right and 20 down, hence the expected location (150, 120).
        robot.mouseMove(300, 110);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseMove(320, 115);
        robot.mouseMove(350, 130);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        assertTrue(TestController.waitFor(() -> view.getLocation().x == 150 && view.getLocation().y == 120));

        int width = view.getShellWidth();
        // Presses 2 pixels inside the right border, then moves outward in 2-pixel steps up to 40
        // pixels; growth of more than 20 leaves room for lag.
        robot.mouseMove(150 + width - 2, 300);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int step = 0; step <= 40; step += 2) {
            robot.mouseMove(150 + width + step, 300);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        assertTrue(TestController.waitFor(() -> view.getShellWidth() > width + 20));

        // The edge is recomputed from the new width, and the cursor over it is read, then read
        // again after leaving and returning, and must be the same object.
        int edge = 150 + view.getShellWidth() - 2;
        robot.mouseMove(edge, 300);
        robot.delay(300);
        Object cursor = call(view, "getCursor");
        robot.mouseMove(edge - 100, 300);
        robot.mouseMove(edge, 300);
        robot.delay(300);
        assertNotNull(cursor);
        assertSame(cursor, call(view, "getCursor"));
        view.close();
    }

    @Test
    public void changedCopyOfTheSwtJarIsCopiedAgain() throws Exception {
        // The file name is BrowserFunction_ plus the lowercase hex SHA-256 of the bundled jar,
        // which is where SWTLoader is expected to keep its copy.
        byte[] jar = ResUtils.toByteArray(getClass().getResourceAsStream("/swt/BrowserFunction.jar"), true);
        StringBuilder name = new StringBuilder("BrowserFunction_");
        for (byte b : MessageDigest.getInstance("SHA-256").digest(jar)) {
            name.append(String.format("%02x", b));
        }
        Path copy = Paths.get(System.getProperty("java.io.tmpdir"), "swt-utils", name + ".jar");
        // A new file, so that the loader in use keeps reading its own
        Files.createDirectories(copy.getParent());
        Files.deleteIfExists(copy);
        // Wrong content under the right name, so constructing SWTLoader has to notice the mismatch
        // and write the jar again.
        Files.write(copy, "planted".getBytes());
        new SWTLoader();
        assertArrayEquals(jar, Files.readAllBytes(copy));
    }

    @Test
    public void zoomKeysAreUndone() throws Exception {
        TestController controller = new TestController("/pages/plain.html");
        View view = TestController.open(controller, new ViewBuilder(controller).setViewArea(new Region(0, 0, 300, 200)));
        // Records the key code of every keydown made with Ctrl held, except Ctrl itself (17).
        view.execute("window.keys=[];document.addEventListener('keydown',function(e){if(e.ctrlKey&&e.keyCode!=17)keys.push(e.keyCode);});");
        Robot robot = new Robot();
        robot.mouseMove(view.getLocation().x + 150, view.getLocation().y + 100);
        // The click gives the page focus so the keys reach it.
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.keyPress(KeyEvent.VK_CONTROL);
        robot.keyPress(KeyEvent.VK_MINUS);
        robot.keyRelease(KeyEvent.VK_MINUS);
        // Ctrl with minus from the user, who holds Ctrl, then Ctrl with plus, on the equals key, sent back once
        TestController.waitFor(() -> "189,187".equals(view.evaluate("return keys.join();")));
        robot.keyRelease(KeyEvent.VK_CONTROL);
        // After Ctrl is released and a pause, the list must still hold exactly two codes, so the
        // plus key was not sent again.
        Thread.sleep(500);
        assertEquals("189,187", view.evaluate("return keys.join();"));
        view.close();
    }
}
