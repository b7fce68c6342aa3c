/*
 * Abstract base for event callbacks. The constructor fetches the reflected SWT listener reference,
 * and subclasses supply handleEvent. The protected logger is shared with subclasses.
 */
package zalmeno.desktop.swt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class Listener {
	protected static final Logger logger = LoggerFactory.getLogger(Listener.class);

	ReflectedClass innerObject;

	public Listener() {
		try {
			innerObject = SWTClass.Listener.getRef();
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public abstract void handleEvent(Event e);

}
