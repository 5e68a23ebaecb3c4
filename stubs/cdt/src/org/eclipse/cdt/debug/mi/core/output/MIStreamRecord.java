// CDT stand-in (org.eclipse.cdt.debug.mi.core.output): text gdb printed on one of its streams.
package org.eclipse.cdt.debug.mi.core.output;

public abstract class MIStreamRecord extends MIOOBRecord {
	private final String text;

	protected MIStreamRecord(String text) {
		this.text = text;
	}

	public String getString() {
		return text;
	}
}
