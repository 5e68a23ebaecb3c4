// CDT stand-in (org.eclipse.cdt.debug.mi.core): the GDB/MI plug-in's version and message look-ups.
package org.eclipse.cdt.debug.mi.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class MIPlugin {
	private static final String NO_ANSWER = "src.common.No_answer"; //$NON-NLS-1$

	/** The MI protocol version the configuration asks for ("mi" when unset). */
	public static String getMIVersion(ILaunchConfiguration config) throws CoreException {
		return config.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_PROTOCOL, "mi"); //$NON-NLS-1$
	}

	/** The message of a key; unknown keys are returned as they are. */
	public static String getResourceString(String key) {
		return NO_ANSWER.equals(key) ? "No answer" : key; //$NON-NLS-1$
	}
}
