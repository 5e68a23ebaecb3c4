// CDT stand-in (org.eclipse.cdt.debug.mi.core.cdi): a GDB/MI debugger session with its targets.
package org.eclipse.cdt.debug.mi.core.cdi;

import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;

public class Session implements ICDISession {
	private final Target[] targets;
	private final EventManager eventManager = new EventManager();

	public Session(Target... targets) {
		this.targets = targets;
	}

	@Override
	public ICDITarget[] getTargets() {
		return targets.clone();
	}

	public EventManager getEventManager() {
		return eventManager;
	}

	@Override
	public void terminate() {
		for (Target target : targets)
			target.terminate();
	}
}
