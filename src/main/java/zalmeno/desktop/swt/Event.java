/*
 * Wraps a raw SWT event by reflection, reading x and y and writing the doit flag back onto it. A
 * failed read is logged and returns -1. The no-argument constructor leaves innerObject null for
 * subclasses to fill.
 */
package zalmeno.desktop.swt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Event {

	private static final Logger logger = LoggerFactory.getLogger(Event.class);

	ReflectedClass innerObject;

	Event() {
	}

	public Event(Object innerObject) {
		this.innerObject = new ReflectedClass(innerObject);
	}

	public int getX() {
		try {
			return innerObject.getInt("x");
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return -1;
	}

	public int getY() {
		try {
			return innerObject.getInt("y");
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return -1;
	}

	public void doit(boolean doit) {
		try {
			innerObject.setBoolean("doit", doit);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

}
