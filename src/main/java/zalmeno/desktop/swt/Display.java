/*
 * Wraps the toolkit's display through reflective calls on innerObject, logging any failure of
 * those calls and answering false or null instead of throwing. getDefault wraps the static default
 * display in a new wrapper on each call, while the public constructor creates a new display. The
 * event loop methods, thread hand-off methods and the monitor, tray, cursor and menu lookups
 * forward to the display method of the same name and wrap any returned object in this package's
 * types.
 */
package zalmeno.desktop.swt;

import java.lang.reflect.Proxy;

class Display  extends Device {
    
    private static final org.slf4j.Logger logger=org.slf4j.LoggerFactory.getLogger(Display.class);

    
    /**
     * Two calls return two distinct wrappers around the same display object, so wrapper identity
     * cannot tell whether two results are the same display.
     */
    public static Display getDefault() {
        try {
            Object disp=SWTClass.Display.getRef().callStaticMethod("getDefault");
            return new Display(disp);
        } catch (Throwable t) {
      	  logger.error(t.getMessage(), t);
          return null;
        }
    }
    
    /**
     * Creates a new toolkit display through init rather than reusing the default one.
     */
    public Display() {
        try {
            innerObject=SWTClass.Display.getRef();
            innerObject.init();
        } catch (Throwable t) {
      	  logger.error(t.getMessage(), t);
        }
    }
    
    public static void setAppName(String name) {
        try {
            SWTClass.Display.getRef().callStaticMethod("setAppName", name);
        } catch (Throwable t) {
      	  logger.error(t.getMessage(), t);
        }
    }

    public Tray getSystemTray() {
        try {
            Object tray=innerObject.callMethod("getSystemTray");
            return new Tray(tray);
        } catch (Throwable t) {
      	  logger.error(t.getMessage(), t);
      	  return null;
        }
    }    
    
    
    /**
     * Wraps an existing display object; within this class only getDefault uses it.
     */
    private Display(Object disp) {
        super(disp);
    }

    
    public boolean readAndDispatch() {
        try {
          // Failure also yields false, which a caller cannot tell apart from an empty event queue.
          return innerObject.callMethodAsBoolean("readAndDispatch");
        } catch (Throwable t) {
      	  logger.error(t.getMessage(), t);
            return false;
        }        
    }
    
    
    public boolean sleep() {
        try {
          return innerObject.callMethodAsBoolean("sleep");
        } catch (Throwable t) {
      	  logger.error(t.getMessage(), t);
          return false;
        }        
    }
    
    
    /**
     * Blocks the caller until the runnable has run on the display's thread; asyncExec below queues
     * the runnable and returns at once.
     */
    public void syncExec(Runnable runnable) {
        try {
          innerObject.callMethod("syncExec",runnable);
        } catch (Throwable t) {
      	  logger.error(t.getMessage(), t);
        }        
    }
    
    
    public void asyncExec(Runnable runnable) {
        try {
            innerObject.callMethod("asyncExec",runnable);
        } catch (Throwable t) {
      	  logger.error(t.getMessage(), t);
        }        
        
    }
    
    
    public Monitor getPrimaryMonitor() {
        try {
            Object monitor=innerObject.callMethod("getPrimaryMonitor");
            return new Monitor(monitor);
        } catch (Throwable t) {
      	  logger.error(t.getMessage(), t);
      	  return null;
        }       
        
    }
    
    
    public Monitor[] getMonitors() {
        try {
            // Each element is wrapped in order; a failure at any point yields null rather than a
            // partly filled array.
            Object[] monitors=(Object[])innerObject.callMethod("getMonitors");
            Monitor[] ret=new Monitor[monitors.length];
            for (int i=0;i<monitors.length;i++) {
                ret[i]=new Monitor(monitors[i]);
            }
            return ret;
        } catch (Throwable t) {
      	  logger.error(t.getMessage(), t);
      	  return null;
        }       
        
        
    }
    
    
    public void addFilter (int eventType, Listener listener) {
        try {
            // The proxy handles every method of the listener interface the same way, passing
            // args[0] on as an Event; it has no try block of its own, so an exception from the
            // listener leaves the proxy.
            Object p=Proxy.newProxyInstance(SWTFacade.getClassLoader(), new Class[] {
                    SWTClass.Listener.getClss() },
                    (proxy,method, args) -> {
                        logger.debug("Filter  -> "+method.getName());
                        listener.handleEvent(new Event(args[0]));
                        
                        
                        return null;
                    });
            innerObject.callMethod("addFilter",eventType,p);
        } catch (Throwable t) {
      	  logger.error(t.getMessage(), t);
        }   
    }
    
    /**
     * The display owns its system cursors: they are shared, and the caller does not dispose them.
     */
    public Cursor getSystemCursor(int style) {
        try {
            return new Cursor(innerObject.callMethod("getSystemCursor", style));
        } catch (Throwable t) {
      	  logger.error(t.getMessage(), t);
          return null;
        }
    }

    public Menu getSystemMenu() {
        try {
            // Null on failure; otherwise a new Menu wraps whatever the call returns.
            Object menu=innerObject.callMethod("getSystemMenu");
            return new Menu(menu);
        } catch (Throwable t) {
      	  logger.error(t.getMessage(), t);
          return null;
        }    
    }
    

    
   
}
