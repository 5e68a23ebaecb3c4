// CDT stand-in (org.eclipse.cdt.debug.core.cdi): a debugger session and the targets it debugs.
package org.eclipse.cdt.debug.core.cdi;

import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;

public interface ICDISession {
	ICDITarget[] getTargets();

	/** Ends the session and its targets; a second call does nothing. */
	void terminate() throws CDIException;
}
