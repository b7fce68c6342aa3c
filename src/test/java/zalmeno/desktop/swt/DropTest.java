/*
 * Checks that files dropped on the window reach the controller, with a second SWT shell as the
 * drag source and the real mouse doing the drag. The test opens plain.html, registers a drop
 * listener, a drag-enter callback and an inner area, then builds the drag source by reflection
 * through the SWT class loader. After one drag it checks the drop event and the enter counts, then
 * disables drag and drop, drags again and expects no new drop. Last, it moves the pointer away and
 * waits for every pool thread started since the start of the test to end.
 */
package zalmeno.desktop.swt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import zalmeno.desktop.Event;
import zalmeno.desktop.Region;
import zalmeno.desktop.TestController;
import zalmeno.desktop.View;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Files dropped on the window: another shell with an SWT file drag source stands for the other
 * program, and the real mouse drags from it.
 */
public class DropTest {

    /**
     * Path placed in the drag data and expected back in the drop event's file list.
     */
    private static final String FILE = "/tmp/dropped.txt";

    /**
     * A shell at (800, 100) whose whole area drags the file FILE.
     */
    private static void openDragSource() {
        // syncExec builds the widgets on the SWT UI thread and returns only once they exist.
        Display.getDefault().syncExec(() -> {
            try {
                Shell source = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
                source.setBounds(800, 100, 200, 200);
                source.open();
                // The DragSource and its listener type are loaded through SWTFacade's class loader
                // and reached by reflection, and the wrapped widgets hand over their SWT objects
                // through innerObject.getObj().
                ClassLoader swt = SWTFacade.getClassLoader();
                ReflectedClass dragSource = new ReflectedClass(swt.loadClass("org.eclipse.swt.dnd.DragSource"));
                dragSource.init(source.innerObject.getObj(), DND.DROP_COPY | DND.DROP_MOVE);
                // setTransfer takes an array typed as the loaded Transfer class, so the array is
                // created with Array.newInstance rather than as an Object[].
                Object transfers = Array.newInstance(SWTClass.Transfer.getClss(), 1);
                Array.set(transfers, 0, FileTransfer.getInstance().innerObject.getObj());
                dragSource.callMethod("setTransfer", transfers);
                Class<?> listener = swt.loadClass("org.eclipse.swt.dnd.DragSourceListener");
                // The proxy answers dragSetData by putting the file path array into the event's
                // data field.
                dragSource.callMethod("addDragListener", Proxy.newProxyInstance(swt, new Class<?>[] {listener}, (proxy, method, args) -> {
                    if (method.getName().equals("dragSetData")) {
                        args[0].getClass().getField("data").set(args[0], new String[] {FILE});
                    }
                    // hashCode and equals must return an int and a boolean, since null for either
                    // would fail when unboxed; every other method returns null.
                    return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : method.getName().equals("equals") ? proxy == args[0] : null;
                }));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    private static void drag(Robot robot, View view) {
        // (900, 200) is the middle of the source shell, whose bounds start at (800, 100) and are
        // 200 by 200.
        robot.mouseMove(900, 200);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        int toX = view.getLocation().x + 300;
        int toY = view.getLocation().y + 200;
        // The pointer moves in 40 steps, so the drag is seen as motion rather than a jump.
        for (int i = 1; i <= 40; i++) {
            robot.mouseMove(900 + (toX - 900) * i / 40, 200 + (toY - 200) * i / 40);
        }
        // 20 small moves with 50 ms pauses over the target let drag-over events arrive before the
        // release.
        for (int i = 0; i < 20; i++) {
            robot.mouseMove(toX + i, toY + i);
            robot.delay(50);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    @Test
    public void droppedFilesReachTheController() throws Exception {
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        TestController controller = new TestController("/pages/plain.html");
        View view = TestController.open(controller, new zalmeno.desktop.ViewBuilder(controller).setViewArea(new Region(0, 0, 640, 480)));
        List<Event> drops = new CopyOnWriteArrayList<>();
        AtomicInteger entered = new AtomicInteger();
        AtomicInteger areaEntered = new AtomicInteger();
        controller.setDropListener(drops::add);
        controller.setOnDragEnter(entered::incrementAndGet);
        // The inner area covers the whole 640x480 view and counts enter events; its other two
        // callbacks are null.
        view.addDragAndDropInnerArea(new DragAndDropInnerArea(new Region(0, 0, 640, 480), area -> areaEntered.incrementAndGet(), null, null));
        openDragSource();
        Robot robot = new Robot();
        // Adds 20 ms after every Robot event.
        robot.setAutoDelay(20);

        drag(robot, view);
        assertTrue(TestController.waitFor(() -> drops.size() == 1));
        assertEquals("filedrop", drops.get(0).getType());
        // Drops are reported with "document" as the caller id.
        assertEquals("document", drops.get(0).getCallerId());
        assertArrayEquals(new String[] {FILE}, drops.get(0).getFileList());
        assertTrue(entered.get() > 0);
        assertTrue(areaEntered.get() > 0);

        view.setDragAndDropEnabled(false);
        drag(robot, view);
        Thread.sleep(1000);
        // With drag and drop disabled, the second drag adds no drop even after a second's wait.
        assertEquals(1, drops.size());
        // Once the pointer has left the window, no thread that watched the drags stays behind
        robot.mouseMove(1200, 1000);
        assertTrue(TestController.waitForPoolThreadsToEnd(threads));
    }
}
