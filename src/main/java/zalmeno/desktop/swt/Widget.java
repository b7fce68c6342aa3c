/*
 * Base for the reflective wrappers: subclasses set innerObject. addListener registers a proxy
 * implementing the listener interface; the proxy wraps each incoming raw event, its first
 * argument, in an Event before calling the given Listener. Registration failures are logged, not
 * thrown.
 */
package zalmeno.desktop.swt;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class Widget
{

    protected final static Logger logger = LoggerFactory.getLogger(Widget.class);

    protected ReflectedClass innerObject;

    public void addListener(int eventType, Listener listener) {
        try {
            Object p = Proxy.newProxyInstance(
                    SWTFacade.getClassLoader(), new Class[] { SWTClass.Listener.getClss() }, new InvocationHandler() {

                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            listener.handleEvent(new Event(args[0]));
                            return null;
                        }
                    });
            innerObject.callMethod("addListener", eventType, p);
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }

}
