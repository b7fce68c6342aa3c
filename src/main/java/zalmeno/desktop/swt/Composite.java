/*
 * Wraps an SWT Composite reflectively. The public constructor creates it under the parent's
 * wrapped widget, and setBackground passes on the Color's wrapped object.
 */
package zalmeno.desktop.swt;

class Composite extends Scrollable {
    
    /**
     * Leaves innerObject unset so that a subclass constructor can assign it.
     */
    Composite() {
    }
    
    public Composite(Composite parent, int style) {
         try {
            innerObject = SWTClass.Composite.getRef();
            innerObject.init(parent.innerObject.getObj(),style);
        } catch (Throwable t) {
        	logger.error(t.getMessage(),t);
        }
    }

    public void setBackground(Color color) {
        try {
            innerObject.callMethod("setBackground",color.innerObject.getObj());
        } catch (Throwable t) {
        	logger.error(t.getMessage(),t);
        }
    }

}
