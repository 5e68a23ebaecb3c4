// CDT stand-in (org.eclipse.cdt.debug.core): launch configuration attribute names.
package org.eclipse.cdt.debug.core;

public interface ICDTLaunchConfigurationConstants {
	String PREFIX = "org.eclipse.cdt.launch."; //$NON-NLS-1$
	String ATTR_PROJECT_NAME = PREFIX + "PROJECT_ATTR"; //$NON-NLS-1$
	String ATTR_PROJECT_BUILD_CONFIG_ID = PREFIX + "PROJECT_BUILD_CONFIG_ID_ATTR"; //$NON-NLS-1$
	String ATTR_PROGRAM_NAME = PREFIX + "PROGRAM_NAME"; //$NON-NLS-1$
	String ATTR_USE_TERMINAL = PREFIX + "USE_TERMINAL"; //$NON-NLS-1$
	String ATTR_WORKING_DIRECTORY = PREFIX + "WORKING_DIRECTORY"; //$NON-NLS-1$
	String ATTR_DEBUGGER_ID = PREFIX + "DEBUGGER_ID"; //$NON-NLS-1$
	String ATTR_DEBUGGER_START_MODE = PREFIX + "DEBUGGER_START_MODE"; //$NON-NLS-1$
	String ATTR_DEBUGGER_STOP_AT_MAIN = PREFIX + "DEBUGGER_STOP_AT_MAIN"; //$NON-NLS-1$
	String ATTR_DEBUGGER_STOP_AT_MAIN_SYMBOL = PREFIX + "DEBUGGER_STOP_AT_MAIN_SYMBOL"; //$NON-NLS-1$
	String DEBUGGER_MODE_RUN = "run"; //$NON-NLS-1$
	String DEBUGGER_MODE_ATTACH = "attach"; //$NON-NLS-1$
}
