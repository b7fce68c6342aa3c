/*
 * Hosts one application window around an embedded browser and runs the UI event loop that every
 * window shares. startUIThread picks a browser engine from system properties and the Windows
 * registry, creates the single static Display, starts the application on its own thread and then
 * dispatches events until the display is disposed. Each view is built by initialize inside a
 * syncExec: a shell, a transparent drag-and-drop overlay, an optional window-drag strip, a browser
 * loaded with the controller's HTML, and JS functions bound to controller methods. Most other
 * methods hop onto the UI thread with syncExec or asyncExec, so they expect startUIThread to be
 * running and initialize to have finished.
 */
package zalmeno.desktop.swt;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import zalmeno.desktop.BaseController;
import zalmeno.desktop.Region;
import zalmeno.desktop.ResUtils;
import zalmeno.desktop.View;
import zalmeno.desktop.observable.ObservableListener;
import zalmeno.desktop.observable.ObservableObject;


import java.awt.MouseInfo;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SWTView extends View {

    /**
     * Shared by every view; set once by startUIThread and cleared when its event loop ends, so
     * views can only be built while that loop runs.
     */
    private static Display display = null;
    private boolean resizable = false;
    private Runnable onResize = null;

    /**
     * Created inside initialize only after the resize listener has been added and the overlay
     * built, so code that runs earlier cannot rely on it.
     */
    private Browser browser = null;
    private Shell shell = null;

    /**
     * Transparent overlay covering the client area; it is lifted above the browser while a file
     * drag is watched and put back below it otherwise, so normal mouse input reaches the page.
     */
    private Composite dragAndDropComposite = null;
    private BaseController controller;
    /**
     * True between a DropTarget dragEnter and the matching leave, drop or onDragEnd; dragOver
     * ignores inner areas while it is false.
     */
    private boolean dragIn = false;
    /**
     * Last client-area size seen by the resize listener, starting from the view area; the ratio of
     * new to old size is passed to inner drop areas.
     */
    private int shellInnerCurrentWidth = 0;
    private int shellInnerCurrentHeight = 0;
    /**
     * Height of the title bar plus the bottom border, measured in show(); it stays zero until
     * then, so sizes set earlier do not include it.
     */
    private int titleBarHeight = 0;

    private boolean decorated = false;
    private int minHeight;
    private int minWidth;

    private boolean dragAndDropEnabled = true;

    @Override
    public void setDragAndDropEnabled(boolean dragAndDropEnabled) {
        this.dragAndDropEnabled = dragAndDropEnabled;
    }

    /**
     * Blocks the calling thread for the whole life of the UI: the caller's thread becomes the UI
     * thread and the application runs on "ApplicationThread". Browser-related system properties
     * are set first because they must be in place before the display and any browser exist.
     */
    public static void startUIThread(Runnable application) {
        if (Platform.isWindows() && Platform.is64Bit()) {
            //Prefer Edge (Chromium) as browser when it is installed.
            //It is possible to change behaviour via system variable zalmeno.swt.ignore.edge
            if (!"true".equals(System.getProperty("zalmeno.swt.ignore.edge", "false"))){
                String HKLMpv = getKey(WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\WOW6432Node\\Microsoft\\EdgeUpdate\\Clients\\{F3017226-FE2A-4295-8BDF-00C3A9A7E4C5}", "pv");
                String HKCUpv = getKey(WinReg.HKEY_CURRENT_USER, "Software\\Microsoft\\EdgeUpdate\\Clients\\{F3017226-FE2A-4295-8BDF-00C3A9A7E4C5}", "pv");
                if ((HKLMpv != null && !HKLMpv.equals("0.0.0.0")) || (HKCUpv != null && !HKCUpv.equals("0.0.0.0"))) {
                    //Edge is installed, so force edge in SWT
                    System.setProperty("org.eclipse.swt.browser.DefaultType", "edge");
                }
            }
        }

        // The display is reset to null when the loop ends, so this guard only rejects a second
        // call while a UI is still running.
        if (display != null)
            throw new IllegalStateException("Display already created. This method can only be invoked once");

        // XULRunner is used only when no path was set by the user, a "xulrunner" folder exists in
        // the working directory and IE11 is not found; isIE11Installed is false on non-Windows
        // systems, so there the folder alone decides.
        if (System.getProperty("org.eclipse.swt.browser.XULRunnerPath", "").equals("")) {
            File xulPath = new File("xulrunner");
            if (xulPath.exists() && !isIE11Installed()) {
                logger.info("IE11 not installed, use XULRunner: " + xulPath.getAbsolutePath());
                //use the xulrunner found in the current dir
                System.setProperty("org.eclipse.swt.browser.XULRunnerPath", xulPath.getAbsolutePath());
            }
        }

        // The application name is applied before Display.getDefault() so it takes effect for the
        // display created next.
        if (!"".equals(System.getProperty("zalmeno.swt.appname", "")))
            Display.setAppName(System.getProperty("zalmeno.swt.appname"));

        display = Display.getDefault();
        // The application must build its views from this thread (or another non-UI thread),
        // because initialize and most view methods use syncExec, which would deadlock if nothing
        // were dispatching events.
        Thread app = new Thread(application, "ApplicationThread");
        app.start();
        try {
            // Standard dispatch loop: handle pending events, otherwise sleep until one arrives;
            // shutdown() or a failure in initialize disposes the display and ends it.
            while (!display.isDisposed()) {
                if (!display.readAndDispatch())
                    display.sleep();
            }
        }
        catch (Throwable t) {
            // Any error escaping dispatch is logged and ends the loop, so the UI stops instead of
            // the exception reaching the caller.
            logger.error(t.getMessage(), t);
        }
        display = null;
    }

    /**
     * Checks "svcVersion" first, needing at least 11; only if it is absent does it check "Version"
     * against 9.11. For example svcVersion "11.0.9600" passes, and with no svcVersion a Version of
     * "9.11.9600" passes while "9.10.1" does not.
     */
    private static boolean isIE11Installed() {
        if (!Platform.isWindows())
            return false;
        String ieVersion = getIEVersion("svcVersion");
        if (ieVersion != null)
            return isVersionGreaterEqual(ieVersion, "11");

        ieVersion = getIEVersion("Version");
        if (ieVersion!=null)
            return isVersionGreaterEqual(ieVersion, "9.11");

        return false;
    }

    /**
     * Looks in the machine-wide hive first and falls back to the current user's hive only when the
     * first gives nothing.
     */
    private static String getIEVersion(String versionName) {
        String ieVersion = getKey(WinReg.HKEY_LOCAL_MACHINE, "Software\\Microsoft\\Internet Explorer", versionName);
        if (ieVersion == null)
            ieVersion = getKey(WinReg.HKEY_CURRENT_USER, "Software\\Microsoft\\Internet Explorer", versionName);
        return ieVersion;
    }

    /**
     * Returns null for a missing or empty value; registry errors such as an absent key are logged
     * and also give null, so callers only need a null check.
     */
    private static String getKey(WinReg.HKEY hkey, String key, String value) {
        try {
            String keyValue = Advapi32Util.registryGetStringValue(hkey, key, value);

            if (keyValue == null || keyValue.isEmpty())
                return null;

            return keyValue;
        } catch (Win32Exception w32e) {
            logger.error(w32e.getMessage(), w32e);
            return null;
        }
    }

    /**
     * Compares dotted versions part by part from the left and decides on the first part that
     * differs. It stops as soon as either string runs out, so remaining parts of the longer one
     * are ignored and equal prefixes count as greater-or-equal: ("11.0.9600", "11") compares 11
     * with 11, runs out of the second string and returns true.
     */
    private static boolean isVersionGreaterEqual(String version, String of) {
        String ver1 = version;
        String ver2 = of;
        int n1,n2,dotIndex;
        while(!ver1.isEmpty() && !ver2.isEmpty()){
            dotIndex = ver1.indexOf(".");
            n1 = 0;
            // Takes the part before the first dot and keeps the rest; a string with no dot is used
            // whole and then emptied so the loop ends.
            if(dotIndex>0){
                n1 = Integer.parseInt(ver1.substring(0,dotIndex));
                ver1 = ver1.substring(dotIndex+1);
            }else{
                if(!ver1.isEmpty()){
                    n1 = Integer.parseInt(ver1);
                    ver1 = "";
                }
            }

            dotIndex = ver2.indexOf(".");
            n2 = 0;
            if(dotIndex>0){
                n2 = Integer.parseInt(ver2.substring(0,dotIndex));
                ver2 = ver2.substring(dotIndex+1);
            }else{
                if(!ver2.isEmpty()){
                    n2 = Integer.parseInt(ver2);
                    ver2 = "";
                }
            }

            if(n1 < n2)
                return false;
            if(n1 > n2)
                return true;
        }

        return true;
    }

    /**
     * Disposing the display ends the loop in startUIThread, which then returns on the UI thread.
     */
    public static void shutdown() {
        if (display != null)
            display.dispose();
    }

    /**
     * Stores the settings and hands the view to the controller before the display check, then
     * builds everything in one syncExec, so the call returns only once the page load has started.
     * Errors in the browser part are logged and dispose the display, which closes the whole UI.
     */
    @Override
    protected void initialize(BaseController controller, View parent, String title, byte[] image, ModalType modalType, Region viewArea, Region dragArea, boolean decorated, boolean resizable, boolean onTop) throws Exception {
        this.controller = controller;
        this.resizable = resizable;
        this.decorated = decorated;
        controller.setView(this);
        if (display == null)
            throw new Exception("Display not present, call startUIThread first");
        display.syncExec(() -> {
            // Starts from the full decorated trim or no trim, removes resize and maximize when not
            // resizable, and adds flags. For example, decorated, not resizable, not on top and
            // PARENT_MODAL gives SHELL_TRIM without RESIZE and MAX, plus PRIMARY_MODAL.
            int bitMask;
            if (decorated)
                bitMask = SWT.SHELL_TRIM;
            else
                bitMask = SWT.NO_TRIM;
            if (!resizable) {
                bitMask &= ~SWT.RESIZE;
                bitMask &= ~SWT.MAX;
            }
            if (onTop)
                bitMask |= SWT.ON_TOP;
            // Any modal type other than NONE and PARENT_MODAL becomes application-modal.
            if (modalType != null && modalType != ModalType.NONE)
                bitMask |= (modalType.equals(ModalType.PARENT_MODAL) ? SWT.PRIMARY_MODAL : SWT.APPLICATION_MODAL);

            // The parent's getWindow() must return a Shell, as getWindow() here does, for the cast
            // to succeed.
            if (parent != null)
                shell = new Shell((Shell) parent.getWindow(), bitMask);
            else
                shell = new Shell(display, bitMask);

            if (image != null)
                shell.setImage(new Image(display, new ByteArrayInputStream(image)));
            // The view area gives both the starting client size and the minimum size;
            // titleBarHeight is still zero here, and show() later enlarges both by the measured
            // title bar.
            shellInnerCurrentWidth = minWidth = viewArea.getWidth();
            shellInnerCurrentHeight = minHeight = viewArea.getHeight();
            shell.setBounds(viewArea.getX(), viewArea.getY(), minWidth, minHeight + titleBarHeight);
            shell.setMinimumSize(minWidth, minHeight);
            shell.setText(title);

            if (Platform.isMac()) addMacOSMenuListeners();

            // On each resize the browser and overlay are stretched to the new client area, the
            // resizer handles are moved, and inner drop areas get the size change as ratios. For
            // example, going from 800 to 1000 wide and 600 to 600 high passes (1.25, 1.0); a
            // previous size of zero gives a ratio of 0.
            shell.addListener(SWT.Resize, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    Rectangle rect = shell.getClientArea();
                    browser.setSize(rect.width, rect.height);

                    //manage ratio
                    double widthRatio = shellInnerCurrentWidth == 0 ? 0 : ((double) rect.width / (double) shellInnerCurrentWidth);
                    double heightRatio = shellInnerCurrentHeight == 0 ? 0 : ((double) rect.height / (double) shellInnerCurrentHeight);
                    shellInnerCurrentWidth = rect.width;
                    shellInnerCurrentHeight = rect.height;

                    dragAndDropComposite.setSize(shellInnerCurrentWidth, shellInnerCurrentHeight);

                    if (resizer != null)
                        resizer.updatePosition(shellInnerCurrentWidth, shellInnerCurrentHeight);

                    // Errors from inner areas are caught and logged here so one failing area does
                    // not stop the rest of the resize handling or onResize.
                    if (!dropInnerAreas.isEmpty()) {
                        try {
                            for (DragAndDropInnerArea dropInnerArea : dropInnerAreas.keySet()) {
                                dropInnerArea.resizeView(new Point2D.Double(widthRatio, heightRatio));
                            }
                        }
                        catch (Throwable t) {
                            logger.error(t.getMessage(), t);
                        }
                    }

                    if (onResize != null)
                        onResize.run();
                }
            });
            // Created before the drag strip, resizer and browser, so those are added after it.
            dragAndDropComposite = new Composite(shell, SWT.TRANSPARENT);

            if (!System.getProperty("os.name").toLowerCase().startsWith("windows")) {
                // On systems other than Windows the overlay gets a transparent image as
                // background; on Windows it relies on the TRANSPARENT style alone.
                dragAndDropComposite.setBackgroundImage(new Image(display, getClass().getResourceAsStream("/transparent.png")));
            }

            dragAndDropComposite.setLocation(0, 0);
            dragAndDropComposite.setSize(minWidth, minHeight);
            // The overlay ends a watched drag through onDragEnd unless a file drag from a
            // DropTarget is still in progress.
            dragAndDropComposite.addMouseTrackListener(new Listener() {
                @Override
                public void handleEvent(Event event) {
                    if (!dragIn)
                        onDragEnd();
                }
            }, null, null);

            // Undecorated windows have no system border to drag, so resize handles are added only
            // when the window is both undecorated and resizable.
            if (!decorated && resizable)
                resizer = new SWTViewResizer(shell, display, minWidth, minHeight);

            if (dragArea != null) {
                setDragArea(dragArea);
                // The resizer is raised above the drag strip so its handles stay reachable where
                // the two overlap.
                if (!decorated && resizable && resizer != null)
                    resizer.moveAbove(windowDragComposite);
            }

            // The DropTarget goes on the overlay, not the browser, so file drops are seen only
            // while the overlay is above the page.
            setDropTarget();

            try {
                // Style 0 lets the default browser type decide, including the edge type set in
                // startUIThread; a XULRunner path forces the Mozilla engine.
                if (System.getProperty("org.eclipse.swt.browser.XULRunnerPath", "").equals(""))
                    browser = new Browser(shell, 0);
                else
                    browser = new Browser(shell, SWT.MOZILLA);

                //with Edge, windows other than the console wait a while after the browser is created
                if (!"1".equals(controller.getId()) && "edge".equals(System.getProperty("org.eclipse.swt.browser.DefaultType"))) {
                    // An unparseable zalmeno.swt.opendelay value is ignored and the 500 ms default
                    // kept. The sleep runs inside this syncExec block, so the UI thread does no
                    // dispatching while it waits.
                    int delay = 500;
                    try {
                        delay = Integer.parseInt(System.getProperty("zalmeno.swt.opendelay", "500"));
                        logger.info(String.format("Window already present, do delay after creating browser: %s ms", delay));
                    } catch (Exception ex) {
                    }
                    Thread.sleep(delay);
                }

                // Each completed load calls the page's own "controller_<id>_viewOnLoad" function,
                // which is the JS name registered a few lines below, so the controller hears about
                // every finished load.
                browser.addProgressListener(new ProgressAdapter() {
                    @Override
                    public void completed(ProgressEvent event) {
                        logger.debug("Browser page loading completed");
                        evaluate("controller_" + controller.getId() + "_viewOnLoad();");
                    }
                });

                //Add a key listener to browser window
                new Thread(() -> {
                    Listener keyPressListener = new KeyPressListener();
                    display.syncExec(() -> {
                        browser.addKeyListener(null, keyPressListener);
                    });
                }).start();

                registerJsMethod("controller_" + controller.getId() + "_viewOnLoad", controller);
                // documentStyles is read here once, so styles added after initialize do not reach
                // this page.
                String html = ResUtils.composeHtml(controller, true, documentStyles).outerHtml();

                // The HTML is written with the platform's default charset to a temp file named
                // "page*.html" and loaded by file URL; the file is removed when the JVM exits, not
                // after loading.
                if (Platform.isLinux() || (Platform.isWindows() && System.getProperty("org.eclipse.swt.browser.DefaultType", "none").equals("edge"))) {

                    //On Linux and with Edge the page is loaded from a temporary file instead of setText

                    Path htmlFilePath = Files.createTempFile("page", ".html");
                    logger.debug("Platform is " + (Platform.isLinux() ? "Linux" : "Windows") + ", create file: " + htmlFilePath.toString());
                    try (FileOutputStream fos =  new FileOutputStream(htmlFilePath.toFile())) {
                        fos.write(html.getBytes());
                    }

                    browser.setUrl("file://" + htmlFilePath.toString());
                    htmlFilePath.toFile().deleteOnExit();
                }
                else {
                    // A false return from setText is turned into an exception, which the catch
                    // below logs before disposing the display.
                    if (!browser.setText(html)) {
                        throw new Exception("Error in browser setText");
                    }
                }
                browser.setSize(minWidth, minHeight);

                //retrieve browser property
                Object property = browser.evaluate("navigator.appVersion;" +
                        "" +
                        "var r,n,e,a=navigator.userAgent,i=navigator.appName," +
                        "s=\"\"+parseFloat(navigator.appVersion),t=parseInt(navigator.appVersion,10);" +
                        "return-1!=(n=a.indexOf(\"OPR\"))?(i=\"Opera\"," +
                        "s=a.substring(n+4),-1!=(n=a.indexOf(\"Version\"))&&(s=a.substring(n+8)))" +
                        ":-1!=(n=a.indexOf(\"Edg\"))?(i=\"Edge\"," +
                        "s=a.substring(n+4))" +
                        ":-1!=(n=a.indexOf(\"MSIE\"))?(i=\"InternetExplorer\"," +
                        "s=a.substring(n+5)):-1!=(n=a.indexOf(\"Trident\"))?(i=\"InternetExplorer\"," +
                        "s=a.substring(n+16,a.indexOf(\")\",n+16))):-1!=(n=a.indexOf(\"Chrome\"))" +
                        "?(i=\"Chrome\",s=a.substring(n+7))" +
                        ":-1!=(n=a.indexOf(\"Safari\"))" +
                        "?(i=\"Safari\",s=a.substring(n+7),-1!=(n=a.indexOf(\"Version\"))&&(s=a.substring(n+8)))" +
                        ":-1!=(n=a.indexOf(\"Firefox\"))?(i=\"Firefox\",s=a.substring(n+8)):(r=a.lastIndexOf(\" \")+1)<(n" +
                        "=a.lastIndexOf(\"/\"))&&(i=a.substring(r,n),s=a.substring(n+1),i.toLowerCase()==i.toUpperCase()&&" +
                        "(i=navigator.appName)),-1!=(e=s.indexOf(\";\"))&&(s=s.substring(0,e))," +
                        "-1!=(e=s.indexOf(\" \"))&&(s=s.substring(0,e)),t=parseInt(\"\"+s,10)," +
                        "isNaN(t)&&(s=\"\"+parseFloat(navigator.appVersion)," +
                        "t=parseInt(navigator.appVersion,10)),\"BrowserName: \"+i+\" - FullVersion: \"+s+\" - MajorVersion: \"" +
                        "+t+\" - navigator.appName: \"+navigator.appName+\" - navigator.userAgent: \"+navigator.userAgent");
                if (property != null) {
                    browserVersion = (String) property;
                    logger.info(browserVersion);
                }
                else
                    logger.info("Browser not recognized");
            }
            catch (Exception th) {
                logger.error(th.getMessage(), th);
                display.dispose();
            }
        });
    }

    private String browserVersion;

    @Override
    public String getBrowserVersion() {
        if (browserVersion != null && !browserVersion.isEmpty())
            return browserVersion;
        return "Browser version not available";
    }

    /**
     * On macOS the application menu's Quit item closes this shell, so the normal close listeners
     * run; only the first item with the quit id is handled, and errors are logged.
     */
    private void addMacOSMenuListeners() {
        try {
            Menu systemMenu = Display.getDefault().getSystemMenu();
            for (MenuItem menuItem : systemMenu.getItems()) {
                if (menuItem.getID() == SWT.ID_QUIT) {
                    menuItem.addListener(SWT.Selection, new Listener() {
                        @Override
                        public void handleEvent(Event event) {
                            shell.close();
                        }
                    });
                    break;
                }
            }
        }
        catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }

    private Composite windowDragComposite;
    /**
     * Present only for undecorated resizable windows; every use checks it for null.
     */
    private SWTViewResizer resizer = null;
    /**
     * True while toggleMaximization considers the window maximized; maximize() called directly
     * does not change it.
     */
    private final ObservableObject<Boolean> isMaximized = new ObservableObject<>(false);
    private final List<String> documentStyles = new ArrayList<>();

    /**
     * Adds a transparent strip over the given region that moves the window with the mouse.
     * Positions come from the screen pointer, so a press at x 300 and a move to x 310 shifts the
     * shell 10 pixels right and stores 310 as the new reference.
     */
    private void setDragArea(Region dragArea) {

        windowDragComposite = new Composite(shell, SWT.TRANSPARENT);
        windowDragComposite.setLocation(dragArea.getX(), dragArea.getY());
        windowDragComposite.setSize(dragArea.getWidth(), dragArea.getHeight());

        if (!System.getProperty("os.name").toLowerCase().startsWith("windows")) {
            windowDragComposite.setBackgroundImage(new Image(display, getClass().getResourceAsStream("/transparent.png")));
        }

        windowDragComposite.addListener(SWT.MouseDown, new Listener() {
            @Override
            public void handleEvent(Event event) {
                offsetX = (int) MouseInfo.getPointerInfo().getLocation().getX();
                offsetY = (int) MouseInfo.getPointerInfo().getLocation().getY();
                dragWindow = true;
            }
        });

        if (resizable) {
            // Double-clicking the strip toggles maximization, but only for resizable windows.
            windowDragComposite.addListener(SWT.MouseDoubleClick, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    toggleMaximization();
                }
            });
        }

        windowDragComposite.addListener(SWT.MouseMove, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (dragWindow) {

                    //se massimizza lo swtviewresize perde di dimensione
                    if (isMaximized.getValue()) {
                        // A maximized window is restored before moving, and the resizer is turned
                        // back on.
                        toggleMaximization();
                    }

                    //ripristina modalita resize
                    if (resizer != null)
                        resizer.enable();
                    int x = (int) MouseInfo.getPointerInfo().getLocation().getX();
                    int y = (int) MouseInfo.getPointerInfo().getLocation().getY();
                    shell.setLocation(shell.getLocation().x + (x - offsetX), shell.getLocation().y + (y - offsetY));
                    offsetX = x;
                    offsetY = y;
                }
            }
        });

        windowDragComposite.addListener(SWT.MouseUp, new Listener() {
            @Override
            public void handleEvent(Event event) {
                dragWindow = false;
            }
        });
    }

    /**
     * The four operation flags accept any usual drag action, and only file lists are offered. The
     * listener sends controller events on new threads so controller code never runs on the UI
     * thread inside a drag callback.
     */
    private void setDropTarget() {
        DropTarget dt = new DropTarget(dragAndDropComposite, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_COPY);
        dt.setTransfer(FileTransfer.getInstance());
        dt.addDropListener(new DropTargetAdapter() {

            @Override
            public void dragEnter(DropTargetEvent dte) {
                try {
                    if (dragAndDropEnabled) {
                        try {
                            // A new drag replaces any running pointer monitor started by
                            // onDragEnter.
                            if (dragAndDropMouseMonitor != null)
                                dragAndDropMouseMonitor.cancel(true);
                        }
                        catch (Throwable t) {
                            logger.error(t.getMessage(), t);
                        }


                        dragIn = true;

                        new Thread(() -> {
                            try {
                                // A drag that offers exactly copy plus link is reported through
                                // onDragError instead of onDragEnter; dragOver and drop also skip
                                // that combination.
                                if (dte.operations == (DND.DROP_COPY | DND.DROP_LINK))
                                    onDragError();
                                else
                                    controller.onDragEnter();
                            }
                            catch (Throwable t) {
                                logger.error(t.getMessage(), t);
                            }
                        }).start();
                    }
                }
                catch (Throwable t) {
                    logger.error(t.getMessage(), t);
                }
            }

            @Override
            public void dragOver(DropTargetEvent dte) {
                try {
                    // Tracks, per inner area, whether the pointer was inside at the last dragOver,
                    // and fires dragEnter or dragLeave on a new thread only when that changes, so
                    // an area gets one call per crossing.
                    if (dragAndDropEnabled && dragIn && dte.operations != (DND.DROP_COPY | DND.DROP_LINK) && !dropInnerAreas.isEmpty()) {
                        Rectangle bound = shell.getBounds();

                        int absoluteMouseX = (int) MouseInfo.getPointerInfo().getLocation().getX();
                        int absoluteMouseY = (int) MouseInfo.getPointerInfo().getLocation().getY();
                        //calculate relative mouse x
                        int relativeMouseX = absoluteMouseX - bound.x - (bound.width - shell.getClientArea().width) / 2;
                        int relativeMouseY = absoluteMouseY - bound.y - titleBarHeight;

                        for (Map.Entry<DragAndDropInnerArea, Boolean> dropInnerArea : dropInnerAreas.entrySet()) {
                            boolean isIn = dropInnerArea.getKey().contains(relativeMouseX, relativeMouseY);
                            if (isIn && !dropInnerArea.getValue()) {
                                new Thread(() -> {
                                    dropInnerArea.getKey().dragEnter();
                                }).start();
                            }
                            else if (dropInnerArea.getValue() && !isIn) {
                                new Thread(() -> {
                                    dropInnerArea.getKey().dragLeave();
                                }).start();
                            }
                            dropInnerArea.setValue(isIn);
                        }
                    }
                }
                catch (Throwable t) {
                    logger.error(t.getMessage(), t);
                }
            }

            @Override
            public void dragLeave(DropTargetEvent dte) {
                // Handled on a new thread that syncs back to the UI thread only to lower the
                // overlay, and then clears dragIn and tells the controller.
                new Thread(() -> {
                    try {
                        display.syncExec(() -> {
                            dragAndDropComposite.moveBelow(browser);
                        });
                        dragIn = false;

                        try {
                            controller.onDragLeave();
                        }
                        catch (Throwable t) {
                            logger.error(t.getMessage(), t);
                        }
                    }
                    catch (Throwable t) {
                        logger.error(t.getMessage(), t);
                    }
                }).start();
            }

            @Override
            public void drop(DropTargetEvent dte) {
                try {
                    // Dropped paths become one JSON event: type "filedrop", callerId "document"
                    // and the paths in fileList, passed to the controller on a new thread.
                    if (dragAndDropEnabled && dte.operations != (DND.DROP_COPY | DND.DROP_LINK)) {
                        if (FileTransfer.getInstance().isSupportedType(dte.currentDataType)) {
                            String fileList[] = (String[]) dte.data;

                            JsonArray jarray = new JsonArray();
                            for (String file : fileList)
                                jarray.add(file);

                            JsonObject el = new JsonObject();
                            el.addProperty("type", "filedrop");
                            el.addProperty("callerId", "document");
                            el.add("fileList", jarray);

                            try {
                                zalmeno.desktop.Event dropEvent = new zalmeno.desktop.Event(el.toString());
                                new Thread(() -> {
                                    try {
                                        controller.onDropEvent(dropEvent);
                                    }
                                    catch (Throwable t) {
                                        logger.error(t.getMessage(), t);
                                    }
                                }).start();
                            }
                            catch (IOException ex) {
                                logger.error(ex.getMessage(), ex);
                            }
                        }
                    }
                    // The overlay is lowered and dragIn cleared after every drop, also when drag
                    // and drop is disabled or the data is not a file list.
                    dragAndDropComposite.moveBelow(browser);
                    dragIn = false;
                }
                catch (Throwable t) {
                    logger.error(t.getMessage(), t);
                }
            }
        });
    }


    @Override
    public void show() {
        // titleBarHeight is the height difference between bounds and client area minus the bottom
        // border, taken as half the width difference. For example, bounds 816x639 and client
        // 800x600 give 639 - 600 - 8 = 31; the minimum and current sizes are then enlarged by it
        // so the client area keeps its intended size.
        display.syncExec(() -> {
            shell.open();
            shell.forceActive();
            dragAndDropComposite.moveBelow(browser);
            Rectangle shellBounds = shell.getBounds();
            Rectangle shellClientArea = shell.getClientArea();
            titleBarHeight = shellBounds.height - shellClientArea.height - ((shellBounds.width - shellClientArea.width) / 2);
            shell.setMinimumSize(minWidth, minHeight + titleBarHeight);
            shell.setSize(shellInnerCurrentWidth, shellInnerCurrentHeight + titleBarHeight);
        });
    }

    @Override
    public void close() {
        display.syncExec(() -> {
            shell.close();
        });
    }

    @Override
    public Object evaluate(String expression) {
        // The one-element array carries the result out of the lambda; syncExec waits for the
        // block, so ret[0] is set before it is read.
        Object[] ret = new Object[1];
        display.syncExec(() -> {
            synchronized (ret) {
                ret[0] = browser.evaluate(expression);
            }
        });
        return ret[0];
    }

    /**
     * One thread, ended after a second without calls, so that page events reach Java in order.
     */
    private final ThreadPoolExecutor voidJsCalls = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * Binds a page function with the given name to the controller method returned by getJsMethod
     * for that name; the binding is made on the UI thread.
     */
    @Override
    public void registerJsMethod(String name, BaseController controller) {
        Method method = controller.getJsMethod(name);
        display.syncExec(() -> {
            new BrowserFunction(browser, name) {
                @Override
                public Object function(Object[] arguments) {
                    // WebKitGTK runs no script while the page waits for this call, so a method
                    // that returns nothing runs on the view's call thread, from where it can work
                    // on the page, in the order of the calls; one that returns a value runs here
                    // and must not.
                    if (method.getReturnType() == void.class) {
                        voidJsCalls.execute(() -> invokeJsMethod(method, controller, arguments));
                        return null;
                    }
                    return invokeJsMethod(method, controller, arguments);
                }
            };
        });
    }

    /**
     * Calls the method only when the argument count matches its parameter count; otherwise, or
     * when the call throws, the problem is logged and null is returned, so the page never sees a
     * Java exception.
     */
    private static Object invokeJsMethod(Method method, BaseController controller, Object[] arguments) {
        try {
            //invoke the method only when the number of arguments matches
            if (method.getParameterTypes().length == arguments.length)
                return method.invoke(controller, arguments);
            else
                logger.info("Numero di argomenti errato per il methodo --> " + method.getName());
        }
        catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            logger.error(ex.getMessage(), ex);
        }
        return null;
    }

    @Override
    public void enableDropEvent() {
        display.syncExec(() -> {
            execute("document.getElementsByTagName(\"body\")[0].setAttribute(\"ondragenter\"," +
                    " \"controller_" + controller.getId() + "_onJSDragEnter()\");");
            execute("document.getElementsByTagName(\"body\")[0].setAttribute(\"ondragend\"," +
                    " \"controller_" + controller.getId() + "_onJSDragEnd()\");");
        });
    }


    private ScheduledFuture<?> dragAndDropMouseMonitor = null;
    /**
     * A single thread runs the monitor that polls the pointer every 50 ms while the overlay is
     * raised.
     */
    private final ScheduledThreadPoolExecutor dragAndDropMouseMonitorExecutor = new ScheduledThreadPoolExecutor(1);
    {
        // The thread ends when no drag is watched, so closed views leave no threads behind.
        dragAndDropMouseMonitorExecutor.setKeepAliveTime(1, TimeUnit.SECONDS);
        dragAndDropMouseMonitorExecutor.allowCoreThreadTimeOut(true);
    }

    @Override
    public final void onDragEnter() {
        // Raises the overlay so drags reach its DropTarget, and polls the pointer every 50 ms from
        // now on; once the pointer is outside the window bounds, onDragEnd lowers the overlay and
        // the poll stops itself.
        display.syncExec(() -> {
            dragAndDropComposite.moveAbove(browser);

            //Start timer for controlling mousemove

            dragAndDropMouseMonitor = dragAndDropMouseMonitorExecutor.scheduleAtFixedRate(() -> {
                int mouseX = (int) MouseInfo.getPointerInfo().getLocation().getX();
                int mouseY = (int) MouseInfo.getPointerInfo().getLocation().getY();
                boolean[] contain = {false};

                // The pointer position comes from AWT on the monitor thread, but the shell bounds
                // are read on the UI thread.
                display.syncExec(() -> {
                    contain[0] = shell.getBounds().contains(mouseX, mouseY);
                });

                if (!contain[0]) {
                    onDragEnd();
                    dragAndDropMouseMonitor.cancel(true);
                }

            }, 0, 50, TimeUnit.MILLISECONDS);

        });

    }

    @Override
    public final void onDragError() {
        controller.onDragError();
    }

    @Override
    public final void onDragEnd() {
        display.syncExec(() -> {
            dragAndDropComposite.moveBelow(browser);
            dragIn = false;
        });
    }

    @Override
    public Object getWindow() {
        return shell;
    }

    @Override
    public void forceActive() {
        // asyncExec returns at once; the window is activated later on the UI thread.
        display.asyncExec(() -> {
            if (Platform.isWindows())
                forceActiveWIN();
            else
                shell.forceActive();
        });
    }

    //shell.forceActive() non funziona bene con Windows
    public void forceActiveWIN() {
        long foregroundWindow = WIN_OS.GetForegroundWindow();
        long shellHandle = shell.getHandle();

        if (foregroundWindow <= 0) {
            // no foreground window: just bring our window to the foreground
            WIN_OS.SetForegroundWindow(shellHandle);
            return;
        }
        else {
            // our window is already the foreground window
            if (shellHandle == foregroundWindow) {
                return;
            }

            // thread ids of the foreground window and of our window
            int foregroundThreadId = WIN_OS.GetWindowThreadProcessId(foregroundWindow, null);
            int shellThreadId = WIN_OS.GetWindowThreadProcessId(shellHandle, null);
            if (shellThreadId == foregroundThreadId) {
                // same input thread, no need to attach
                WIN_OS.SetForegroundWindow(shellHandle);
                return;
            }
            if (foregroundThreadId > 0) {
                // attach to the foreground window input thread
                if (!WIN_OS.AttachThreadInput(shellThreadId, foregroundThreadId, true)) {
                    return;
                }

                WIN_OS.SetForegroundWindow(shellHandle);
                // detach now
                WIN_OS.AttachThreadInput(shellThreadId, foregroundThreadId, false);
            }
        }

        WIN_OS.BringWindowToTop(shellHandle);
        WIN_OS.UpdateWindow(shellHandle);
        WIN_OS.SetActiveWindow(shellHandle);
    }

    @Override
    public void setActive() {
        display.asyncExec(() -> {
            shell.setActive();
        });
    }

    @Override
    public void execute(String expression) {
        long thId = Thread.currentThread().getId();
        if (bufferedPerThread.containsKey(thId) && bufferedPerThread.get(thId)) {
            if (!javascriptCallsPerThread.containsKey(thId))
                javascriptCallsPerThread.put(thId, new ArrayDeque<>());
            javascriptCallsPerThread.get(thId).add(expression);
        }
        else
            display.syncExec(() -> {
                browser.execute(expression);
            });
    }

    @Override
    public void stopBuffering() {
        //get call queue start from the first one

        long thId = Thread.currentThread().getId();
        if (bufferedPerThread.containsKey(thId) && bufferedPerThread.get(thId)) {
            StringBuilder builder = new StringBuilder();
            for (String jsCall : javascriptCallsPerThread.get(thId)) {
                builder.append(jsCall);
                builder.append("; ");
            }
            display.syncExec(() -> {
                browser.execute(builder.toString());
            });
            javascriptCallsPerThread.get(thId).clear();
            //disable mode
            bufferedPerThread.put(thId, false);
        }
    }

    @Override
    public void onClose(zalmeno.desktop.Listener<zalmeno.desktop.Event> listener) {
        display.syncExec(() -> {
            shell.addListener(SWT.Close, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    listener.notify(new zalmeno.desktop.Event(event));
                }
            });
        });
    }

    @Override
    public void onShow(zalmeno.desktop.Listener<zalmeno.desktop.Event> listener) {
        display.syncExec(() -> {
            shell.addListener(SWT.Show, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    listener.notify(new zalmeno.desktop.Event(event));
                }
            });
        });
    }

    @Override
    public void setDimension(int width, int height) {
        setWindowDimension(width, height);
    }

    @Override
    public void setWindowDimension(int width, int height) {
        display.syncExec(() -> {
            shell.setSize(width, height);
        });
    }

    @Override
    public void setClientAreaDimension(int width, int height) {
        display.syncExec(() -> {
            int frameX = shell.getSize().x - shell.getClientArea().width;
            int frameY = shell.getSize().y - shell.getClientArea().height;

            shell.setSize(width + frameX, height + frameY);
        });
    }

    @Override
    public void setMinDimension(int width, int height) {
        minWidth = width;
        minHeight = height;
        if (resizer != null)
            resizer.setMinDimension(minWidth, minHeight);
        display.syncExec(() -> {
            shell.setMinimumSize(minWidth, minHeight + titleBarHeight);
        });
    }

    @Override
    public boolean isVisible() {
        boolean[] visible = new boolean[1];
        display.syncExec(() -> {
            visible[0] = shell.isVisible();
        });
        return visible[0];
    }

    @Override
    public void setVisible(boolean visible) {
        display.syncExec(() -> {
            shell.setVisible(visible);
        });
    }

    @Override
    public void maximize() {
        // Decorated windows use the system maximize; undecorated ones are stretched to the primary
        // monitor's work area, whichever monitor they are on.
        display.syncExec(() -> {

            if (decorated)
                shell.setMaximized(true);
            else
                shell.setBounds(display.getPrimaryMonitor().getClientArea());
        });
    }

    @Override
    public void minimize(boolean minimize) {
        display.syncExec(() -> {
            shell.setMinimized(minimize);
        });
    }

    @Override
    public int getInnerCurrentWidth() {
        return shellInnerCurrentWidth;
    }

    @Override
    public int getInnerCurrentHeight() {
        return shellInnerCurrentHeight;
    }

    /**
     * Only one callback is kept; a later call replaces the earlier one. It runs on the UI thread
     * at the end of each resize.
     */
    @Override
    public void onResize(Runnable runnable) {
        onResize = runnable;
    }

    @Override
    public void redraw() {
        display.syncExec(() -> {
            browser.redraw();
        });
    }

    @Override
    public void setDraggableDimension(int width, int height) {
        dragAndDropComposite.setSize(width, height);
    }

    @Override
    public void setDraggableBarDimension(int width, int height) {
        windowDragComposite.setSize(width, height);
    }

    @Override
    public void setTitle(String title) {
        display.syncExec(() -> {
            shell.setText(title);
        });
    }

    @Override
    public String getTitle() {
        String[] s = new String[1];
        display.syncExec(() -> {
            s[0] = shell.getText();
        });
        return s[0];
    }

    @Override
    public int getShellWidth() {
        int[] s = new int[1];
        display.syncExec(() -> {
            s[0] = shell.getSize().x;
        });
        return s[0];
    }

    @Override
    public int getShellHeight() {
        int[] s = new int[1];
        display.syncExec(() -> {
            s[0] = shell.getSize().y;
        });
        return s[0];
    }


    @Override
    public int getShellBoundWidth() {
        int[] s = new int[1];
        display.syncExec(() -> {
            s[0] = shell.getBounds().width;
        });
        return s[0];
    }

    @Override
    public int getShellBoundHeight() {
        int[] s = new int[1];
        display.syncExec(() -> {
            s[0] = shell.getBounds().height;
        });
        return s[0];
    }

    @Override
    public int getClientAreaWidth() {
        int[] s = new int[1];
        display.syncExec(() -> {
            s[0] = shell.getClientArea().width;
        });
        return s[0];
    }

    @Override
    public int getClientAreaHeight() {
        int[] s = new int[1];
        display.syncExec(() -> {
            s[0] = shell.getClientArea().height;
        });
        return s[0];
    }

    @Override
    public void setLocation(int x, int y) {
        display.syncExec(() -> {
            shell.setLocation(x, y);
        });
    }

    @Override
    public Point getLocation() {
        Point[] p = new Point[1];
        display.syncExec(() -> {
            p[0] = shell.getLocation();
        });
        return p[0];
    }


    /**
     * Outer shell size saved when toggleMaximization maximizes, and restored on the next toggle.
     */
    int prevWidth = 0;
    int prevHeight = 0;

    @Override
    public void toggleMaximization() {
        if (!isMaximized.getValue()) {
            //salva dimensione precedente
            prevWidth = getShellWidth();
            prevHeight = getShellHeight();
            maximize();
            isMaximized.setValue(true);
            if (resizer != null)
                resizer.disable();
        }
        else {
            //ripristina dimensioni precedenti
            setWindowDimension(prevWidth, prevHeight);

            isMaximized.setValue(false);
            if (resizer != null)
                resizer.enable();
        }
    }

    @Override
    public void onMaximizationChange(Runnable run) {
        ObservableListener<Boolean> listener = new ObservableListener<Boolean>() {
            @Override
            protected void run(Boolean value) {
                run.run();
            }
        };

        isMaximized.addListener(listener);
    }

    @Override
    public boolean isMaximized() {
        return isMaximized.getValue();
    }

    @Override
    public void centerOnScreen() {
        display.syncExec(() -> {
            Monitor[] monitors = display.getMonitors();
            if (monitors == null || monitors.length == 0 || shell == null)
                return;
            Point location = shell.getLocation();
            for (Monitor m : monitors) {
                Rectangle area = m.getClientArea();
                if (location.x >= area.x && location.x <= area.x + area.width && location.y >= area.y && location.y <= area.y + area.height) {
                    shell.setLocation((area.x + area.width / 2) - (shellInnerCurrentWidth / 2), (area.y + area.height / 2) - (shellInnerCurrentHeight / 2));
                    break;
                }
            }
        });
    }

    public Shell getShell() {
        return shell;
    }

    /**
     * Maps each inner drop area to whether the pointer was inside it at the last dragOver; new
     * areas start outside.
     */
    private final Map<DragAndDropInnerArea, Boolean> dropInnerAreas = new HashMap<>();

    @Override
    public void removeDragAndDropInnerArea(DragAndDropInnerArea dropInnerArea) {
        dropInnerAreas.remove(dropInnerArea);
    }

    @Override
    public void addDragAndDropInnerArea(DragAndDropInnerArea dropInnerArea) {
        dropInnerAreas.put(dropInnerArea, false);
    }

    /**
     * Set by a mouse press on the drag strip and cleared on release; offsetX and offsetY hold the
     * last screen pointer position used to move the window.
     */
    private boolean dragWindow = false;
    private int offsetX = 0;
    private int offsetY = 0;

    @Override
    public List<String> getDocumentStyles() {
        return documentStyles;
    }
}
