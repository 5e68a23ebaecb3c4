// Replacement of the maker's library class: a preference field editor with a label and a combo of
// name/value rows; the selected row's value is stored.
package com.fenvavio.utils.gui;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ComboFieldEditor extends FieldEditor {
	private final String[][] entries;
	private Combo combo;

	public ComboFieldEditor(String name, String labelText, String[][] entryNamesAndValues, Composite parent) {
		this.entries = entryNamesAndValues;
		init(name, labelText);
		createControl(parent);
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		((GridData) combo.getLayoutData()).horizontalSpan = numColumns - 1;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		getLabelControl(parent);
		combo = new Combo(parent, SWT.READ_ONLY);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = numColumns - 1;
		combo.setLayoutData(data);
		combo.setFont(parent.getFont());
		// a choice made after Restore Defaults is stored, not the default
		combo.addListener(SWT.Selection, e -> setPresentsDefaultValue(false));
		for (String[] entry : entries)
			combo.add(entry[0]);
	}

	@Override
	protected void doLoad() {
		select(getPreferenceStore().getString(getPreferenceName()));
	}

	@Override
	protected void doLoadDefault() {
		select(getPreferenceStore().getDefaultString(getPreferenceName()));
	}

	@Override
	protected void doStore() {
		int index = combo.getSelectionIndex();
		if (index >= 0)
			getPreferenceStore().setValue(getPreferenceName(), entries[index][1]);
	}

	@Override
	public int getNumberOfControls() {
		return 2;
	}

	private void select(String value) {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i][1].equals(value)) {
				combo.select(i);
				return;
			}
		}
		combo.deselectAll();
	}
}
