/*
 * Abstract Control subtype that wraps a given object in a ReflectedClass as its innerObject.
 */
package zalmeno.desktop.swt;

abstract class Scrollable extends Control {
	Scrollable() {
	}

	public Scrollable(Object innerObject) {
		this.innerObject = new ReflectedClass(innerObject);
	}
}
