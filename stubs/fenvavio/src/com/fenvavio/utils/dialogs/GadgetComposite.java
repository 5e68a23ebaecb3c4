// Replacement of the maker's library class: opens a plain (borderless, untitled) container of
// gadgets in a GadgetDialog, with its own grid columns; GadgetGroup() or the list's end closes it.
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class GadgetComposite extends GadgetGroup {
	public GadgetComposite(String label, int columns) {
		super(SWT.NONE, label, columns);
	}

	@Override
	protected Composite container(Composite parent) {
		return new Composite(parent, style);
	}
}
