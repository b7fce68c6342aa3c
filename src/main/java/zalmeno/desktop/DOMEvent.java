package zalmeno.desktop;

/**
 * DOM event types; the lowercase name of a constant is the type the page uses.
 */
public enum DOMEvent {
    CLICK, DBLCLICK, CHANGE, MOUSEUP, MOUSEDOWN, KEYUP, KEYPRESS
}
