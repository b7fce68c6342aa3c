/*
 * Static entry point that lazily creates one shared SWTLoader on first use and sends class
 * lookups, proxy creation and class-loader access through it. The volatile field and the
 * synchronized init with its second null check make sure only one loader is built even when
 * threads race; every public method runs init before it reads the loader.
 */
package zalmeno.desktop.swt;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;

class SWTFacade {
	private static volatile SWTLoader swt = null;

	private SWTFacade() {
	}

	private static synchronized void init() throws IOException {
		if (swt == null)
			swt = new SWTLoader();
	}

	public static ReflectedClass getClass(String className) throws ClassNotFoundException, IOException, IllegalArgumentException, NoClassDefFoundError {
		return getClass(className, false);
	}

	public static ReflectedClass getClass(String className, boolean tryParent) throws ClassNotFoundException, IOException, IllegalArgumentException, NoClassDefFoundError {
		if (swt == null)
			init();
		Class retClass = swt.getClass(className, tryParent);
		if (retClass == null)
			throw new NoClassDefFoundError(className);

		return new ReflectedClass(retClass);
	}

	public static Object getProxy(String className, InvocationHandler ih) throws IOException {
		if (swt == null)
			init();

		return swt.getProxy(className, ih);
	}

	public static ClassLoader getClassLoader() throws IOException {
		if (swt == null)
			init();

		return swt.cl;
	}
}
