// Replacement of the maker's library class: follows the progress lines of the debug stub program.
// The stub writes "Pc: (<percent>) <text>" for progress, "Ns: <text>" for a status message and
// "Em: (<code>) <text>" for an error; other lines are plain log output.
package com.fenvavio.utils.general;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

public class StubProgressHandler {
	private static final Pattern LINE = Pattern.compile("(Pc|Ns|Em):\\s*(?:\\((\\d+)\\))?\\s*(.*)"); //$NON-NLS-1$

	private final IProgressMonitor monitor;
	private final boolean log;
	private String lastMessage;
	private int done;

	public StubProgressHandler(IProgressMonitor monitor, boolean log) {
		this.monitor = monitor;
		this.log = log;
	}

	/** Handles one output line; true when the stub reported an error, which ends the command. */
	public boolean processMessage(String line) {
		Matcher m = LINE.matcher(line.trim());
		if (!m.matches()) {
			if (log)
				monitor.subTask(line);
			return false;
		}
		String text = m.group(3);
		switch (m.group(1)) {
		case "Pc": //$NON-NLS-1$
			int percent = Integer.parseInt(m.group(2));
			if (percent > done) {
				monitor.worked(percent - done);
				done = percent;
			}
			monitor.subTask(text);
			return false;
		case "Ns": //$NON-NLS-1$
			lastMessage = text;
			monitor.subTask(text);
			return false;
		default:
			lastMessage = text;
			return true;
		}
	}

	public String getLastMessage() {
		return lastMessage;
	}
}
