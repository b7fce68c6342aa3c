/*
 * Drives an SWT file dialog through reflection, running creation and every method call on the UI
 * thread through the default display's syncExec. Typical use is to construct it with a shell, set
 * filters, path or name, call open, then read getFileNames or getFilterPath. Failures are logged,
 * and the getters then return null.
 */
package zalmeno.desktop.swt;

import java.lang.reflect.Array;

public class FileDialog extends Dialog {

	public FileDialog(Shell shell, int style) {
		try {
			innerObject = SWTClass.FileDialog.getRef();
			Display.getDefault().syncExec(() -> {
				try {
					innerObject.init(shell.innerObject.getObj(), style);
				} catch (Throwable t) {
					logger.error(t.getMessage(), t);
				}
			});
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	/**
	 * The strings are copied into a fresh array on the calling thread before the UI-thread call. A
	 * null argument throws inside the outer try and is only logged.
	 */
	public void setFilterExtensions(String[] strings) {
		try {
			Object array = Array.newInstance(String.class, strings.length);
			for (int i = 0; i < strings.length; i++)
				Array.set(array, i, strings[i]);
			Display.getDefault().syncExec(() -> {
				try {
					innerObject.callMethod("setFilterExtensions", array);
				} catch (Throwable t) {
					logger.error(t.getMessage(), t);
				}
			});
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public String open() {
		// A one-element array carries the result out of the lambda, because the lambda cannot
		// assign a local variable. It stays null if the call fails, so null is returned; the later
		// getters use the same pattern.
		final Object[] ret = new Object[1];
		try {
			Display.getDefault().syncExec(() -> {
				try {
					ret[0] = (String) innerObject.callMethod("open");
				} catch (Throwable t) {
					logger.error(t.getMessage(), t);
				}
			});
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return (String) ret[0];
	}

	public String[] getFileNames() {
		final Object[] ret = new Object[1];
		try {
			Display.getDefault().syncExec(() -> {
				try {
					ret[0] = (String[]) innerObject.callMethod("getFileNames");
				} catch (Throwable t) {
					logger.error(t.getMessage(), t);
				}
			});
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return (String[]) ret[0];
	}

	public void setFileName(String string) {
		try {
			Display.getDefault().syncExec(() -> {
				try {
					innerObject.callMethod("setFileName", string);
				} catch (Throwable t) {
					logger.error(t.getMessage(), t);
				}
			});
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public String getFilterPath() {
		final Object[] ret = new Object[1];
		try {
			Display.getDefault().syncExec(() -> {
				try {
					ret[0] = (String) innerObject.callMethod("getFilterPath");
				} catch (Throwable t) {
					logger.error(t.getMessage(), t);
				}
			});
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return (String) ret[0];
	}

	public void setFilterPath(String string) {
		try {
			Display.getDefault().syncExec(() -> {
				try {
					innerObject.callMethod("setFilterPath", string);
				} catch (Throwable t) {
					logger.error(t.getMessage(), t);
				}
			});
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

}
