/*
 * Wraps a reflectively loaded top-level window. Each constructor gets a fresh reference from
 * SWTClass.Shell and initializes it with the parent's underlying object and a style. Every other
 * method forwards by name to that reference through innerObject. Calls run on the calling thread,
 * with no syncExec. Failures are caught and reported instead of thrown, so the query methods
 * answer false or null.
 */
package zalmeno.desktop.swt;

import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Shell extends Decorations {

	private static final Logger logger = LoggerFactory.getLogger(Shell.class);

	/**
	 * If getRef or init throws, the error is only logged. A null innerObject then makes each later
	 * call fail inside its own try and fall back to its default.
	 */
	public Shell(Display display, int style) {
		try {
			innerObject = SWTClass.Shell.getRef();
			innerObject.init(display.innerObject.getObj(), style);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public Shell(Shell shell, int style) {
		try {
			innerObject = SWTClass.Shell.getRef();
			innerObject.init(shell.innerObject.getObj(), style);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	@Override
	public void addListener(int eventType, Listener listener) {
		try {
			// The listener interface is loaded through SWTFacade's class loader, so the proxy is
			// built against that loader. Its handler wraps the first argument, the raw event, in
			// an Event for the caller's listener.
			Object p = Proxy.newProxyInstance(
					SWTFacade.getClassLoader(), new Class[] { SWTClass.Listener.getClss() }, (proxy, method, args) -> {
						listener.handleEvent(new Event(args[0]));
						return null;
					});
			innerObject.callMethod("addListener", eventType, p);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public void setMinimumSize(int width, int height) {
		try {
			innerObject.callMethod("setMinimumSize", width, height);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public void open() {
		try {
			innerObject.callMethod("open");
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public void close() {
		try {
			innerObject.callMethod("close");
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public void forceActive() {
		try {
			innerObject.callMethod("forceActive");
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public void setActive() {
		try {
			innerObject.callMethod("setActive");
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public boolean isVisible() {
		try {
			return innerObject.callMethodAsBoolean("isVisible");
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		// A false here also means the reflective call failed, so it cannot be told apart from a
		// hidden window.
		return false;
	}

	public void setVisible(boolean visible) {
		try {
			innerObject.callMethod("setVisible", visible);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void setMinimized(boolean minimized) {
		try {
			innerObject.callMethod("setMinimized", minimized);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void setMaximized(boolean maximized) {
		try {
			innerObject.callMethod("setMaximized", maximized);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public void setRegion(Region region) {
		try {
			innerObject.callMethod("setRegion", region.innerObject.getObj());
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public Rectangle getClientArea() {
		try {
			Object obj = innerObject.callMethod("getClientArea");
			// A null reply is passed on as null instead of being wrapped in a Rectangle.
			if (obj == null)
				return null;
			return new Rectangle(obj);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return null;
	}

	public Point getSize() {
		try {
			return new Point(innerObject.callMethod("getSize"));
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return null;
	}

	public Rectangle getBounds() {
		try {
			Object obj = innerObject.callMethod("getBounds");
			if (obj == null)
				return null;
			return new Rectangle(obj);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return null;
	}

}
