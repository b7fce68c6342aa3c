package example;

import zalmeno.desktop.BaseController;
import zalmeno.desktop.annotation.JSFunction;
import zalmeno.desktop.dom.DOMElement;

/**
 * The example's window: a click on the button reaches Java, which writes into the page.
 */
public class ExampleController extends BaseController {

    private int clicks = 0;

    public ExampleController() {
        super("/example/example.html", null);
    }

    @Override
    protected void documentOnLoad() {
        DOMElement button = view.getDocument().getElementById("hello");
        button.onClick(event -> view.getDocument().getElementById("answer")
                .setTextContent("Java got click " + (++clicks) + " at " + event.getClientX() + "," + event.getClientY()));
    }

    /**
     * Called by the page's script.
     */
    @JSFunction
    public String greet(String name) {
        return "Hello " + name + ", from Java";
    }
}
