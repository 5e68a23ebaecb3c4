// CDT stand-in (org.eclipse.cdt.debug.core): a debugger contributed to the extension point
// org.eclipse.cdt.debug.core.CDebugger.
package org.eclipse.cdt.debug.core;

public interface ICDebugConfiguration {
	String getID();

	String getName();

	/** @param mode a debugger start mode: ICDTLaunchConfigurationConstants.DEBUGGER_MODE_RUN or _ATTACH */
	boolean supportsMode(String mode);
}
