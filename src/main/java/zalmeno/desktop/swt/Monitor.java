/*
 * Wraps an SWT monitor by reflection, either created fresh with a no-argument init or built around
 * an existing object. It reports the monitor's client area as a Rectangle wrapper, and
 * getClientArea returns null when the reflective call fails.
 */
package zalmeno.desktop.swt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Monitor {

	private static final Logger logger = LoggerFactory.getLogger(Monitor.class);

	ReflectedClass innerObject;

	public Monitor() {
		try {
			innerObject = SWTClass.Monitor.getRef();
			innerObject.init();
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public Monitor(Object innerObject) {
		this.innerObject = new ReflectedClass(innerObject);
	}

	public Rectangle getClientArea() {
		try {
			Object clientArea = innerObject.callMethod("getClientArea");
			return new Rectangle(clientArea);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return null;
	}

}
