// Replacement of the maker's licence type EVALUATION.
package com.fenvavio.utils.license.types;

public class EVALUATION extends AbstractLicense {
	private static final long serialVersionUID = 1L;

	public EVALUATION() {
		this("Evaluation licence"); //$NON-NLS-1$
	}

	protected EVALUATION(String description) {
		super(description);
	}
}
