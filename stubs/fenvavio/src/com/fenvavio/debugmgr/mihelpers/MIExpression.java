// Replacement of the maker's library class: evaluates an expression in the program being debugged.
package com.fenvavio.debugmgr.mihelpers;

import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.command.MICommand;

public class MIExpression {
	private final MISession miSession;

	public MIExpression(MISession miSession) {
		this.miSession = miSession;
	}

	/** Posts "-data-evaluate-expression expr"; throws when gdb cannot evaluate it. */
	public void evaluateExpression(String expr) throws MIException {
		MICommand command = new MICommand("-data-evaluate-expression", expr); //$NON-NLS-1$
		miSession.postCommand(command);
		command.getMIInfo();
	}
}
