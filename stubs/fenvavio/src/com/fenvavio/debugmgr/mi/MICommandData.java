// Replacement of the maker's library class: a CLI command posted to gdb, with its console answer
// and the status of the answer.
package com.fenvavio.debugmgr.mi;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class MICommandData {
	private static final String ID = "com.fenvavio.common"; //$NON-NLS-1$

	private final String command;
	private final int timeout;
	private String answer = ""; //$NON-NLS-1$
	private MultiStatus status;

	public MICommandData(String command, int timeout) {
		this.command = command;
		this.timeout = timeout;
		status = new MultiStatus(ID, IStatus.OK, command, null);
	}

	/** The status of the answer: OK, or (code and severity) ERROR for an error answer. */
	public MultiStatus getStatus() {
		return status;
	}

	/** Replaces the status by a new one of the code; children added to it raise its severity. */
	public MultiStatus newMultiStatus(String pluginId, int code, String message, Throwable exception) {
		status = new MultiStatus(pluginId, code, message, exception);
		return status;
	}

	/** gdb's console answer. */
	public String getString() {
		return answer;
	}

	void setString(String answer) {
		this.answer = answer;
	}

	String getCommand() {
		return command;
	}

	int getTimeout() {
		return timeout;
	}
}
