// CDT stand-in (org.eclipse.cdt.debug.core.cdi): failure of a debugger session operation.
package org.eclipse.cdt.debug.core.cdi;

public class CDIException extends Exception {
	private static final long serialVersionUID = 1L;

	public CDIException(String message) {
		super(message);
	}
}
