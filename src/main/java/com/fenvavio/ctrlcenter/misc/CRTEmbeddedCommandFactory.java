package com.fenvavio.ctrlcenter.misc;

import org.eclipse.cdt.debug.mi.core.command.CommandFactory;

/**
 * Command factory of the embedded debugger, adding the commands the plug-in needs beyond CDT's.
 */
public class CRTEmbeddedCommandFactory extends CommandFactory {

	public CRTEmbeddedCommandFactory(String miVersion) {
		super(miVersion);
	}

	/**
	 * Creates the "info address" command for the symbol.
	 */
	public CLIInfoAddress createCLIInfoAddress(String symbol) {
		return new CLIInfoAddress(symbol);
	}
}
