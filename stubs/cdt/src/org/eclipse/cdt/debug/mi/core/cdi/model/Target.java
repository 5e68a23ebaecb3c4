// CDT stand-in (org.eclipse.cdt.debug.mi.core.cdi.model): a program debugged through one gdb (MI) session.
package org.eclipse.cdt.debug.mi.core.cdi.model;

import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.MISession;

public class Target implements ICDITarget {
	private final MISession miSession;

	public Target(MISession miSession) {
		this.miSession = miSession;
	}

	public MISession getMISession() {
		return miSession;
	}

	/** A remote target has no system process. */
	@Override
	public Process getProcess() {
		return null;
	}

	@Override
	public void terminate() {
		miSession.terminate();
	}

	@Override
	public boolean isTerminated() {
		return miSession.isTerminated();
	}
}
