/*
 * Wraps a reflective tray in one of two ways. It can wrap an existing object, such as the one
 * Display's getSystemTray returns, or create a new tray for a display and style.
 */
package zalmeno.desktop.swt;

import java.lang.reflect.InvocationTargetException;

public class Tray extends Widget {
	public Tray(Object obj) {
		try {
			innerObject = new ReflectedClass(obj);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	/**
	 * Runs on the UI thread and waits for it. A null result is passed on as null.
	 */
	public static Tray getTray() {
		Tray[] tray = new Tray[1];
		Display.getDefault().syncExec(() -> {
			tray[0] = Display.getDefault().getSystemTray();
		});
		return tray[0];
	}

	public Tray(Display display, int style) {
		try {
			innerObject = SWTClass.Tray.getRef();
			innerObject.init(display.innerObject.getObj(), style);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public TrayItem getItem(int index){
		try {
			// Only the four listed reflection exceptions are logged and turned into null. Any
			// other throwable reaches the caller.
			return new TrayItem(innerObject.callMethod("getItem", index));
		} catch (IllegalArgumentException ex) {
			logger.error(ex.getMessage(), ex);
		} catch (NoSuchMethodException ex) {
			logger.error(ex.getMessage(), ex);
		} catch (IllegalAccessException ex) {
			logger.error(ex.getMessage(), ex);
		} catch (InvocationTargetException ex) {
			logger.error(ex.getMessage(), ex);
		}
		return null;
	}
}
