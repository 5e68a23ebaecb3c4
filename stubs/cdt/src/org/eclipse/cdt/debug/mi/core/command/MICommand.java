// CDT stand-in (org.eclipse.cdt.debug.mi.core.command): a GDB/MI command, "-operation param...".
package org.eclipse.cdt.debug.mi.core.command;

public class MICommand extends Command {
	public MICommand(String operation, String... params) {
		super(join(operation, params));
	}

	/** Parameters with blanks, quotes or backslashes are written as C strings. */
	private static String join(String operation, String[] params) {
		StringBuilder line = new StringBuilder(operation);
		for (String param : params) {
			line.append(' ');
			if (param.matches(".*[\\s\"\\\\].*")) //$NON-NLS-1$
				line.append('"').append(param.replace("\\", "\\\\").replace("\"", "\\\"")).append('"'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			else
				line.append(param);
		}
		return line.toString();
	}
}
