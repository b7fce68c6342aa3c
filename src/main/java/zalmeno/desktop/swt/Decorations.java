/*
 * Sets the image and title text of the wrapped SWT object by reflection and reads the title back,
 * logging any failure.
 */
package zalmeno.desktop.swt;

class Decorations extends Canvas {

    
    public void setImage(Image image) {
        try {
            innerObject.callMethod("setImage",image.innerObject.getObj());
        } catch (Throwable t) {
            logger.error(t.getMessage(),t);
        }
    }

    public void setText(String string) {
        try {
            innerObject.callMethod("setText",string);
        } catch (Throwable t) {
            logger.error(t.getMessage(),t);
        }
    }

    /**
     * Returns null both for a null result and when the call fails, including a result that is not
     * a String: the ClassCastException from the cast is caught and logged.
     */
    public String getText() {
    	Object obj;
        try {
            obj = innerObject.callMethod("getText");
            if( obj==null )
                return null;
            return (String)obj;
            
        } catch (Throwable t) {
            logger.error(t.getMessage(),t);
        }
        return null;
    }
}
