package zalmeno.desktop;

import zalmeno.desktop.dom.DOMDocument;
import zalmeno.desktop.swt.DragAndDropInnerArea;
import zalmeno.desktop.swt.Point;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for view management. Contains implementations for common methods
 * for Swt and Jetty.
 *
 */
public abstract class View {

    protected final static Logger logger = LoggerFactory.getLogger(View.class);

    public enum ModalType {
        NONE, APPLICATION_MODAL, PARENT_MODAL;
    }

    protected ConcurrentHashMap<Long, ArrayDeque<String>> javascriptCallsPerThread = new ConcurrentHashMap<>();
    protected ConcurrentHashMap<Long, Boolean> bufferedPerThread = new ConcurrentHashMap<>();

    private final HashMap<String, List<Listener<Event>>> events = new HashMap<>();

    /**
     * Initializes View. Package-visible access only. Separates object
     * creation from object initialization, which uses framework-specific
     * classes.
     *
     * @param controller
     * @param parent
     * @param title
     * @param image
     * @param modalType
     * @param viewArea
     * @param dragArea
     * @param decorated
     * @param resizable
     * @param onTop
     * @throws Exception
     */
    void init(BaseController controller, View parent, String title, byte[] image, View.ModalType modalType, Region viewArea, Region dragArea, boolean decorated, boolean resizable, boolean onTop) throws Exception {
        this.initialize(controller, parent, title, image, modalType, viewArea, dragArea, decorated, resizable, onTop);
    }

    /**
     * Implemented by subclasses to provide framework-specific initialization
     * code.
     *
     * @param controller
     * @param parent
     * @param title
     * @param image
     * @param modalType
     * @param viewArea
     * @param dragArea
     * @param decorated
     * @param resizable
     * @param onTop
     * @throws Exception
     */
    protected abstract void initialize(BaseController controller, View parent, String title, byte[] image, View.ModalType modalType, Region viewArea, Region dragArea, boolean decorated, boolean resizable, boolean onTop) throws Exception;

    public abstract void show();

    public abstract void close();

    public abstract Object evaluate(String expression);

    public abstract void execute(String expression);

    public abstract void registerJsMethod(String name, BaseController controller);

    public abstract void setDimension(int width, int height);

    public abstract void setWindowDimension(int width, int height);

    public abstract void setClientAreaDimension(int width, int height);

    public abstract void setMinDimension(int width, int height);

    /**
     * Sets the View to start buffering events for the current thread. When
     * activated, all javascript execute|evaluate requests are buffered, allowing
     * the user to later execute them in one-shot.
     *
     */
    public void startBuffering() {
        long tid = Thread.currentThread().getId();
        bufferedPerThread.put(tid, Boolean.TRUE);
        javascriptCallsPerThread.put(tid, new ArrayDeque<String>());
    }

    public abstract void stopBuffering();

    public DOMDocument getDocument() {
        return new DOMDocument(this);
    }

    /**
     * Adds/update listeners to elements.
     *
     * @param id
     * @param event
     * @param listener
     * @param replace
     */
    public synchronized void setEventListenerById(String id, DOMEvent event, Listener<Event> listener, boolean replace) {
        this.execute("document.getElementById(\"" + JsUtils.escapeJs(id) + "\").addEventListener(\"" + JsUtils.escapeJs(event.name().toLowerCase()) + "\",mainEvent);");
        String listenerId = id + "_" + event.name().toLowerCase();
        if (!events.containsKey(listenerId) || replace) {
            events.put(listenerId, new ArrayList<Listener<Event>>());
        }
        events.get(listenerId).add(listener);
    }

    /**
     * Removes listeners from elements.
     *
     * @param id
     * @param event
     * @param listener
     */
    public synchronized void removeEventListenerById(String id, DOMEvent event, Listener<Event> listener) {
        String listenerId = id + "_" + event.name().toLowerCase();
        List<Listener<Event>> listeners = events.get(listenerId);
        if (listeners != null) {
            listeners.remove(listener);
        }
        if (listeners == null || listeners.isEmpty()) {
            this.execute("document.getElementById(\"" + JsUtils.escapeJs(id) + "\").removeEventListener(\"" + JsUtils.escapeJs(event.name().toLowerCase()) + "\",mainEvent);");
        }
    }

    /**
     * Fires all listeners for a certain event in order.
     *
     * @param jsonEvent
     */
    void fireEvent(String jsonEvent) {
        try {
            Event event = new Event(jsonEvent);
            String listenerId = event.getCallerId() + "_" + event.getType();
            List<Listener<Event>> listeners = events.get(listenerId);
            if (listeners != null) {
                // A copy, so that a listener may add or remove listeners while they are notified.
                for (final Listener<Event> listener : new ArrayList<>(listeners)) {
                    listener.notify(event);
                }
            }
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    public abstract int getInnerCurrentWidth();

    public abstract int getInnerCurrentHeight();

    public abstract int getShellWidth();

    public abstract int getShellHeight();

    public abstract int getShellBoundWidth();

    public abstract int getShellBoundHeight();

    public abstract int getClientAreaWidth();

    public abstract int getClientAreaHeight();

    public abstract String getBrowserVersion();

    public abstract Object getWindow();

    public abstract void forceActive();

    public abstract void setActive();

    public abstract void setLocation(int x, int y);

    public abstract Point getLocation();

    public abstract void onDragEnter();

    public abstract void onDragError();

    public abstract void onDragEnd();

    public abstract void onClose(Listener<Event> listener);

    public abstract void onShow(Listener<Event> listener);

    public abstract boolean isVisible();

    public abstract void setVisible(boolean visible);

    public abstract void maximize();

    public abstract void minimize(boolean minimize);

    public abstract void onResize(Runnable runnable);

    public abstract void redraw();

    public abstract void setDraggableDimension(int width, int height);

    public abstract void setTitle(String title);

    public abstract String getTitle();

    public abstract void toggleMaximization();

    public abstract void onMaximizationChange(Runnable run);

    public abstract boolean isMaximized();

    public abstract void setDraggableBarDimension(int width, int height);

    public abstract void enableDropEvent();

    public abstract void centerOnScreen();

    public abstract void removeDragAndDropInnerArea(DragAndDropInnerArea dropInnerArea);

    public abstract void addDragAndDropInnerArea(DragAndDropInnerArea dropInnerArea);

    public abstract void setDragAndDropEnabled(boolean dragAndDropEnabled);

    public abstract List<String> getDocumentStyles();
}
