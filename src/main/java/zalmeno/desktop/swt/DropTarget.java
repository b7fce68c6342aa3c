/*
 * Wraps an SWT drop target, reached by reflection and attached to a control's underlying object.
 * Transfer types are passed as an array of the real SWT Transfer class. A plain listener is
 * adapted through a dynamic proxy, so SWT callbacks reach it as wrapped events. Each failure is
 * logged and swallowed, and the call then has no effect.
 */
package zalmeno.desktop.swt;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DropTarget extends Widget {

	private static final Logger logger = LoggerFactory.getLogger(DropTarget.class);

	public DropTarget(Control control, int style) {
		try {
			innerObject = SWTClass.DropTarget.getRef();
			innerObject.init(control.innerObject.getObj(), style);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public void setTransfer(Transfer... transferAgents) {
		try {
			// Array.newInstance builds an array of the SWT Transfer type itself, so the reflective
			// setTransfer argument carries the array type that method expects.
			Object array = Array.newInstance(SWTClass.Transfer.getClss(), transferAgents.length);
			for (int i = 0; i < transferAgents.length; i++)
				Array.set(array, i, transferAgents[i].innerObject.getObj());
			innerObject.callMethod("setTransfer", array);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public void addDropListener(DropTargetListener listener) {
		try {
			// The proxy implements SWT's listener interface using SWTFacade's class loader. Each
			// callback's first argument is the raw SWT event, wrapped afresh in a DropTargetEvent.
			// Method names not listed fall through and return null.
			Object p = Proxy.newProxyInstance(SWTFacade.getClassLoader(), new Class<?>[] { SWTClass.DropTargetListener.getClss() }, new InvocationHandler() {

				@Override
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					switch (method.getName()) {
					case "drop":
						listener.drop(new DropTargetEvent(args[0]));
						break;
					case "dragEnter":
						listener.dragEnter(new DropTargetEvent(args[0]));
						break;
					case "dragLeave":
						listener.dragLeave(new DropTargetEvent(args[0]));
						break;
					case "dragOperationChanged":
						listener.dragOperationChanged(new DropTargetEvent(args[0]));
						break;
					case "dragOver":
						listener.dragOver(new DropTargetEvent(args[0]));
						break;
					case "dropAccept":
						listener.dropAccept(new DropTargetEvent(args[0]));
						break;
					}
					return null;
				}
			});
			innerObject.callMethod("addDropListener", p);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

}
