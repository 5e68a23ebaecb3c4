// Replacement of the maker's library class: a labelled one-line text field of a GadgetDialog.
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class GadgetText extends GadgetData {
	protected Text text;

	public GadgetText(String id, int style, String label, String tooltip, String value) {
		super(id, style, label, tooltip, value, 0);
	}

	@Override
	protected Control create(Composite parent) {
		return text(parent, 0);
	}

	/** The label and the text field, leaving room for extras more controls after it. */
	protected Text text(Composite parent, int extras) {
		text = field(new Text(row(parent, label, extras), style | SWT.SINGLE));
		((GridData) text.getLayoutData()).widthHint = 250;
		refresh();
		text.addModifyListener(e -> changed());
		return text;
	}

	@Override
	public String getWidgetValue() {
		return text.getText();
	}

	/** Shows the value (set by setValue) in the text field, when the dialog is open. */
	public void refresh() {
		if (alive())
			text.setText(value == null ? "" : value); //$NON-NLS-1$
	}
}
