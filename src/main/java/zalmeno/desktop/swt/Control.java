/*
 * Forwards each control operation by name to a reflectively held toolkit control in innerObject.
 * Every method catches any Throwable, logs it and returns 0 or null where a value is expected, so
 * failures never reach the caller. The add methods build dynamic proxies that implement the
 * toolkit's key, mouse or mouse-track listener interface, loaded through the facade's class
 * loader. Each proxy routes a callback by its method name to the matching Listener, and any of
 * those may be null. The mouse proxies are kept in fields so the remove methods can detach the
 * same object, and the key proxy uses lastKeyTime and lastKeys to drop repeated deliveries.
 */
package zalmeno.desktop.swt;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

abstract class Control extends Widget implements Drawable {
    
    /**
     * Proxy from the latest addKeyListener call; each new call overwrites it.
     */
    private Object keyListener=null;
    /**
     * Proxy from the latest addMouseListener call, kept so removeMouseListener can pass the same
     * object back; null when none is attached.
     */
    private Object mouseListener=null;
    private Object mouseTrackListener=null;
    /**
     * Time of the newest key event the key proxy accepted; null until the first event, which the
     * proxy then always accepts.
     */
    private Integer lastKeyTime=null;
    /**
     * Keys (callback name plus key code) already accepted at lastKeyTime; emptied whenever an
     * event with a newer time arrives.
     */
    private final Set<String> lastKeys=new HashSet<>();

    public long getHandle() {
        try {
            // Reads the control's handle field directly; 0 stands for failure.
            return innerObject.getLong("handle");
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
            return 0;
        }
    }     
    
    public void setSize(int width, int height) {
        try {
            innerObject.callMethod("setSize",width,height);
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }

    
    public void setLocation(int x, int y) {
        try {
            innerObject.callMethod("setLocation",x,y);
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }

    
    public Point getLocation() {
        try {
            // A new Point wraps each returned location; null when the call fails.
            return new Point(innerObject.callMethod("getLocation"));
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
            return null;
        }
    }

    
    public void setCursor(Cursor cursor) {
        try {
            // Passes the raw toolkit object held by the wrapper's innerObject, as setBounds and
            // the move methods also do.
            innerObject.callMethod("setCursor",cursor.innerObject.getObj());
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }

    
    public void setBounds(Rectangle rect) {
        try {
            innerObject.callMethod("setBounds",rect.innerObject.getObj());
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }

    
    public void setBounds(int x, int y, int width, int height) {
        try {
            innerObject.callMethod("setBounds",x,y,width,height);
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }

    
    public void moveBelow(Control control) {
        try {
            // The argument is dereferenced directly, so a null control ends in the catch and is
            // only logged, and no move is made.
            innerObject.callMethod("moveBelow",control.innerObject.getObj());
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }

    
    public void moveAbove(Control control) {
        try {
            // a null control is passed through as a single null argument
            if (control==null) innerObject.callMethod("moveAbove",new Object[] {null});
            else innerObject.callMethod("moveAbove",control.innerObject.getObj());
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }

    
    public void redraw() {
        try {
            innerObject.callMethod("redraw");
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }
    
    public void setBackgroundImage(Image image) {
        try {
            innerObject.callMethod("setBackgroundImage",image.innerObject.getObj());
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }

    
    /**
     * In the toolkit, false suspends drawing of the control until a later call passes true.
     */
    public void setRedraw(boolean redraw) {
        try {
            innerObject.callMethod("setRedraw",redraw);
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }

    
    /**
     * Registers one proxy for both key callbacks; a null Listener means that kind of event is
     * ignored.
     */
    public void addKeyListener(final Listener keyReleasedListener,final Listener keyPressedListener) {
        try {
            keyListener=Proxy.newProxyInstance(SWTFacade.getClassLoader(), new Class[] {
                    SWTClass.KeyListener.getClss() },
                    (proxy,method, args) -> {
                        
                        try {
                        // WebKitGTK hands a key event to a browser's listeners again for each
                        // widget it passes through, even after newer events: only the first
                        // delivery of an event, known by its time and key, counts.
                        KeyEvent event = new KeyEvent(args[0]);
                        // A press and a release of the same key at the same time give different
                        // keys, so both can pass the filter; for example keyPressed with code 97
                        // gives keyPressed97.
                        String key = method.getName() + event.getKeyCode();
                        // Times are compared by their difference, which stays right when the
                        // 32-bit event time wraps.
                        int age = lastKeyTime == null ? 1 : event.getTime() - lastKeyTime;
                        // Example: with lastKeyTime 500 and lastKeys holding keyPressed97, another
                        // keyPressed97 at 500 has age 0 and add returns false, so it is dropped;
                        // keyReleased97 at 500 is added and passes; any event at 499 has age -1
                        // and is dropped.
                        if (age < 0 || age == 0 && !lastKeys.add(key)) return null;
                        // A newer time starts a fresh window in which only this key is remembered;
                        // the very first event gets age 1 from the null check and lands here.
                        if (age > 0) {
                            lastKeyTime = event.getTime();
                            lastKeys.clear();
                            lastKeys.add(key);
                        }
                        // Any callback name other than keyPressed is handled as a release.
                        if (method.getName().equals("keyPressed")) {
                            if (keyPressedListener!=null) keyPressedListener.handleEvent(event);
                        } else {
                            if (keyReleasedListener!=null) keyReleasedListener.handleEvent(event);
                        }
                        } catch (Throwable t) {
                            // Errors from a Listener are logged inside the proxy, so they never
                            // propagate into the toolkit's event dispatch.
                            logger.error(t.getMessage(), t);
                        }
                        return null;
                    });
            innerObject.callMethod("addKeyListener",keyListener);

        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }
    
    /**
     * Each call replaces the mouseListener field, so after two calls removeMouseListener detaches
     * only the latest proxy.
     */
    public void addMouseListener(final Listener mouseDoubleClickListener,final Listener mouseDownListener,final Listener mouseUpListener) {
        try {
            
            mouseListener=Proxy.newProxyInstance(SWTFacade.getClassLoader(), new Class[] {
                    SWTClass.MouseListener.getClss() },
                    (proxy,method, args) -> {
                        
                        try {
                            // Names other than the three callbacks fall to default and are
                            // ignored; each branch wraps the toolkit event in a KeyEvent before
                            // handing it on.
                            switch (method.getName()) {
                                case "mouseDoubleClick":
                                    if (mouseDoubleClickListener!=null) mouseDoubleClickListener.handleEvent(new KeyEvent(args[0]));
                                    break;
                                case "mouseDown":
                                    if (mouseDownListener!=null) mouseDownListener.handleEvent(new KeyEvent(args[0]));
                                    break;
                                case "mouseUp":
                                    if (mouseUpListener!=null) mouseUpListener.handleEvent(new KeyEvent(args[0]));
                                    break;
                                default:
                                    break;                            }
                        } catch (Throwable t) {
                            logger.error(t.getMessage(), t);
                        }
                        return null;
                    });
            // The field is assigned before registering, so if this call fails the field still
            // holds the proxy and removeMouseListener will try to detach it.
            innerObject.callMethod("addMouseListener",mouseListener);

        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }
    
    /**
     * Same routing as addMouseListener, for enter, exit and hover callbacks.
     */
    public void addMouseTrackListener(final Listener mouseEnterListener,final Listener mouseExitListener,final Listener mouseHoverListener) {
        try {
            mouseTrackListener=Proxy.newProxyInstance(SWTFacade.getClassLoader(), new Class[] {
                    SWTClass.MouseTrackListener.getClss() },
                    (proxy,method, args) -> {
                        
                        try {
                            switch (method.getName()) {
                                case "mouseEnter":
                                    if (mouseEnterListener!=null) mouseEnterListener.handleEvent(new KeyEvent(args[0]));
                                    break;
                                case "mouseExit":
                                    if (mouseExitListener!=null) mouseExitListener.handleEvent(new KeyEvent(args[0]));
                                    break;
                                case "mouseHover":
                                    if (mouseHoverListener!=null) mouseHoverListener.handleEvent(new KeyEvent(args[0]));
                                    break;
                                default:
                                    break;                            }
                        } catch (Throwable t) {
                            logger.error(t.getMessage(), t);
                        }
                        return null;
                    });
            innerObject.callMethod("addMouseTrackListener",mouseTrackListener);

        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }
    
    /**
     * The field is cleared even if detaching fails, so a repeat call does nothing.
     */
    public void removeMouseListener() {
        if (mouseListener!=null) {
            try {
                innerObject.callMethod("removeMouseListener",mouseListener);
            } catch (Throwable t) {
                logger.error(t.getMessage(), t);
            }
            mouseListener=null;
        }
    }
    
    /**
     * Like removeMouseListener: the field is cleared whether or not detaching succeeds.
     */
    public void removeMouseTrackListener() {
        if (mouseTrackListener!=null) {
            try {
                innerObject.callMethod("removeMouseTrackListener",mouseTrackListener);
            } catch (Throwable t) {
                logger.error(t.getMessage(), t);
            }
            mouseTrackListener=null;
        }
    }

}
