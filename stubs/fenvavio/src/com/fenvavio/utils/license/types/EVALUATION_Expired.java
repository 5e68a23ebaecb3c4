// Replacement of the maker's licence type EVALUATION_Expired.
package com.fenvavio.utils.license.types;

public class EVALUATION_Expired extends EVALUATION {
	private static final long serialVersionUID = 1L;

	public EVALUATION_Expired() {
		super("Expired evaluation licence"); //$NON-NLS-1$
	}
}
