/*
 * Registers a named function in an SWT browser through a dynamic proxy that implements the SWT
 * Function interface. Each call from the browser is forwarded to function(Object[]), which
 * subclasses override to return a result.
 */
package zalmeno.desktop.swt;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BrowserFunction {
    private static final Logger logger = LoggerFactory.getLogger(BrowserFunction.class);
	ReflectedClass		innerObject;
    
    public BrowserFunction(Browser browser, String name) {
         try {
            // The proxy forwards calls from the SWT browser function to function(Object[])
            Object p = Proxy.newProxyInstance(SWTFacade.getClassLoader(),
                                                             new Class<?>[] { SWTClass.Function.getClss() }, (Object proxy,Method method,Object[] args) -> {
            	// The first proxy argument is cast to Object[] as the script's arguments; a call
            	// with no arguments passes null.
            	if( args.length>0 )
            		return function((Object[])args[0]);
            	else
            		return function(null);});
            innerObject = SWTClass.BrowserFunction.getRef();
            innerObject.init(browser.innerObject.getObj(),name,p);
        } catch (Throwable t) {
        	logger.error(t.getMessage(),t);
        }
    }
    
    /**
     * Returns null unless a subclass overrides it.
     */
    public Object function(Object[] arguments ) {
        return null;
    }
}
