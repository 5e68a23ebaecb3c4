// Replacement of the maker's library class: a labelled combo box of a GadgetDialog; its value is the
// combo's text (the first item when no value is given).
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class GadgetCombo extends GadgetData {
	private final String[] items;

	public GadgetCombo(String id, int style, String label, String tooltip, String[] items, String value) {
		super(id, style, label, tooltip, value == null && items != null && items.length > 0 ? items[0] : value, 0);
		this.items = items == null ? new String[0] : items;
	}

	@Override
	protected Control create(Composite parent) {
		Combo combo = field(new Combo(row(parent, label, 0), style | SWT.DROP_DOWN));
		combo.setItems(items);
		if (value != null)
			combo.setText(value);
		combo.addModifyListener(e -> changed());
		return combo;
	}

	@Override
	public String getWidgetValue() {
		return ((Combo) control).getText();
	}
}
