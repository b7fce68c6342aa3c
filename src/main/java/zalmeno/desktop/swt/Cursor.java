package zalmeno.desktop.swt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Cursor extends Resource {
    
    private static final Logger logger = LoggerFactory.getLogger(Cursor.class);
    
    /**
     * The style value is passed unchanged to the SWT Cursor constructor along with the device.
     */
    Cursor(Device device, int style) {
        super();
        try {
            innerObject = SWTClass.Cursor.getRef();
            innerObject.init(device.innerObject.getObj(),style);
        } catch (Throwable t) {
        	logger.error(t.getMessage(),t);
        }
    }

    /**
     * Wraps an existing SWT Cursor, such as one of the display's system cursors.
     */
    Cursor(Object innerObject) {
        this.innerObject = new ReflectedClass(innerObject);
    }
}
