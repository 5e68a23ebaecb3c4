// Replacement of the maker's library class: a check box of a GadgetDialog; its value is "true" or
// "false".
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class GadgetCheckbox extends GadgetData {
	public GadgetCheckbox(String id, String label, String tooltip, boolean value) {
		this(id, label, tooltip, value, 0);
	}

	public GadgetCheckbox(String id, String label, String tooltip, boolean value, int columns) {
		super(id, SWT.CHECK, label, tooltip, Boolean.toString(value), columns);
	}

	@Override
	protected Control create(Composite parent) {
		Button button = field(new Button(row(parent, null, 0), style));
		button.setText(label);
		button.setSelection(Boolean.parseBoolean(value));
		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> changed()));
		return button;
	}

	@Override
	public String getWidgetValue() {
		return Boolean.toString(((Button) control).getSelection());
	}
}
