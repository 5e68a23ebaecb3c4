// Replacement of the maker's licence type UNREGISTERED.
package com.fenvavio.utils.license.types;

public class UNREGISTERED extends AbstractLicense {
	private static final long serialVersionUID = 1L;

	public UNREGISTERED() {
		super("Unregistered"); //$NON-NLS-1$
	}
}
