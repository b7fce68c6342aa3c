/*
 * A Composite subclass that declares no members of its own.
 */
package zalmeno.desktop.swt;

class Canvas extends Composite {
}
