// CDT stand-in (org.eclipse.cdt.debug.core.cdi.model): a program debugged in a session.
package org.eclipse.cdt.debug.core.cdi.model;

import org.eclipse.cdt.debug.core.cdi.CDIException;

public interface ICDITarget {
	/** The system process of the program, or null when the debugger has none (remote target). */
	Process getProcess();

	void terminate() throws CDIException;

	boolean isTerminated();
}
