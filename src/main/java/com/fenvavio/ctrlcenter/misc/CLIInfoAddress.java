package com.fenvavio.ctrlcenter.misc;

import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.command.CLICommand;
import org.eclipse.cdt.debug.mi.core.output.MIInfo;
import org.eclipse.cdt.debug.mi.core.output.MIOutput;

/**
 * gdb's "info address &lt;symbol&gt;" command, whose response is parsed into a CLIInfoAddressInfo.
 */
public class CLIInfoAddress extends CLICommand {

	public CLIInfoAddress(String symbol) {
		super("info address " + symbol); //$NON-NLS-1$
	}

	public CLIInfoAddressInfo getMIInfoAddressInfo() throws MIException {
		// This cast holds because getMIInfo always builds a CLIInfoAddressInfo.
		return (CLIInfoAddressInfo)getMIInfo();
	}

	/**
	 * Returns null until output exists. An error response throws instead of returning.
	 */
	@Override
	public MIInfo getMIInfo() throws MIException {
		MIInfo info = null;
		MIOutput out = getMIOutput();
		if (out != null) {
			info = new CLIInfoAddressInfo(out);
			if (info.isError()) {
				throwMIException(info, out);
			}
		}
		return info;
	}
}
