// CDT stand-in (org.eclipse.cdt.debug.mi.core.cdi): dispatches gdb's events to the debug model;
// this stand-in's gdb sends none, so only the switch is kept.
package org.eclipse.cdt.debug.mi.core.cdi;

public class EventManager {
	private boolean allowProcessingEvents = true;

	public void allowProcessingEvents(boolean allow) {
		allowProcessingEvents = allow;
	}
}
