// Replacement of the maker's licence type UNREGISTERED.
package com.fenvavio.utils.license.types;

public class UNREGISTERED extends AbstractLicense {
	private static final long serialVersionUID = 1L;

	public UNREGISTERED() {
		this("Unregistered"); //$NON-NLS-1$
	}

	protected UNREGISTERED(String description) {
		super(description);
	}
}
