// Replacement of the maker's licence types: a licence state is thrown by
// LicenseManager.getLicense as an exception of its type.
package com.fenvavio.utils.license.types;

public abstract class AbstractLicense extends Exception {
	private static final long serialVersionUID = 1L;

	protected AbstractLicense(String description) {
		super(description);
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
