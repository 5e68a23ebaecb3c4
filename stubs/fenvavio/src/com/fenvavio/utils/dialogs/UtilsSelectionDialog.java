// Replacement of the maker's library class: asks the user to pick one of several strings.
package com.fenvavio.utils.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class UtilsSelectionDialog extends TitleAreaDialog {
	private final String description;
	private final String message;
	private final String title;
	private String[] items = new String[0];
	private String selection;
	private List list;

	/** The description and message may hold %1$s (the title) and %2$d (the number of items). */
	public UtilsSelectionDialog(Shell shell, String description, String message, String title) {
		super(shell);
		this.description = description;
		this.message = message;
		this.title = title;
	}

	public void setData(String[] items) {
		this.items = items;
	}

	public String getSelection() {
		return selection;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(String.format(description, title, items.length));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(String.format(description, title, items.length));
		setMessage(String.format(message, title, items.length));
		list = new List(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = convertHeightInCharsToPixels(Math.min(items.length, 10) + 1);
		list.setLayoutData(data);
		list.setItems(items);
		if (items.length > 0)
			list.select(0);
		list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				okPressed();
			}
		});
		return area;
	}

	@Override
	protected void okPressed() {
		int index = list.getSelectionIndex();
		selection = index < 0 ? null : items[index];
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.OK_ID).setEnabled(items.length > 0);
	}
}
