/*
 * Asks the debugger over an MI session for the address of the reserved symbol named by the
 * constant. This works only when the session's command factory is the embedded one; otherwise, or
 * when the command fails and the error is traced, the result is null.
 */
package com.fenvavio.ctrlcenter.launch;

import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.ctrlcenter.misc.CLIInfoAddress;
import com.fenvavio.ctrlcenter.misc.CRTEmbeddedCommandFactory;

import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.command.CommandFactory;

public class CRTDebugReservedHandler {
	
	public final static String CRT_DEBUG_RESERVED_SYMBOL = "__crt_debug_reserved";

	MISession miSession;
	
	public CRTDebugReservedHandler(MISession miSession) {
		super();
		this.miSession = miSession;
	}

	public String getReservedAddress() {
		
		CommandFactory commandFactory = miSession.getCommandFactory();
		if (commandFactory instanceof CRTEmbeddedCommandFactory) {			
			CLIInfoAddress info = ((CRTEmbeddedCommandFactory)commandFactory).createCLIInfoAddress(CRT_DEBUG_RESERVED_SYMBOL);
			
			try {
				// Posting runs the command, so the address is read only afterwards.
				miSession.postCommand(info);
				return info.getMIInfoAddressInfo().getAddress();
			} catch (MIException e) {
				Activator.getDefault().trace(e);
				return null;
			}
		}
		return null;
	}

}
