/*
 * Shows a controller's page in the system web browser instead of a native window, talking to it
 * through one embedded Jetty server on localhost port 8888 shared by every view. initialize links
 * the view and controller and prepares two URLs. show starts the server for the first view and
 * opens the browser on the redirect URL, while later views ask an already open page to open their
 * index URL. Java-to-page calls go out as JSON over the controller's WebSocket session in
 * WSEvent.sessions and block until WSEvent.returns holds a reply for the calling thread.
 * Page-to-Java calls use generated JavaScript functions that POST to the index servlet.
 */
package zalmeno.desktop.jetty;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import zalmeno.desktop.BaseController;
import zalmeno.desktop.Listener;
import zalmeno.desktop.Region;
import zalmeno.desktop.View;
import zalmeno.desktop.swt.DragAndDropInnerArea;
import zalmeno.desktop.swt.Point;

import java.awt.Desktop;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.api.Session;

public class JettyView extends View {

    /**
     * One server for the whole JVM, built in the static block and started lazily by show.
     */
    private static Server server;
    /**
     * Registry of every initialized controller keyed by its id.
     */
    public static HashMap<String, BaseController> controllerMap = new HashMap<>();

    static {
        // Routes: /ws takes the WebSocket servlet, /index the page resource servlet and /redirect
        // the redirect servlet; the host and port are fixed, and the URLs built in initialize
        // repeat them.
        server = new Server();

        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(8888);
        server.addConnector(connector);

        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.setContextPath("/");

        server.setHandler(handler);

        ServletHolder holderEvents
                = new ServletHolder("ws", WSServlet.class);
        handler.addServlet(holderEvents, "/ws");

        handler.addServlet(JettyResource.class, "/index");
        handler.addServlet(JettyRedirect.class, "/redirect");

    }

    public Server getServer() {
        return server;
    }

    private String viewId = "/127.0.0.1:8888";
    private String redirectUrl = "";
    private String indexOpenScript = "";

    private BaseController controller = null;

    /**
     * Must run before show. It wires view and controller both ways, registers the controller and
     * fixes the size used by the URLs and the inner and client size getters. For id "2" and an
     * 800x600 area the redirect URL ends in controllerId=2&height=600&width=800. The id is parsed
     * as an integer, so a non-numeric id throws NumberFormatException here.
     */
    @Override
    protected void initialize(BaseController controller, View parent, String title, byte[] image, ModalType modalType, Region viewArea, Region dragArea, boolean decorated, boolean resizable, boolean onTop) throws Exception {
        this.controller = controller;
        controller.setView(this);
        JettyView.controllerMap.put(controller.getId(), controller);
        width = viewArea.getWidth();
        height = viewArea.getHeight();
        redirectUrl = String.format("http://localhost:8888/redirect?controllerId=%d&height=%d&width=%d", Integer.parseInt(controller.getId()), height, width);
        // Script run inside an existing browser page to open this view's index page as a new
        // resizable window of the same size.
        indexOpenScript = "window.open(\"http://localhost:8888/index?controllerId=" + controller.getId() + "\",\"_blank\",\"menubar=1,resizable=1,width=" + width + ",height=" + height + "\");";
    }

    @Override
    public void show() {
        try {
            if (server != null) {
                // Double-checked start under the server's lock so only one caller starts it; start
                // records whether this call did.
                boolean start = false;
                if (!server.isRunning()) {
                    synchronized (server) {
                        if (!server.isRunning()) {
                            server.start();
                            // Prints the server's component tree to standard error, then pauses
                            // two seconds before the browser is pointed at it.
                            server.dump(System.err);
                            Thread.sleep(2000);
                            start = true;
                        }
                    }
                }

                // Only the starting call opens the system browser, then blocks in join until the
                // server stops. Later views have no page of their own yet, so the open script goes
                // to the first open session of any controller.
                if (start) {
                    Desktop dsk = Desktop.getDesktop();
                    dsk.browse(URI.create(redirectUrl));
                    server.join();
                    System.out.println("Server Join");
                } else {
                    evaluate(indexOpenScript, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object evaluate(String expression) {
        return evaluate(expression, false);
    }

    /**
     * Generates a page-side function named after the key, with one parameter per Java parameter.
     * For one-parameter info on controller 1, function controller_1_info(par0) POSTs
     * {method:"controller_1_info",arg:{"par0":par0}} as JSON to index?controllerId=1, and the
     * reply status is only logged to the browser console. The name must already be a key of the
     * controller.
     */
    @Override
    public void registerJsMethod(String name, BaseController controller) {
        String js = "";
        Method method = controller.getJsMethod(name);
        String parameters = "";
        String parametersJson = "";
        int i = 0;
        for (Class par : method.getParameterTypes()) {
            if (parameters.equals("")) {
                parameters = parameters + "par" + i;
                parametersJson = parametersJson + "\"par" + i + "\":" + "par" + i;
            } else {
                parameters = parameters + ",par" + i;
                parametersJson = parametersJson + ",\"par" + i + "\":" + "par" + i;
            }
            i++;
        }
        js = js + "\nfunction " + name + "(" + parameters + "){\n"
                + "var xhr = new XMLHttpRequest();\n"
                + "var url = \"index?controllerId=" + controller.getId() + "\";\n"
                + "xhr.open(\"POST\", url, true);\n"
                + "xhr.setRequestHeader(\"Content-Type\", \"application/json\");\n"
                + "xhr.onreadystatechange = function () {\n"
                + "    if (xhr.readyState === 4 && xhr.status === 200) {\n"
                + "        var json = JSON.parse(xhr.responseText);\n"
                + "        console.log(\" status -->, \" + json.status);\n"
                + "    }\n"
                + "};\n"
                + "var arguments = {" + parametersJson + "};\n"
                + "var json = {method:\"" + name + "\",arg:arguments};\n"
                + "var data = JSON.stringify(json);\n"
                + "xhr.send(data);\n"
                + "}\n";
        this.getDocument().addScriptChild(js);
    }

    private Listener dropListener;

    /**
     * Makes the document draggable and points dragstart and dragend at the controller's
     * onJSDragEnter and onJSDragEnd functions, which call back into this view's onDragEnter and
     * onDragEnd.
     */
    public void setDropListener(Listener listener) {
        dropListener = listener;
        this.getDocument().setAttribute("draggable", "true");
        this.getDocument().setAttribute("ondragstart", "controller_" + controller.getId() + "_onJSDragEnter()");
        this.getDocument().setAttribute("ondragend", "controller_" + controller.getId() + "_onJSDragEnd()");
    }

    @Override
    final public void onDragEnter() {
        
    }

    @Override
    final public void onDragEnd() {
        
    }

    private int width, height;

    /**
     * Sends one expression to the page and waits for its result. A leading "return " is stripped
     * before sending but still decides the outcome: without it every result is null, so
     * execute-style calls wait for completion and discard the value.
     */
    private Object evaluate(String expression, boolean firstValidView) {
        try {
            String sendExpression = expression;
            if (expression.startsWith("return ")) {
                sendExpression = expression.substring(7);
            }
            // With firstValidView false, a view whose browser has not connected returns null
            // without sending; with true it borrows the first open session of any controller.
            Session session = WSEvent.sessions.get(controller.getId());

            if (session == null) {
                if (firstValidView) {
                    for (Map.Entry<String, Session> entry : WSEvent.sessions.entrySet()) {
                        if (entry.getValue().isOpen()) {
                            session = entry.getValue();
                            break;
                        }
                    }
                } else {
                    return null;
                }
            }
            // Replies are matched by thread name plus thread id, so each thread has one call in
            // flight at a time; any earlier reply under that key is dropped first so it cannot
            // pass for this call's answer.
            String threadId = Thread.currentThread().getName() + "" + Thread.currentThread().getId();
            WSEvent.returns.remove(threadId);
            JsonObject newObject = new JsonObject();
            newObject.addProperty("ThreadId", threadId);
            newObject.addProperty("evaluate", sendExpression);
            // Locking the remote endpoint serializes sends from several threads evaluating on the
            // same session.
            synchronized (session.getRemote()) {
                session.getRemote().sendString(newObject.toString());
            }
            // After a 50 ms pause the loop polls every 100 ms for up to 601 tries, so a silent
            // page costs about a minute before the call gives null; interrupts are printed and
            // polling goes on.
            Thread.sleep(50);
            JsonElement objReturn = null;
            int i = 0;
            while (!WSEvent.returns.containsKey(threadId) && i <= 600) {
                try {
                    Thread.sleep(100);
                    i++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            objReturn = WSEvent.returns.remove(threadId);

            // Missing or "undefined" gives null, "{}" the string EMPTY_OBJECT, JSON booleans a
            // Boolean, any number a Double (3 comes back as 3.0), and other primitives a String.
            if (objReturn == null) {
                return null;
            } else if (objReturn.isJsonPrimitive() && objReturn.getAsString().equals("undefined")) {
                return null;
            } else if (!expression.startsWith("return ")) {
                return null;
            } else if (objReturn.toString().equals("{}")) {
                return "EMPTY_OBJECT";
            } else if (objReturn.isJsonPrimitive() && objReturn.getAsJsonPrimitive().isBoolean()) {
                return objReturn.getAsBoolean();
            } else if (objReturn.isJsonPrimitive() && objReturn.getAsJsonPrimitive().isNumber()) {
                return objReturn.getAsDouble();
            } else if (objReturn.isJsonPrimitive()) {
                return objReturn.getAsString();
            } else {
                // An object or array comes back as its JSON text.
                return objReturn.toString();
            }
        } catch (Throwable e) {
            // Any failure, from sending or from reading the reply, is printed and turned into null
            // instead of reaching the caller.
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Blocks until the browser's WebSocket for this controller appears in WSEvent.sessions,
     * polling every 100 ms for up to 601 tries, about a minute; viewOnLoad calls it before
     * registering JS methods, and a timeout throws IOException.
     */
    public void waitViewReady() throws IOException {
        Session session = WSEvent.sessions.get(controller.getId());
        int i = 0;
        while (!WSEvent.sessions.containsKey(controller.getId()) && i <= 600) {
            try {
                Thread.sleep(100);
                i++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (WSEvent.sessions.get(controller.getId()) == null) {
            throw new IOException("No WebSocketComunication Extabilished");
        }
    }

    @Override
    public void close() {
        // Closes the window through the page itself, so it takes effect only while a session is
        // connected.
        evaluate("window.close();");
    }

    @Override
    public void setDimension(int width, int height) {

    }

    @Override
    public void setWindowDimension(int width, int height) {
        setDimension(width, height);
    }

    @Override
    public void setClientAreaDimension(int width, int height) {
        setDimension(width, height);
    }

    @Override
    public int getShellBoundWidth() {
        return getShellWidth();
    }

    @Override
    public int getShellBoundHeight() {
        return getShellHeight();
    }

    @Override
    public int getClientAreaWidth() {
        // Client-area size is the width and height given at initialize, not a measured value.
        return getInnerCurrentWidth();
    }

    @Override
    public int getClientAreaHeight() {
        return getInnerCurrentHeight();
    }

    @Override
    public String getBrowserVersion() {
        return "Browser version not available";
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public Object getWindow() {
        return null;
    }

    @Override
    public void forceActive() {
        evaluate("window.focus()");
    }

    @Override
    public void setActive() {
        evaluate("window.focus()");
    }

    @Override
    public void execute(String expression) {
        // execute reuses evaluate, so it blocks until the page replies or the wait runs out.
        this.evaluate(expression);
    }

    @Override
    public void stopBuffering() {

    }

    @Override
    public void maximize() {

    }

    @Override
    public void minimize(boolean minimize) {
    }

    @Override
    public int getShellWidth() {
        return -1;
    }

    @Override
    public int getShellHeight() {
        return -1;
    }

    @Override
    public int getInnerCurrentWidth() {
        return width;
    }

    @Override
    public int getInnerCurrentHeight() {
        return height;
    }

    @Override
    public void onResize(Runnable runnable) {
        
    }

    @Override
    public void redraw() {
        
    }

    @Override
    public void onClose(Listener listener) {
        
    }

    @Override
    public void setMinDimension(int width, int height) {
        
    }

    @Override
    public void setDraggableDimension(int width, int height) {
        
    }

    @Override
    public void setTitle(String title) {
        
    }

    @Override
    public void onShow(Listener listener) {

    }

    @Override
    public void setLocation(int x, int y) {

    }

    @Override
    public Point getLocation() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void toggleMaximization() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isMaximized() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setDraggableBarDimension(int width, int height) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void enableDropEvent() {
    }

    @Override
    public void onMaximizationChange(Runnable run) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void centerOnScreen() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getTitle() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeDragAndDropInnerArea(DragAndDropInnerArea dropInnerArea) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addDragAndDropInnerArea(DragAndDropInnerArea dropInnerArea) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setDragAndDropEnabled(boolean dragAndDropEnabled) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<String> getDocumentStyles() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onDragError() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
