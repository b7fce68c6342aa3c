/*
 * Shows open and save file dialogs over a view's window: native dialogs outside develop mode,
 * Swing JFileChooser in develop mode. showOpenDialog returns a list of paths, empty rather than
 * null when nothing is chosen, while showSaveDialog returns a File or null. The initial file name
 * and directory are set through setters before showing and are applied only by the native save
 * dialog.
 */
package zalmeno.desktop;

import zalmeno.desktop.swt.Shell;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class FileDialog {

	private final View view;
	private final String title;
	private final String[] filters;
	private String initialFileName;
	private String initialDirectory;

	public FileDialog(View view, String title, String[] filters) {
		this.view = view;
		this.title = title;
		this.filters = filters;
	}

	public List<String> showOpenDialog(boolean multipleSelection) {
		// showing the file chooser
		if (Constants.DEVELOP == false) {

			zalmeno.desktop.swt.FileDialog dialog;
			// SWT style bits: 2 allows multiple selection, 4 a single one
			if (multipleSelection) {
				dialog = new zalmeno.desktop.swt.FileDialog((Shell) view.getWindow(), 2);
			} else {
				dialog = new zalmeno.desktop.swt.FileDialog((Shell) view.getWindow(), 4);
			}
			dialog.setText(title);
			dialog.setFilterExtensions(filters);

			// open returns null on cancel. The full list is then rebuilt by joining getFilterPath
			// with each entry of getFileNames, e.g. filter path /home/u and names a.txt, b.txt
			// give /home/u/a.txt and /home/u/b.txt on a system whose separator is a slash.
			String filePath = dialog.open();
			if (filePath != null) {
				String[] filePaths = new String[dialog.getFileNames().length];
				int index = 0;
				for (String fileName : dialog.getFileNames()) {
					System.out.println("FilterPath: " + dialog.getFilterPath() + " FileName: " + fileName);
					filePaths[index] = dialog.getFilterPath() + File.separator + fileName;
					index++;
				}
								
				if(filePaths.length == 0) {
					return new ArrayList<String>();
				}else {
					// Arrays.asList returns a fixed-size list backed by the array, so callers
					// cannot add or remove entries, unlike the ArrayList returned in every other
					// case.
					return Arrays.asList(filePaths);
				}
			} else {
				return new ArrayList<String>();
			}
		} else {
			// This path ignores multipleSelection, title and filters and returns at most one
			// absolute path.
			JFrame f = new JFrame();
			f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			f.pack();
			f.setVisible(false);
			f.setAlwaysOnTop(true);
			JFileChooser chooser = new JFileChooser();
			int returnVal = chooser.showOpenDialog(f);
			f.dispose();
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				List<String> ret = new ArrayList<String>();
				ret.add(file.getAbsolutePath());
				return ret;
			} else {
				return new ArrayList<String>();
			}
		}
	}

	public File showSaveDialog() {
		// showing the file saver
		if (Constants.DEVELOP == false) {
			// SWT style bit 8192 opens a save dialog
			zalmeno.desktop.swt.FileDialog dialog = new zalmeno.desktop.swt.FileDialog((Shell) view.getWindow(), 8192);
			dialog.setText(title);
			dialog.setFilterExtensions(filters);

			if (initialFileName != null) {
				dialog.setFileName(initialFileName);
			}

			if (initialDirectory != null) {
				dialog.setFilterPath(initialDirectory);
			}

			// The chosen path is wrapped as it is; nothing checks whether the file exists.
			String filePath = dialog.open();
			if (filePath != null) {
				return new File(filePath);
			} else {
				return null;
			}
		} else {
			JFrame f = new JFrame();
			f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			f.pack();
			f.setVisible(false);
			f.setAlwaysOnTop(true);
			JFileChooser chooser = new JFileChooser();
			int returnVal = chooser.showSaveDialog(f);
			f.dispose();
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				return chooser.getSelectedFile();
			} else {
				return null;
			}
		}
	}

	public void setInitialFileName(String initialFileName) {
		this.initialFileName = initialFileName;
	}

	public void setInitialDirectory(String initialDirectory) {
		this.initialDirectory = initialDirectory;
	}

}
