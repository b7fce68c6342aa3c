/*
 * Wraps an SWT Browser that is reached through reflection, forwarding each call by method name to
 * the wrapped object. Each method catches any Throwable, logs it, and returns false or null
 * instead of throwing. Progress callbacks are bridged through a dynamic proxy that implements the
 * SWT ProgressListener interface.
 */
package zalmeno.desktop.swt;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Browser extends Composite {
    private static final Logger logger = LoggerFactory.getLogger(Browser.class);
    
    public Browser(Composite parent, int style) {
         try {
            // A failure here is only logged, so the constructor completes even if the wrapped
            // browser was not initialised.
            innerObject = SWTClass.Browser.getRef();
            innerObject.init(parent.innerObject.getObj(),style);
        } catch (Throwable t) {
        	logger.error(t.getMessage(),t);
        }
    }

    public void addProgressListener(ProgressListener listener) {
         try {
            // The proxy is built with SWTFacade's class loader, which is used to load the SWT
            // interface. It dispatches on the method name: a name containing "changed" goes to
            // changed, one containing "completed" goes to completed, and any other call returns
            // null.
            Object p = Proxy.newProxyInstance(SWTFacade.getClassLoader(),
                                                             new Class<?>[] { SWTClass.ProgressListener.getClss() }, (Object proxy,Method method,Object[] args) -> {
                                                            	 logger.debug("Browser ProgressListener " + method.getName());
                if( method.getName()!=null && method.getName().contains("changed"))
                    listener.changed(new ProgressEvent(args[0]));
                else if( method.getName()!=null && method.getName().contains("completed") )
                    listener.completed(new ProgressEvent(args[0]));
            return null;});
            innerObject.callMethod("addProgressListener",p);
        } catch (Throwable t) {
        	logger.error(t.getMessage(),t);
        }
    }
    
    public boolean setText(String html) {
        try {
            return innerObject.callMethodAsBoolean("setText", html);
        } catch (Throwable t) {
        	logger.error(t.getMessage(),t);
           return false;
        }
    }
    
    public boolean setUrl(String url) {
        try {
            return innerObject.callMethodAsBoolean("setUrl", url);
        } catch (Throwable t) {
        	logger.error(t.getMessage(),t);
           return false;
        }
    }
    
    public boolean execute(String script) {
        try {
            return innerObject.callMethodAsBoolean("execute", script);
        } catch (Throwable t) {
        	logger.error(t.getMessage(),t);
           return false;
        }
    }
    
    /**
     * Returns null both when the script yields null and when the call fails.
     */
    public Object evaluate(String script) {
    	Object obj=null;
        try {
            obj = innerObject.callMethod("evaluate", script);
        } catch (Throwable t) {
        	logger.error(t.getMessage(),t);
        }
        return obj;
    }
}
