// Replacement of the maker's library class: runs a command line, collects its output and exit
// code, and stops it when the progress monitor is cancelled.
package com.fenvavio.utils.general;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.IProgressMonitor;

public class RunCommand {
	private IProgressMonitor monitor;
	private boolean newlines;
	private int exitCode;

	public void setProgressMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	/** With newlines the output keeps a line break after each line, else the lines are joined. */
	public void setNewlines(boolean newlines) {
		this.newlines = newlines;
	}

	/** Runs the command and returns its output (stdout and stderr); a cancel stops it with -1. */
	public String run(String command) throws Exception {
		Process process = new ProcessBuilder(Utils.splitArguments(command)).redirectErrorStream(true).start();
		StringBuilder output = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				output.append(line);
				if (newlines)
					output.append('\n');
				if (monitor != null && monitor.isCanceled()) {
					process.destroy();
					exitCode = -1;
					return output.toString();
				}
			}
		}
		exitCode = process.waitFor();
		return output.toString();
	}

	public int getExitCode() {
		return exitCode;
	}
}
