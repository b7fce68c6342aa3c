/*
 * Wraps one HTML page as a controller whose annotated Java methods the page's JavaScript can call.
 * Construction loads and parses the page, injects the shared stylesheet and scripts, takes a
 * numeric id from a shared counter and collects the JSFunction methods under id-prefixed names.
 * After setView attaches a View, the page's viewOnLoad call registers those names with it. From
 * then on page events go to the view's listeners, log text goes to the logger and drag notices go
 * to the view. Child controllers hand title and body-id lookups up the parent chain to the root.
 */
package zalmeno.desktop;

import zalmeno.desktop.annotation.JSFunction;
import zalmeno.desktop.jetty.JettyView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseController {

    public final static Logger logger = LoggerFactory.getLogger(BaseController.class);

    /**
     * Shared source of controller ids; the static block below starts it at 1, so the first
     * controller gets id "1", the next "2", and so on.
     */
    public final static AtomicInteger CONTROLLER_ID_SINGLETON = new AtomicInteger();

    protected View view = null;

    private String mainResource;

    private Document htmlDocument;

    private String id = "";
    private String bodyId = "";

    private Runnable onDragEnter = null;
    private Runnable onDragError = null;
    private Runnable onDragLeave = null;
    private Listener onDropEvent = null;

    private boolean loaded = false;

    protected BaseController parent;

    static {
        CONTROLLER_ID_SINGLETON.set(1);
    }

    /**
     * JS-callable methods keyed as "controller_<id>_<method name>", e.g. "controller_3_info" for
     * info on controller 3; the key holds only the name, so overloads of one name share a single
     * entry.
     */
    HashMap<String, Method> lstJsFunction = new HashMap<>();

    public BaseController() {
    }

    public BaseController(String mainResource, BaseController parentController) {
        ArrayList<String> js = new ArrayList<>(0);
        this.initialize(mainResource, js, parentController);
    }

    public BaseController(String mainResource, List<String> javascript, BaseController parentController) {
        this.initialize(mainResource, javascript, parentController);
    }

    /**
     * The id must be assigned before the method scan at the end, because every key in
     * lstJsFunction embeds it.
     */
    private void initialize(String mainResource, List<String> javascript, BaseController parentController) {

        id = "" + CONTROLLER_ID_SINGLETON.getAndIncrement();
        this.mainResource = mainResource;
        parent = parentController;

        InputStream mainIs = this.getClass().getResourceAsStream(mainResource);
        String html = ResUtils.toString(mainIs, true);

        htmlDocument = Jsoup.parse(html);

        // The base stylesheet goes into every page, but jQuery and base.js go only into a root
        // page (no parent), and caller scripts are appended after them in list order.
        Element baseCss = htmlDocument.createElement("link");
        baseCss.attr("rel", "stylesheet");
        baseCss.attr("type", "text/css");
        baseCss.attr("href", "/zalmeno/desktop/basecss/base.css");
        Element head = htmlDocument.head();
        baseCss.appendTo(head);
        if (parent == null) {
            Element jQuery = htmlDocument.createElement("script");
            jQuery.attr("src", "/zalmeno/desktop/jquery/jquery-3.3.1.js");
            jQuery.appendTo(head);

            Element script = htmlDocument.createElement("script");
            script.attr("src", "/zalmeno/desktop/basejs/base.js");
            script.appendTo(head);
        }

        for (String js : javascript) {
            Element scr = htmlDocument.createElement("script");
            scr.attr("src", js);
            scr.appendTo(head);
        }

        Element bodyElem = htmlDocument.body();
        if (bodyElem != null) {
            this.bodyId = bodyElem.id();
        }

        htmlDocument.html();

        // getMethods lists public methods including inherited ones, so the annotated methods of
        // this class (eventDispacher, info, viewOnLoad and the rest) are collected for every
        // subclass too.
        Method[] methods = this.getClass().getMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(JSFunction.class)) {
                lstJsFunction.put("controller_" + id + "_" + method.getName(), method);
            }
        }
    }

    @JSFunction
    public final void eventDispacher(String jsonEvent) {
        view.fireEvent(jsonEvent);
    }

    @JSFunction
    public final void info(String info) {
        logger.info("JS: " + info);
    }

    @JSFunction
    public final void error(String info) {
        logger.error("JS: " + info);
    }

    @JSFunction
    public final synchronized void viewOnLoad() {
        if (loaded) {
            return;
        }
        loaded = true;
        logger.debug("viewOnLoad controller: " + this.id);
        if (view instanceof JettyView) {
            try {
                ((JettyView) view).waitViewReady();
            } catch (IOException ex) {
                logger.error(ex.getMessage(), ex);
            }
        }
        for (String name : lstJsFunction.keySet()) {
            view.registerJsMethod(name, this);
        }

        // The browser context menu stays suppressed unless the system property
        // zalmeno.desktop.develop is exactly "true".
        String develop = System.getProperty("zalmeno.desktop.develop", "false");

        if (!develop.equals("true")) {
            view.getDocument().addJavascriptEventListener("contextmenu", "preventDef");
        }

        view.enableDropEvent();

        documentOnLoad();
    }

    @JSFunction
    public final void onJSDragEnter() {
        view.onDragEnter();
    }

    @JSFunction
    public final void onJSDragEnd() {
        view.onDragEnd();
    }

    public void setDropListener(Listener<Event> listener) {
        onDropEvent = listener;
    }

    public Listener<Event> getDropListener() {
        return onDropEvent;
    }

    public void setOnDragEnter(Runnable onDragEnter) {
        this.onDragEnter = onDragEnter;
    }

    public Runnable getOnDragEnter() {
        return onDragEnter;
    }

    public void setOnDragError(Runnable onDragError) {
        this.onDragError = onDragError;
    }

    public void setOnDragLeave(Runnable onDragLeave) {
        this.onDragLeave = onDragLeave;
    }

    public Runnable getOnDragLeave() {
        return onDragLeave;
    }

    /**
     * Each drag callback is optional; with none set the notice is dropped.
     */
    public void onDropEvent(Event event) {
        if (this.onDropEvent != null) {
            this.onDropEvent.notify(event);
        }
    }

    public void onDragError() {
        if (onDragError != null) {
            onDragError.run();
        }
    }

    public void onDragEnter() {
        if (onDragEnter != null) {
            onDragEnter.run();
        }
    }

    public void onDragLeave() {
        if (onDragLeave != null) {
            onDragLeave.run();
        }
    }

    protected void documentOnLoad() {
    }

    public String getMainResource() {
        return mainResource;
    }

    public Document getHtmlDocument() {
        return htmlDocument;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return this.view;
    }

    /**
     * Needs the view already set, since the method is registered with it at once as well as
     * recorded here.
     */
    public void addJsMethod(Method method) {
        String name = "controller_" + id + "_" + method.getName();
        lstJsFunction.put(name, method);
        view.registerJsMethod(name, this);
    }

    public Method getJsMethod(String name) {
        return lstJsFunction.get(name);
    }

    public Set<String> getJsMethodNames() {
        return lstJsFunction.keySet();
    }

    public String getId() {
        return id;
    }

    /**
     * Changing the id does not rename keys already in lstJsFunction, which keep the old id.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * With recursively true the lookup climbs to the root controller and returns its body id;
     * otherwise it returns this page's own.
     */
    public String getBodyId(boolean recursively) {
        if (recursively && parent != null) {
            return parent.getBodyId(recursively);
        } else {
            return bodyId;
        }
    }

    /**
     * Titles belong to the root controller's view: children delegate upward, a root with no view
     * ignores the call, and getTitle then gives an empty string.
     */
    public void setTitle(String title) {
        if (parent != null) {
            parent.setTitle(title);
        } else if (view != null) {
            view.setTitle(title);
        }
    }

    public String getTitle() {
        if (parent != null) {
            return parent.getTitle();
        }
        if (view != null) {
            return view.getTitle();
        }
        return "";
    }
}
