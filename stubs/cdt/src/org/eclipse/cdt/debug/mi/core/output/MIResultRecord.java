// CDT stand-in (org.eclipse.cdt.debug.mi.core.output): the final record of an answer ("^done", "^error").
package org.eclipse.cdt.debug.mi.core.output;

public class MIResultRecord {
	public static final String DONE = "done"; //$NON-NLS-1$
	public static final String ERROR = "error"; //$NON-NLS-1$

	private final String resultClass;
	private final MIResult[] results;

	public MIResultRecord(String resultClass, MIResult... results) {
		this.resultClass = resultClass;
		this.results = results;
	}

	public String getResultClass() {
		return resultClass;
	}

	public MIResult[] getMIResults() {
		return results;
	}
}
