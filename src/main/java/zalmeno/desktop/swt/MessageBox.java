/*
 * Shows an SWT message box by reflection: construct it with a shell, set the message, then call
 * open to get the pressed button's code. The style constructor, setMessage and open run on the UI
 * thread through syncExec. The shell-only constructor initializes on the calling thread.
 */
package zalmeno.desktop.swt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageBox extends Dialog {

	private static final Logger logger = LoggerFactory.getLogger(MessageBox.class);

	public MessageBox(Shell shell) {
		try {
			innerObject = SWTClass.MessageBox.getRef();
			innerObject.init(shell.innerObject.getObj());
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public MessageBox(Shell shell, int style) {
		Display.getDefault().syncExec(() -> {
			try {
				innerObject = SWTClass.MessageBox.getRef();
				innerObject.init(shell.innerObject.getObj(), style);
			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
		});
	}

	public void setMessage(String string) {
		Display.getDefault().syncExec(() -> {
			try {
				innerObject.callMethod("setMessage", string);
			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
		});
	}

	/**
	 * Errors are printed to stderr, not logged. If open fails, the box counts as cancelled (256,
	 * SWT.CANCEL).
	 */
	public int open() {
		// A one-element array carries the button code out of the lambda; it is still null if the
		// reflective call threw.
		final Object[] ret = new Object[1];
		try {
			Display.getDefault().syncExec(() -> {
				try {
					ret[0] = (Integer) innerObject.callMethod("open");
				} catch (Throwable t) {
					t.printStackTrace();
				}
			});
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return ret[0] == null ? 256 : (Integer) ret[0];
	}

}
