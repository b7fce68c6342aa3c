/*
 * Creates SWT's drop target adapter by reflection with a no-argument init. drop is overridden to
 * do nothing, so dropped data is ignored here.
 */
package zalmeno.desktop.swt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DropTargetAdapter extends DropTargetListener{
	private static final Logger logger = LoggerFactory.getLogger(DropTargetAdapter.class);

	public DropTargetAdapter() {
		try {
			innerObject = SWTClass.DropTargetAdapter.getRef();
			innerObject.init();
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	@Override
	public void drop(DropTargetEvent event) {
		
	}
}
