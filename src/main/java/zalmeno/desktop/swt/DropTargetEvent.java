/*
 * Copies currentDataType, data and operations from a raw SWT drop event once, at construction, so
 * later changes to that event are not seen. The reads run in that order; if one throws, the
 * remaining fields keep their defaults.
 */
package zalmeno.desktop.swt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DropTargetEvent extends TypedEvent{
	private static final Logger logger = LoggerFactory.getLogger(DropTargetEvent.class);
	public TransferData currentDataType;
	public int operations;

	public DropTargetEvent(Object innerObject) {
		this.innerObject = new ReflectedClass(innerObject);
		try {
			Object ob=this.innerObject.getObject("currentDataType");
			if(ob!=null)
				currentDataType=new TransferData(ob);
			data=this.innerObject.getObject("data");
			operations=this.innerObject.getInt("operations");
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}
}
