// Replacement of the maker's library class: the debugger settings of the install. Each comes from
// a system property: fenvavio.gdb (default arm-none-eabi-gdb), fenvavio.gdbinit (default none),
// fenvavio.debug.extendedLogging, fenvavio.semihost.override and fenvavio.semihost.state.
package com.fenvavio.debugcommon.utils;

public class CRTDebugUtils {
	public static String getDebuggerName() {
		return System.getProperty("fenvavio.gdb", "arm-none-eabi-gdb"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getDebuggerInit() {
		return System.getProperty("fenvavio.gdbinit", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Whether gdb logs its remote protocol to a file beside the program. */
	public static boolean getExtendedLogging() {
		return Boolean.getBoolean("fenvavio.debug.extendedLogging"); //$NON-NLS-1$
	}

	/** Whether semihosting is set by hand (getSemihostingState) rather than detected. */
	public static boolean getOverrideSemihosting() {
		return Boolean.getBoolean("fenvavio.semihost.override"); //$NON-NLS-1$
	}

	public static boolean getSemihostingState() {
		return Boolean.getBoolean("fenvavio.semihost.state"); //$NON-NLS-1$
	}
}
