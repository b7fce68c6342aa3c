/*
 * Lets the user pick a directory and returns its absolute path, or null on cancel. Outside develop
 * mode it opens a native dialog on the view's window; in develop mode it uses a Swing
 * JFileChooser.
 */
package zalmeno.desktop;

import zalmeno.desktop.swt.Shell;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class DirectoryDialog {
	
	private final View view;
	private final String title;
	private String initialDirectory;

	public DirectoryDialog(View view, String title) {
		this.view = view;
		this.title = title;
	}
	
	public DirectoryDialog(View view, String title, String initialDirectory) {
		this.view = view;
		this.title = title;
		this.initialDirectory = initialDirectory;
	}
	

	public void setInitialDirectory(String initialDirectory) {
		this.initialDirectory = initialDirectory;
	}

	public String show() {
		//showing the directory chooser
		if (Constants.DEVELOP == false) {
			zalmeno.desktop.swt.DirectoryDialog dialog = new zalmeno.desktop.swt.DirectoryDialog((Shell) view.getWindow());
			// initialDirectory is still null here if the two-argument constructor was used and the
			// setter was never called.
			dialog.setFilterPath(initialDirectory);
			dialog.setText(title);
			return dialog.open();
		}else {
			// The hidden always-on-top frame only parents the modal chooser and is disposed once
			// it returns. Title and initial directory are not applied on this path.
			JFrame f = new JFrame();
			f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			f.pack(); 
			f.setVisible(false);
			f.setAlwaysOnTop(true);
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = chooser.showOpenDialog(f);
			f.dispose();
			if(returnVal == JFileChooser.APPROVE_OPTION) {
			   return chooser.getSelectedFile().getAbsolutePath();
			}
			else {
				return null;
			}
		}
	}
}
