/*
 * Wraps a reflective tooltip whose construction and every setter run inside
 * Display.getDefault().syncExec, which blocks the caller until the UI thread has made the call.
 * Errors are caught and logged inside each runnable, so syncExec returns normally even when the
 * call fails.
 */
package zalmeno.desktop.swt;

import zalmeno.desktop.View;

public class ToolTip extends Widget {
	public ToolTip(View parent, int style) {
		Display.getDefault().syncExec(() -> {
			try {
				innerObject = SWTClass.ToolTip.getRef();
				// The View's window is cast to Shell. If it is some other type, the
				// ClassCastException is logged and the tooltip is left uninitialized.
				innerObject.init(((Shell) parent.getWindow()).innerObject.getObj(), style);
			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
		});

	}

	public ToolTip(Shell parent, int style) {
		Display.getDefault().syncExec(() -> {
			try {
				innerObject = SWTClass.ToolTip.getRef();
				innerObject.init(parent.innerObject.getObj(), style);
			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
		});

	}

	public void setMessage(String text) {
		Display.getDefault().syncExec(() -> {
			try {
				innerObject.callMethod("setMessage", text);
			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
		});
	}

	public void setText(String text) {
		Display.getDefault().syncExec(() -> {
			try {
				innerObject.callMethod("setText", text);
			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
		});
	}

	public void setVisible(boolean visible) {
		Display.getDefault().syncExec(() -> {
			try {
				innerObject.callMethod("setVisible", visible);
			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
		});
	}

	public void setAutoHide(boolean autoHide) {
		Display.getDefault().syncExec(() -> {
			try {
				innerObject.callMethod("setAutoHide", autoHide);
			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
		});
	}
}
