// Replacement of the maker's library interface: receives the output of a command run by
// ExecCommandWithProgress.
package com.fenvavio.utils.general;

import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IExecCommandInputHandler {
	void processInput(String command, InputStream in, IProgressMonitor monitor) throws Exception;
}
