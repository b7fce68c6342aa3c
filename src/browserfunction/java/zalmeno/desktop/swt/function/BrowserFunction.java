package zalmeno.desktop.swt.function;

import org.eclipse.swt.browser.Browser;

/**
 * An SWT BrowserFunction that hands each call from the page to a Function. It is compiled against
 * the SWT jar and loaded beside it, at run time only.
 */
public class BrowserFunction extends org.eclipse.swt.browser.BrowserFunction {

    private final Function function;

    public BrowserFunction(Browser browser, String name, Function function) {
        super(browser, name);
        this.function = function;
    }

    @Override
    public Object function(Object[] arguments) {
        return function.function(arguments);
    }
}
