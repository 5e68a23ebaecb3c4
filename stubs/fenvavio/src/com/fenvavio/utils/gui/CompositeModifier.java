// Replacement of the maker's library class: changes the grid layout of controls that another
// plug-in's page has built (each Detail gives a child's index and its new column span).
package com.fenvavio.utils.gui;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CompositeModifier {
	private final Composite composite;

	public CompositeModifier(Composite composite) {
		this.composite = composite;
	}

	public class Detail {
		final int span;
		final int index;

		public Detail(int span, int index) {
			this.span = span;
			this.index = index;
		}
	}

	/** Applies the details; a missing child or one without grid data is an error. */
	public void modify(Detail[] details) throws Exception {
		Control[] children = composite.getChildren();
		for (Detail detail : details) {
			if (detail.index >= children.length || !(children[detail.index].getLayoutData() instanceof GridData data))
				throw new Exception(String.format("Cannot change the layout of control %d of %s", detail.index, composite)); //$NON-NLS-1$
			data.horizontalSpan = detail.span;
		}
		composite.layout(true);
	}
}
