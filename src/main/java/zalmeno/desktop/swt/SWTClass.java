package zalmeno.desktop.swt;

import java.io.IOException;

/**
 * The SWT types that the wrappers name, loaded through SWTFacade. BrowserFunction and Function are
 * the project's own SWT-side classes from /swt/BrowserFunction.jar.
 */
enum SWTClass {
    Browser("org.eclipse.swt.browser.Browser"),
    BrowserFunction("zalmeno.desktop.swt.function.BrowserFunction"),
    Color("org.eclipse.swt.graphics.Color"),
    Composite("org.eclipse.swt.widgets.Composite"),
    Cursor("org.eclipse.swt.graphics.Cursor"),
    DirectoryDialog("org.eclipse.swt.widgets.DirectoryDialog"),
    Display("org.eclipse.swt.widgets.Display"),
    DropTarget("org.eclipse.swt.dnd.DropTarget"),
    DropTargetAdapter("org.eclipse.swt.dnd.DropTargetAdapter"),
    DropTargetListener("org.eclipse.swt.dnd.DropTargetListener"),
    FileDialog("org.eclipse.swt.widgets.FileDialog"),
    FileTransfer("org.eclipse.swt.dnd.FileTransfer"),
    Function("zalmeno.desktop.swt.function.Function"),
    Image("org.eclipse.swt.graphics.Image"),
    KeyListener("org.eclipse.swt.events.KeyListener"),
    Listener("org.eclipse.swt.widgets.Listener"),
    MessageBox("org.eclipse.swt.widgets.MessageBox"),
    Monitor("org.eclipse.swt.widgets.Monitor"),
    MouseListener("org.eclipse.swt.events.MouseListener"),
    MouseTrackListener("org.eclipse.swt.events.MouseTrackListener"),
    ProgressListener("org.eclipse.swt.browser.ProgressListener"),
    Shell("org.eclipse.swt.widgets.Shell"),
    ToolTip("org.eclipse.swt.widgets.ToolTip"),
    Transfer("org.eclipse.swt.dnd.Transfer"),
    Tray("org.eclipse.swt.widgets.Tray"),
    TrayItem("org.eclipse.swt.widgets.TrayItem"),
    WIN_OS("org.eclipse.swt.internal.win32.OS");

    private final String className;

    SWTClass(String className) {
        this.className = className;
    }

    /**
     * A new ReflectedClass each time, so init gives each wrapper its own instance.
     */
    public ReflectedClass getRef() throws ClassNotFoundException, IOException {
        return SWTFacade.getClass(className);
    }

    public Class<?> getClss() throws IOException, ClassNotFoundException {
        return SWTFacade.getClassLoader().loadClass(className);
    }
}
