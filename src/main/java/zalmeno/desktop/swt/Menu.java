/*
 * Wraps an SWT menu and returns its items as MenuItem wrappers, in the same order. An empty menu
 * gives an empty array, and a reflection failure gives null.
 */
package zalmeno.desktop.swt;

public class Menu extends Widget {

	public Menu(Object innerObject) {
		this.innerObject = new ReflectedClass(innerObject);
	}

	public MenuItem[] getItems() {
		try {
			Object[] items = (Object[]) innerObject.callMethod("getItems");
			MenuItem[] ret = new MenuItem[items.length];
			for (int i = 0; i < items.length; i++) {
				ret[i] = new MenuItem(items[i]);
			}
			return ret;
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return null;
	}

}
