/*
 * The base class for reflective wrappers of SWT dialogs. Subclasses must set innerObject, and
 * setText forwards the title to it, logging any failure.
 */
package zalmeno.desktop.swt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class Dialog {
    
    protected static final Logger logger = LoggerFactory.getLogger(Dialog.class);
    
    ReflectedClass innerObject;
    public void setText(String string) {
        try {
            innerObject.callMethod("setText", string);
        } catch (Throwable t) {
            logger.error(t.getMessage(),t);
        }
    }
    
}
