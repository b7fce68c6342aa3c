/*
 * Wraps a reflective tray item. Apart from the wrapping constructor, every operation runs inside
 * Display.getDefault().syncExec, so it blocks until the UI thread has finished. Errors are logged
 * there instead of thrown.
 */
package zalmeno.desktop.swt;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TrayItem extends Item {

	/**
	 * Wraps an existing item, such as one returned by Tray.getItem, without creating anything.
	 */
	public TrayItem(Object obj) {
		try {
			innerObject = new ReflectedClass(obj);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public TrayItem(Tray tray, int style) {
		Display.getDefault().syncExec(() -> {
			try {
				innerObject = SWTClass.TrayItem.getRef();
				innerObject.init(tray.innerObject.getObj(), style);
			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
		});
	}

	public void setImage(Image image) {
		Display.getDefault().syncExec(() -> {
			try {
				innerObject.callMethod("setImage", image.innerObject.getObj());
			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
		});
	}

	public void setToolTipText(String text) {
		Display.getDefault().syncExec(() -> {
			try {
				innerObject.callMethod("setToolTipText", text);
			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
		});
	}

	public void setToolTip(ToolTip toolTip) {
		Display.getDefault().syncExec(() -> {
			try {
				innerObject.callMethod("setToolTip", toolTip.innerObject.getObj());
			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
		});
	}

	public void onDoubleClick(Runnable run) {
		Display.getDefault().syncExec(() -> {
			try {
				// The handler ignores which method was called and its arguments, so the Runnable
				// receives no event data. The proxy is built against SWTFacade's class loader,
				// where the listener interface lives.
				Object p = Proxy.newProxyInstance(
						SWTFacade.getClassLoader(), new Class[] { SWTClass.Listener.getClss() },
						new InvocationHandler() {

							@Override
							public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
								run.run();
								return null;
							}
						});
				// 14 is SWT.DefaultSelection
				innerObject.callMethod("addListener", 14, p);
			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
		});
	}
}
