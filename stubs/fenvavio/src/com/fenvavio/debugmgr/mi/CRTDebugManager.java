// Replacement of the maker's library class: records the debug launch being started, posts CLI
// commands through its gdb (MI) session and asks the user about failed commands.
package com.fenvavio.debugmgr.mi;

import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.command.CLICommand;
import org.eclipse.cdt.debug.mi.core.output.MIOOBRecord;
import org.eclipse.cdt.debug.mi.core.output.MIStreamRecord;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;

import com.fenvavio.utils.general.Reporter;

public class CRTDebugManager {
	private static final String ID = "com.fenvavio.common"; //$NON-NLS-1$
	private static final String STUB_PREFIX = "crt_emu_"; //$NON-NLS-1$
	private static final int TIMEOUT = 10000;
	private static final CRTDebugManager DEFAULT = new CRTDebugManager();

	/** The debug stub's side: the capabilities it reported once it was started. */
	public class StubCommandHandler {
		private String[] capabilities;

		/** The stub's capabilities, null until the stub command was answered. */
		public synchronized String[] stubStartup() {
			return capabilities == null ? null : capabilities.clone();
		}

		public String[] getAllCapabilities() {
			return stubStartup();
		}

		/** Extra status of the stub: 'r' restricted, ' ' no restriction. */
		public char getExtraCapabilities() {
			return ' ';
		}

		synchronized void setCapabilities(String[] capabilities) {
			this.capabilities = capabilities;
		}
	}

	private final StubCommandHandler stubHandler = new StubCommandHandler();
	private MISession session;
	private ILaunch launch;
	private boolean swv;
	private int swvPort;
	private int msgPort;

	public static CRTDebugManager getDefault() {
		return DEFAULT;
	}

	public StubCommandHandler getStubCommandHandler() {
		return stubHandler;
	}

	/** Records the launch being started; its session carries the commands posted from now on. */
	public synchronized void startLaunch(MISession miSession, ILaunch launch, boolean swv) {
		this.session = miSession;
		this.launch = launch;
		this.swv = swv;
		stubHandler.setCapabilities(null);
	}

	/** Ends the recording of the launch; its session still carries later commands. */
	public synchronized void completeLaunch(ILaunch launch) {
		if (launch == this.launch)
			this.launch = null;
	}

	/** Forgets the launch and its session. */
	public synchronized void cancelLaunch(ILaunch launch) {
		if (launch == this.launch) {
			this.launch = null;
			session = null;
			stubHandler.setCapabilities(null);
		}
	}

	public MICommandData postCommand(String cli, boolean raw) throws CoreException {
		return postCommand(cli, raw, TIMEOUT);
	}

	/**
	 * Posts a CLI line (raw: as typed; the stand-in always sends it so) and returns its console
	 * answer; an error answer gives an ERROR status. Without a live session a CoreException is thrown.
	 */
	public MICommandData postCommand(String cli, boolean raw, int timeout) throws CoreException {
		MISession miSession;
		synchronized (this) {
			miSession = session;
		}
		if (miSession == null || miSession.isTerminated())
			throw new CoreException(new Status(IStatus.ERROR, ID, "No debug session for: " + cli)); //$NON-NLS-1$
		MICommandData data = new MICommandData(cli, timeout);
		CLICommand command = new CLICommand(data.getCommand());
		try {
			miSession.postCommand(command, data.getTimeout());
		} catch (MIException e) {
			throw new CoreException(new Status(IStatus.ERROR, ID, e.getMessage(), e));
		}
		StringBuilder answer = new StringBuilder();
		for (MIOOBRecord record : command.getMIOutput().getMIOOBRecords())
			if (record instanceof MIStreamRecord stream)
				answer.append(stream.getString());
		data.setString(answer.toString());
		DebugProgressHandler.getDefault().progress(answer.toString());
		try {
			command.getMIInfo();
			if (cli.contains(STUB_PREFIX))
				stubHandler.setCapabilities(swv ? new String[] { "flash", "swv" } : new String[] { "flash" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (MIException e) {
			data.newMultiStatus(ID, IStatus.ERROR, e.getMessage(), null).add(new Status(IStatus.ERROR, ID, IStatus.ERROR, e.getMessage(), null));
		}
		return data;
	}

	/** Asks whether to cancel the launch after a failed command; 1 when the user answers yes. */
	public int reportError(String command, IStatus status) {
		return ask("Debug error", command, messages(status)); //$NON-NLS-1$
	}

	public int reportError(String command, Exception e) {
		return ask("Debug error", command, String.valueOf(e.getMessage())); //$NON-NLS-1$
	}

	public int reportWarning(String command, IStatus status) {
		return ask("Debug warning", command, messages(status)); //$NON-NLS-1$
	}

	private static int ask(String title, String command, String message) {
		String text = String.format("%s\n\nCommand: %s\n\nCancel the launch?", message, command); //$NON-NLS-1$
		return Reporter.showMessageBox(title, text, Reporter.QUESTION) ? 1 : 0;
	}

	private static String messages(IStatus status) {
		StringBuilder text = new StringBuilder(status.getMessage());
		for (IStatus child : status.getChildren())
			if (!child.getMessage().equals(status.getMessage()))
				text.append('\n').append(child.getMessage());
		return text.toString();
	}

	/** Port of the SWV trace data stream (0: none). */
	public synchronized int getSwvPort() {
		return swvPort;
	}

	/** Port of the stub's message stream (0: none). */
	public synchronized int getMsgPort() {
		return msgPort;
	}

	/** Sets the ports the stub is told about (0: none). */
	public synchronized void setPorts(int swvPort, int msgPort) {
		this.swvPort = swvPort;
		this.msgPort = msgPort;
	}
}
