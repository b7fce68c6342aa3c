/*
 * Gives every test a controller that loads a page given by path, signals the load through a latch
 * and offers echo to the page's script. Its static helpers start one SWT UI thread per JVM, shared
 * by all windows, open a view and wait for its load, and poll conditions for up to about ten
 * seconds. Tests must call open, which starts the UI thread, before using a view.
 */
package zalmeno.desktop;

import zalmeno.desktop.annotation.JSFunction;
import zalmeno.desktop.swt.SWTView;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A caller's controller for the tests, and the one UI thread that all the tests' windows share.
 */
public class TestController extends BaseController {

    /**
     * Read and written only inside the synchronized startUi, so the UI thread is started once
     * however many test classes call it.
     */
    private static boolean uiStarted = false;

    /**
     * One-shot: counted down on the first documentOnLoad, and never reset by later loads.
     */
    public final CountDownLatch loaded = new CountDownLatch(1);

    public TestController(String page) {
        super(page, null);
    }

    /**
     * Used for page fragments, which hang under a parent controller.
     */
    public TestController(String page, BaseController parent) {
        super(page, parent);
    }

    @Override
    protected void documentOnLoad() {
        loaded.countDown();
    }

    @JSFunction
    public String echo(String text) {
        return "echo " + text;
    }

    public static synchronized void startUi() throws InterruptedException {
        if (!uiStarted) {
            CountDownLatch ready = new CountDownLatch(1);
            Thread ui = new Thread(() -> SWTView.startUIThread(ready::countDown), "UI");
            // A daemon thread, so the JVM can exit after the tests although the UI loop never
            // returns.
            ui.setDaemon(true);
            ui.start();
            // Waits up to 30 seconds for the UI thread to report that it is ready.
            ready.await(30, TimeUnit.SECONDS);
            uiStarted = true;
        }
    }

    /**
     * Builds and shows the view as a caller does, and waits until documentOnLoad has run.
     */
    public static View open(TestController controller, ViewBuilder builder) throws InterruptedException {
        startUi();
        View view = builder.build();
        view.show();
        // Fails with an AssertionError if the page has not loaded within 30 seconds.
        if (!controller.loaded.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("documentOnLoad did not run");
        }
        return view;
    }

    public static View open(TestController controller) throws InterruptedException {
        return open(controller, new ViewBuilder(controller).setViewArea(new Region(0, 0, 640, 480)));
    }

    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 checks, 100 ms apart; the final check gives the result, so a condition that
        // turns true at the last moment still counts.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * Waits until no executor thread ("pool-...") that was not alive in before is left.
     */
    public static boolean waitForPoolThreadsToEnd(Set<Thread> before) throws InterruptedException {
        // "pool-" is the default name prefix of threads from the standard Executors thread
        // factory; only threads absent from the snapshot are counted.
        return waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !before.contains(thread) && thread.getName().startsWith("pool-")));
    }
}
