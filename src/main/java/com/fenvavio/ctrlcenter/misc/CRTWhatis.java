/*
 * Builds its info from the command's MI output as a CRTWhatisInfo, turning an error response into
 * an MIException via throwMIException.
 */
package com.fenvavio.ctrlcenter.misc;

import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.command.CLIWhatis;
import org.eclipse.cdt.debug.mi.core.output.MIInfo;
import org.eclipse.cdt.debug.mi.core.output.MIOutput;

/**
 * Variant of CLIWhatis whose response is parsed into a CRTWhatisInfo.
 *
 */
public class CRTWhatis extends CLIWhatis {

	public CRTWhatis(String expression) {
		super(expression);
	}

	@Override
    public CRTWhatisInfo getMIWhatisInfo() throws MIException {
		// The cast holds since getMIInfo only ever creates CRTWhatisInfo; both return null while
		// there is no output.
		return (CRTWhatisInfo)getMIInfo();
	}

    public MIInfo getMIInfo() throws MIException {
		MIInfo info = null;
		MIOutput out = getMIOutput();
		if (out != null) {
			info = new CRTWhatisInfo(out);
			if (info.isError()) {
				throwMIException(info, out);
			}
		}
		return info;
	}

	
}
