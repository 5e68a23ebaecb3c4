// CDT stand-in (org.eclipse.cdt.debug.mi.core): base of the GDB debuggers; creates the session with its
// MI session and lets the subclass start it. The stand-in starts no gdb process.
package org.eclipse.cdt.debug.mi.core;

import java.io.File;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;
import org.eclipse.cdt.debug.mi.core.command.CommandFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public abstract class AbstractGDBCDIDebugger {
	/** Status code of a cancelled start; the launch ends without an error being shown. */
	public static final int CANCELLED = 8;

	private static final String ID = "org.eclipse.cdt.debug.mi.core"; //$NON-NLS-1$

	public ICDISession createDebuggerSession(ILaunch launch, IBinaryObject exe, IProgressMonitor monitor) throws CoreException {
		return createSession(launch, exe.getPath().toFile(), monitor);
	}

	/**
	 * Creates the session and starts it. A cancelled monitor, or a cancel status thrown by the
	 * start (code CANCEL or severity OK), terminates the session and throws a status of code 8.
	 */
	public ICDISession createSession(ILaunch launch, File executable, IProgressMonitor monitor) throws CoreException {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		MISession miSession = new MISession(getCommandFactory(launch.getLaunchConfiguration()));
		Session session = new Session(new Target(miSession));
		String message = "Launch cancelled"; //$NON-NLS-1$
		try {
			doStartSession(launch, session, monitor);
		} catch (CoreException e) {
			IStatus status = e.getStatus();
			if (status.getCode() != IStatus.CANCEL && status.getSeverity() != IStatus.OK) {
				session.terminate();
				throw e;
			}
			monitor.setCanceled(true);
			message = status.getMessage();
		}
		if (monitor.isCanceled()) {
			session.terminate();
			throw new CoreException(new Status(IStatus.CANCEL, ID, CANCELLED, message, null));
		}
		return session;
	}

	protected abstract void doStartSession(ILaunch launch, Session session, IProgressMonitor monitor) throws CoreException;

	protected abstract CommandFactory getCommandFactory(ILaunchConfiguration config) throws CoreException;

	protected boolean verboseMode(ILaunchConfiguration config) {
		try {
			return config.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_VERBOSE_MODE, false);
		} catch (CoreException e) {
			return false;
		}
	}
}
