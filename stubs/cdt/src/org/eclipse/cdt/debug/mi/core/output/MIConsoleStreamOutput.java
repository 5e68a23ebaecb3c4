// CDT stand-in (org.eclipse.cdt.debug.mi.core.output): console output of gdb (the CLI's answer).
package org.eclipse.cdt.debug.mi.core.output;

public class MIConsoleStreamOutput extends MIStreamRecord {
	public MIConsoleStreamOutput(String text) {
		super(text);
	}
}
