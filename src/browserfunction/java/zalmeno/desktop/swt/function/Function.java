package zalmeno.desktop.swt.function;

/**
 * What a page's call to a BrowserFunction runs; the library implements it with a proxy.
 */
public interface Function {

    Object function(Object[] arguments);
}
