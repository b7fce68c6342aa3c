/*
 * Wraps an SWT menu item and reads its numeric ID by reflection, returning -1 if the call fails.
 */
package zalmeno.desktop.swt;

public class MenuItem extends Widget {

	public MenuItem(Object innerObject) {
		this.innerObject = new ReflectedClass(innerObject);
	}

	public int getID() {
		try {
			return (Integer) innerObject.callMethod("getID");
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return -1;
	}
}
