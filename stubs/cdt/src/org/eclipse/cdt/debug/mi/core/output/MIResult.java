// CDT stand-in (org.eclipse.cdt.debug.mi.core.output): a variable=value pair of a result record.
package org.eclipse.cdt.debug.mi.core.output;

public class MIResult {
	private final String variable;
	private final String value;

	public MIResult(String variable, String value) {
		this.variable = variable;
		this.value = value;
	}

	public String getVariable() {
		return variable;
	}

	public String getValue() {
		return value;
	}
}
