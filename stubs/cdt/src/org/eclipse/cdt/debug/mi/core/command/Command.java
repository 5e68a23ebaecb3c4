// CDT stand-in (org.eclipse.cdt.debug.mi.core.command): a command line for gdb and the answer it got.
package org.eclipse.cdt.debug.mi.core.command;

import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.output.MIInfo;
import org.eclipse.cdt.debug.mi.core.output.MIOutput;

public abstract class Command {
	private final String line;
	private MIOutput output;

	protected Command(String line) {
		this.line = line;
	}

	/** The answer, set by the session when the command was posted (null before). */
	public MIOutput getMIOutput() {
		return output;
	}

	public void setMIOutput(MIOutput output) {
		this.output = output;
	}

	/** The answer read as an MIInfo, null before there is one; an error answer throws. */
	public MIInfo getMIInfo() throws MIException {
		MIInfo info = null;
		if (output != null) {
			info = new MIInfo(output);
			if (info.isError())
				throwMIException(info, output);
		}
		return info;
	}

	protected void throwMIException(MIInfo info, MIOutput out) throws MIException {
		String message = info.getErrorMsg();
		throw new MIException(message.isEmpty() ? line : message);
	}

	/** The command line as sent to gdb. */
	@Override
	public String toString() {
		return line;
	}
}
