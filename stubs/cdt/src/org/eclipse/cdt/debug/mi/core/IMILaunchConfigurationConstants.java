// CDT stand-in (org.eclipse.cdt.debug.mi.core): attribute names of the GDB/MI debugger.
package org.eclipse.cdt.debug.mi.core;

public interface IMILaunchConfigurationConstants {
	String PREFIX = "org.eclipse.cdt.debug.mi.core."; //$NON-NLS-1$
	String ATTR_DEBUG_NAME = PREFIX + "DEBUG_NAME"; //$NON-NLS-1$
	String ATTR_GDB_INIT = PREFIX + "GDB_INIT"; //$NON-NLS-1$
	String ATTR_DEBUGGER_VERBOSE_MODE = PREFIX + "verboseMode"; //$NON-NLS-1$
	String ATTR_DEBUGGER_PROTOCOL = PREFIX + "protocol"; //$NON-NLS-1$
}
