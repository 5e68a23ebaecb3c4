// Replacement of the maker's library class: opens a tab of a GadgetDialog (consecutive tabs share one
// tab folder); GadgetTab() closes it. Its value is "true" while it is the selected tab.
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class GadgetTab extends GadgetGroup {
	private TabItem item;

	/** Closes the open tab. */
	public GadgetTab() {
		super(SWT.NONE, null, 2);
	}

	/** selected: whether this tab is the one selected at first. */
	public GadgetTab(String id, int style, String label, int columns, boolean selected) {
		super(style, label, columns);
		this.id = id;
		this.value = Boolean.toString(selected);
	}

	/** The parent is the tab folder; returns the tab's page. */
	@Override
	protected Control create(Composite parent) {
		TabFolder folder = (TabFolder) parent;
		item = new TabItem(folder, SWT.NONE);
		item.setText(label);
		Composite page = new Composite(folder, style);
		page.setLayout(new GridLayout(Math.max(1, columns), false));
		item.setControl(page);
		if (Boolean.parseBoolean(value))
			folder.setSelection(item);
		return control = page;
	}

	@Override
	public String getWidgetValue() {
		TabFolder folder = item.getParent();
		return Boolean.toString(folder.getSelectionIndex() == folder.indexOf(item));
	}
}
