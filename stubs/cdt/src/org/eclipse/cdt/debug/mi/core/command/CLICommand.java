// CDT stand-in (org.eclipse.cdt.debug.mi.core.command): a gdb console (CLI) command line.
package org.eclipse.cdt.debug.mi.core.command;

public class CLICommand extends Command {
	public CLICommand(String line) {
		super(line);
	}
}
