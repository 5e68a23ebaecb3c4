// Replacement of the maker's library class: opens a titled group of gadgets in a GadgetDialog; the
// label-less GadgetGroup() closes the group (or composite) that is open.
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class GadgetGroup extends GadgetData {
	/** Closes the open group. */
	public GadgetGroup() {
		this(SWT.NONE, null, 2, false);
	}

	public GadgetGroup(String label) {
		this(SWT.NONE, label, 2);
	}

	/** columns: the grid columns inside the group. */
	public GadgetGroup(String label, int columns) {
		this(SWT.NONE, label, columns);
	}

	/**
	 * radio: the group holds a radio set. SWT makes the radio buttons of one group exclusive by
	 * itself, for every group, so nothing more is needed for it.
	 */
	public GadgetGroup(int style, String label, int columns, boolean radio) {
		this(style, label, columns);
	}

	protected GadgetGroup(int style, String label, int columns) {
		super(null, style, label, null, null, columns);
	}

	/** Creates the container (spanning the parent's row) and returns it. */
	@Override
	protected Control create(Composite parent) {
		Composite c = container(parent);
		c.setLayout(new GridLayout(Math.max(1, columns), false));
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, cols(parent), 1));
		return control = c;
	}

	protected Composite container(Composite parent) {
		Group group = new Group(parent, style);
		group.setText(label);
		return group;
	}
}
