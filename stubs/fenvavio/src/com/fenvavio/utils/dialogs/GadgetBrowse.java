// Replacement of the maker's library class: a labelled file name field of a GadgetDialog with a
// "Browse..." button that opens a file dialog for the given extensions.
package com.fenvavio.utils.dialogs;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

public class GadgetBrowse extends GadgetText {
	private final String[] extensions;
	/** The folder to browse in when the field names no existing one. */
	protected final String path;

	public GadgetBrowse(String id, String title, String tooltip, String[] extensions, String value, String path) {
		super(id, SWT.BORDER, title, tooltip, value);
		this.extensions = extensions;
		this.path = path;
	}

	@Override
	protected Control create(Composite parent) {
		text(parent, 1);
		Button browse = new Button(text.getParent(), SWT.PUSH);
		browse.setText("Browse..."); //$NON-NLS-1$
		browse.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> browse()));
		return text;
	}

	private void browse() {
		FileDialog dialog = new FileDialog(text.getShell(), SWT.OPEN);
		dialog.setText(label);
		if (extensions != null)
			dialog.setFilterExtensions(extensions);
		File current = new File(text.getText().trim());
		dialog.setFileName(current.getName());
		String folder = folder(current);
		if (folder != null)
			dialog.setFilterPath(folder);
		String file = dialog.open();
		if (file != null)
			text.setText(chosen(file));
	}

	/** Where to browse: the folder of the current file, else the given path. */
	protected String folder(File current) {
		File parent = current.getParentFile();
		return parent != null && parent.isDirectory() ? parent.getPath() : path;
	}

	/** What the field takes from the chosen file. */
	protected String chosen(String file) {
		return file;
	}
}
