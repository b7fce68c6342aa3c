/*
 * The base class for reflective wrappers of SWT devices. It holds the wrapped object and forwards
 * isDisposed and dispose to it.
 */
package zalmeno.desktop.swt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class Device implements Drawable {
    
    private static Logger logger = LoggerFactory.getLogger(Device.class);
    
    protected ReflectedClass      innerObject;
    
    Device() {
    }
    
    /**
     * Wraps an existing SWT device object rather than creating a new one.
     */
    Device(Object innerObject) {
        this.innerObject= new ReflectedClass(innerObject);
    }

    /**
     * Returns false when the reflective call fails, so a failure reads as "not disposed".
     */
    public boolean isDisposed() {
        try {
            return innerObject.callMethodAsBoolean("isDisposed");
        } catch (Throwable t) {
            logger.error(t.getMessage(),t);
        }
        return false;
    }

    public void dispose() {
        try {
            innerObject.callMethod("dispose");
        } catch (Throwable t) {
            logger.error(t.getMessage(),t);
        }
    }
}
