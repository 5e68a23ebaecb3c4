// CDT stand-in (org.eclipse.cdt.debug.mi.core.command): "-gdb-set new-console", a console of its own.
package org.eclipse.cdt.debug.mi.core.command;

public class MIGDBSetNewConsole extends MICommand {
	public MIGDBSetNewConsole() {
		super("-gdb-set", "new-console"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
