// CDT stand-in (org.eclipse.cdt.debug.mi.core): an error answer of gdb or a failed command.
package org.eclipse.cdt.debug.mi.core;

public class MIException extends Exception {
	private static final long serialVersionUID = 1L;

	public MIException(String message) {
		super(message);
	}
}
