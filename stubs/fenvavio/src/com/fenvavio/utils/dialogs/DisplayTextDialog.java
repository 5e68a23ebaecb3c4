// Replacement of the maker's library class: shows a title, the command that was run and its text.
package com.fenvavio.utils.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DisplayTextDialog extends Dialog {
	public enum ShowButtons {
		SHOW_OK
	}

	private final String title;
	private final String command;
	private final String text;
	private final int widthInChars;
	private final int heightInLines;
	private final boolean wrap;
	private final Image image;

	public DisplayTextDialog(Shell shell, String title, String command, String text, int widthInChars, boolean wrap) {
		this(shell, title, command, text, widthInChars, -1, -1, -1, wrap, null, ShowButtons.SHOW_OK);
	}

	/** Negative sizes take the defaults (25 lines); minWidth/minHeight are not needed here. */
	public DisplayTextDialog(Shell shell, String title, String command, String text, int widthInChars,
			int heightInLines, int minWidth, int minHeight, boolean wrap, Image image, ShowButtons buttons) {
		super(shell);
		this.title = title;
		this.command = command;
		this.text = text;
		this.widthInChars = widthInChars;
		this.heightInLines = heightInLines < 0 ? 25 : heightInLines;
		this.wrap = wrap;
		this.image = image;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
		if (image != null)
			shell.setImage(image);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Label label = new Label(area, SWT.WRAP);
		label.setText(command == null ? "" : command); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Text output = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (wrap ? SWT.WRAP : 0));
		output.setText(text == null ? "" : text); //$NON-NLS-1$
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = convertWidthInCharsToPixels(widthInChars);
		data.heightHint = convertHeightInCharsToPixels(heightInLines);
		output.setLayoutData(data);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
