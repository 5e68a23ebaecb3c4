// Replacement of the maker's library class: shows the debug stub's progress lines (see
// StubProgressHandler) on the monitor of the step in progress.
package com.fenvavio.debugmgr.mi;

import org.eclipse.core.runtime.IProgressMonitor;

import com.fenvavio.utils.general.StubProgressHandler;

public class DebugProgressHandler {
	private static final DebugProgressHandler DEFAULT = new DebugProgressHandler();

	private StubProgressHandler handler;

	public static DebugProgressHandler getDefault() {
		return DEFAULT;
	}

	/** The monitor of the step in progress, null when none. */
	public synchronized void setProgressMonitor(IProgressMonitor monitor) {
		handler = monitor == null ? null : new StubProgressHandler(monitor, false);
	}

	/** Passes each line of a command's output to the monitor. */
	synchronized void progress(String output) {
		if (handler != null)
			for (String line : output.split("\\R")) //$NON-NLS-1$
				handler.processMessage(line);
	}
}
