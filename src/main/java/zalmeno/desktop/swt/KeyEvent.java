/*
 * Extends the reflected event wrapper with reads of the key state mask, key code, time and key
 * location from the underlying SWT event. Each getter returns -1 if the field read fails. The
 * logger is registered under Event's class, so entries appear under that name.
 */
package zalmeno.desktop.swt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyEvent extends Event {

	private static final Logger logger = LoggerFactory.getLogger(Event.class);

	KeyEvent() {
	}

	public KeyEvent(Object innerObject) {
		super(innerObject);
	}

	public int getStateMask() {
		try {
			return innerObject.getInt("stateMask");
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return -1;
	}

	public int getKeyCode() {
		try {
			return innerObject.getInt("keyCode");
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return -1;
	}
	
	public int getTime() {
		try {
			return innerObject.getInt("time");
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return -1;
	}

	public int getKeyLocation() {
		try {
			return innerObject.getInt("keyLocation");
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return -1;
	}
}
