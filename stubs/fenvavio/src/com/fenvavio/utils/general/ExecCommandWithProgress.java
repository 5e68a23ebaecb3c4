// Replacement of the maker's library class: runs a command in a progress dialog and hands its
// output to an input handler.
package com.fenvavio.utils.general;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

public class ExecCommandWithProgress {
	private final IExecCommandInputHandler handler;
	private final boolean cancelable;
	private boolean unknownProgress;

	public ExecCommandWithProgress(IExecCommandInputHandler handler, boolean cancelable) {
		this.handler = handler;
		this.cancelable = cancelable;
	}

	/** Progress is shown as unknown (a command with no percentage, such as an erase). */
	public void setUnknownProgress(boolean unknown) {
		this.unknownProgress = unknown;
	}

	/**
	 * Runs the command and returns its exit code. When the handler stops the command (it throws
	 * InterruptedException) or the user cancels, the process is ended and an exception with the
	 * last output line is thrown.
	 */
	public int exec(String command, String title) throws Exception {
		Process process = new ProcessBuilder(Utils.splitArguments(command)).redirectErrorStream(true).start();
		LastLineStream output = new LastLineStream(process.getInputStream());
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		try {
			dialog.run(true, cancelable, (IProgressMonitor monitor) -> {
				monitor.beginTask(title, unknownProgress ? IProgressMonitor.UNKNOWN : 100);
				try {
					handler.processInput(command, output, monitor);
				} catch (InterruptedException e) {
					throw e;
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			});
		} catch (InterruptedException e) {
			process.destroy();
			throw new Exception(output.lastLine(), e);
		} catch (InvocationTargetException e) {
			process.destroy();
			throw (Exception) e.getCause();
		}
		return process.waitFor();
	}

	/** Keeps the last line read through it. */
	private static class LastLineStream extends InputStream {
		private final InputStream in;
		private final StringBuilder line = new StringBuilder();
		private String last = ""; //$NON-NLS-1$

		LastLineStream(InputStream in) {
			this.in = in;
		}

		@Override
		public int read() throws IOException {
			int c = in.read();
			if (c >= 0)
				keep((byte) c);
			return c;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n = in.read(b, off, len);
			for (int i = 0; i < n; i++)
				keep(b[off + i]);
			return n;
		}

		private void keep(byte c) {
			if (c == '\n') {
				last = line.toString().trim();
				line.setLength(0);
			} else {
				line.append((char) c);
			}
		}

		String lastLine() {
			return line.length() > 0 ? line.toString().trim() : last;
		}
	}
}
