// Replacement of the maker's library class: composites and groups with a grid layout.
package com.fenvavio.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class SWTUtils {
	public static Composite createStandardComposite(Composite parent, int columns) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(columns, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());
		return composite;
	}

	public static Group createStandardGroup(Composite parent, String title, int columns) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(title);
		group.setLayout(new GridLayout(columns, false));
		GridData data = new GridData(GridData.FILL_BOTH);
		if (parent.getLayout() instanceof GridLayout layout)
			data.horizontalSpan = layout.numColumns;
		group.setLayoutData(data);
		group.setFont(parent.getFont());
		return group;
	}
}
