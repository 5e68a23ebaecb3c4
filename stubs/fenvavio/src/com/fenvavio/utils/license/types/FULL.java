// Replacement of the maker's licence type FULL.
package com.fenvavio.utils.license.types;

public class FULL extends AbstractLicense {
	private static final long serialVersionUID = 1L;

	public FULL() {
		super("Full licence"); //$NON-NLS-1$
	}
}
