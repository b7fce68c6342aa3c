/*
 * Builds a tray item with an image, tooltip text, a balloon tooltip and a double-click listener
 * through the desktop API, then reads the SWT-side item back through reflective calls and
 * double-clicks the icon with an AWT Robot. The get helper runs a named no-argument method of a
 * widget's inner object inside Display.syncExec and passes the result out through a one-element
 * array.
 */
package zalmeno.desktop.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import zalmeno.desktop.TestController;
import zalmeno.desktop.Tray;
import zalmeno.desktop.TrayItem;
import zalmeno.desktop.View;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The tray icon, in the tray that .ci/run starts at the bottom left of the screen.
 */
public class TrayTest {

    /**
     * Checked exceptions from the reflective call are rewrapped as IllegalStateException because
     * the syncExec lambda cannot throw them.
     */
    private static Object get(Widget widget, String method) {
        Object[] result = new Object[1];
        Display.getDefault().syncExec(() -> {
            try {
                result[0] = widget.innerObject.callMethod(method);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        return result[0];
    }

    @Test
    public void iconTooltipBalloonAndDoubleClick() throws Exception {
        View view = TestController.open(new TestController("/pages/plain.html"));
        Tray tray = new Tray(0);
        TrayItem item = new TrayItem(tray, 0);
        item.setImage(getClass().getResourceAsStream("/pages/icon.png"));
        item.setTooltipText("zalmeno");
        ToolTip balloon = new ToolTip(view, 4096 | 2);
        balloon.setText("Hello");
        balloon.setMessage("from the tray");
        item.setTooltip(balloon);
        AtomicInteger doubleClicks = new AtomicInteger();
        item.onDoubleClick(doubleClicks::incrementAndGet);

        // The internal tray's item at index 0 is read on the display thread, and the array carries
        // it out of the lambda.
        zalmeno.desktop.swt.TrayItem[] inner = new zalmeno.desktop.swt.TrayItem[1];
        Display.getDefault().syncExec(() -> inner[0] = tray.getInternalTray().getItem(0));
        assertEquals("zalmeno", get(inner[0], "getToolTipText"));
        assertTrue(get(inner[0], "getImage") != null);
        balloon.setVisible(true);
        assertEquals(true, get(balloon, "isVisible"));
        // The balloon points at the icon and could take the clicks meant for it
        balloon.setVisible(false);

        Robot robot = new Robot();
        Thread.sleep(1000);
        // Aims 16 pixels right of the left edge and 16 pixels above y 1024, where the icon is
        // expected.
        robot.mouseMove(16, 1024 - 16);
        // A user whose double-click the tray missed double-clicks again
        for (int attempt = 0; attempt < 3 && doubleClicks.get() == 0; attempt++) {
            for (int i = 0; i < 2; i++) {
                robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            }
            // The waitFor result is ignored; the loop stops retrying once a count appears, and the
            // assert below demands exactly one, so an attempt that registers two clicks still
            // fails.
            TestController.waitFor(() -> doubleClicks.get() == 1);
        }
        assertEquals(1, doubleClicks.get());
    }
}
