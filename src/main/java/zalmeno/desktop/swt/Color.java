/*
 * Creates an SWT Color reflectively on the given Device from red, green, blue and alpha values,
 * logging any failure instead of throwing it.
 */
package zalmeno.desktop.swt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Color extends Resource {
    private static final Logger logger = LoggerFactory.getLogger(Color.class);
    
    public Color(Device dev,int R,int G,int B,int A) {
        try {
            innerObject = SWTClass.Color.getRef();
            innerObject.init(dev.innerObject.getObj(),R,G,B,A);
        } catch (Throwable t) {
        	logger.error(t.getMessage(),t);
        }
    }
}
