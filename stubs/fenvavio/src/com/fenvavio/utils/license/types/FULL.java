// Replacement of the maker's licence type FULL.
package com.fenvavio.utils.license.types;

public class FULL extends AbstractLicense {
	private static final long serialVersionUID = 1L;

	public FULL() {
		this("Full licence"); //$NON-NLS-1$
	}

	protected FULL(String description) {
		super(description);
	}
}
