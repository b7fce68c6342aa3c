/*
 * Shows a modal message box over the view's window and turns the pressed button into a ButtonType.
 * Title and message come from the four-argument constructor or from the setters, which must run
 * before show.
 */
package zalmeno.desktop;

import zalmeno.desktop.swt.MessageBox;
import zalmeno.desktop.swt.Shell;

public class Alert {

	public static enum AlertType {

		ERROR, INFORMATION, QUESTION, WARNING

	}

	public static enum ButtonType {

		OK, YES, NO, CANCEL
	}

	private final View view;
	private final AlertType alertType;
	private String title;
	private String message;

	public Alert(View view, AlertType type) {
		this.view = view;
		alertType = type;
	}

	public Alert(View view, AlertType type, String title, String message) {
		this.view = view;
		alertType = type;
		this.title = title;
		this.message = message;
	}

	public ButtonType show() {

		// In develop mode no box is shown and CANCEL is returned, so callers get the same result
		// as a dismissed box.
		if (Constants.DEVELOP == false) {
			// SWT style bits: button flags combined with the icon flag
			int byteMask = 0;
			switch (alertType) {
			case ERROR:
				byteMask = byteMask | 0x21;
				break;
			case WARNING:
				byteMask = byteMask | 0x28;
				break;
			case INFORMATION:
				byteMask = byteMask | 0x22;
				break;
			case QUESTION:
				byteMask = byteMask | 0xc4;
				break;
			}

			// The view's window is cast to Shell, so this path needs a view whose getWindow
			// returns one.
			MessageBox messageBox = new MessageBox((Shell) view.getWindow(), byteMask);
			messageBox.setText(title);
			messageBox.setMessage(message);
			int buttonID = messageBox.open();
			switch (buttonID) {
			case 32:
				return ButtonType.OK;
			case 64:
				return ButtonType.YES;
			case 128:
				return ButtonType.NO;
			case 256:
				return ButtonType.CANCEL;
			}
			// Any button ID other than the four handled above also maps to CANCEL.
			return ButtonType.CANCEL;
		}

		else {
			return ButtonType.CANCEL;
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
