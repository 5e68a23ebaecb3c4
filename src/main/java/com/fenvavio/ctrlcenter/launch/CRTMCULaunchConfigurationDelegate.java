package com.fenvavio.ctrlcenter.launch;

import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.ctrlcenter.misc.CRTTerminateHandler;
import com.fenvavio.ctrlcenter.preferences.ICtrlCenterConstants;
import com.fenvavio.debugmgr.model.CRTCDIDebugModel;
import com.fenvavio.debugmgr.model.CRTCDebugTarget;
import com.fenvavio.utils.general.Reporter;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;

@SuppressWarnings("restriction")
public class CRTMCULaunchConfigurationDelegate extends AbstractCLaunchDelegate implements ICRTLaunchDelegate {

	/**
	 * Debugger associated with this launch
	 */
	private CRTMCUDebugger debugger = null;
	/**
	 * Launch passed to the debugger's dispose on cancel. It is set at the start of each
	 * syncLaunch.
	 */
	private ILaunch launchCancel = null;
	
	/**
	 * Static, so all delegate instances share it. Only one launch can be in startup at a time
	 * across all of them.
	 */
	private static final ReentrantLock launchLock = new ReentrantLock();
	/**
	 * Name of the launch holding the lock, used in the refusal message. It is null while no launch
	 * holds the lock.
	 */
	private static String previousLaunchName = null;
	
	private static final int PROGRESS_TICKS = 100;
	private static final int PROGRESS_DEBUG_STARTUP = 1;
	private static final int PROGRESS_NEW_PROCESS = 1;
	private static final int PROGRESS_NEW_DEBUG_TARGET = 8;
	/**
	 * Session creation gets what is left of the ticks: 100 - (1 + 8 + 1) = 90.
	 */
	private static final int PROGRESS_CREATE_SESSION = PROGRESS_TICKS - (PROGRESS_NEW_PROCESS + PROGRESS_NEW_DEBUG_TARGET + PROGRESS_DEBUG_STARTUP);
	
	private final static String PREVIOUS_MESSAGE = "previous session";
	
	/**
	 * Builds before the launch only when the build-before-launch
	 * preference is set.
	 * 
	 * @param configuration
	 * @param mode
	 * @param monitor
	 * @return
	 * @throws CoreException
	 */
	@Override
	public boolean buildForLaunch(ILaunchConfiguration configuration,
			String mode, IProgressMonitor monitor) throws CoreException {
		if (Activator.getDefault().getPreferenceStore().getBoolean(ICtrlCenterConstants.P_BUILD_BEFORE_LAUNCH)) {
			
			return super.buildForLaunch(configuration, mode, monitor);
		}
		return false;
	}

	private void cancel() throws CoreException {
		cancel(Messages.getString("CRTMCULaunchConfigurationDelegate.0"), IStatus.ERROR);
	}
	
	/**
	 * Disposes the debugger, if one has been created, for the launch being started. This happens
	 * before the cancel is handed to the superclass.
	 */
	@Override
	public void cancel(String message, int code) throws CoreException {
		if (debugger != null) {
			debugger.dispose(launchCancel);
		}
		
		Activator.getDefault().trace(message );

		super.cancel(message, code);
	}

	@Override
	public boolean finalLaunchCheck(ILaunchConfiguration configuration,
			String mode, IProgressMonitor monitor) throws CoreException {
		return super.finalLaunchCheck(configuration, mode, monitor);
	}

	
	@Override
	protected String getPluginID() {
		return Activator.getDefault().getPluginID();
	}
	
	/**
	 * Returns the stop symbol only when stop-at-main is enabled, and falls back to "main" when no
	 * symbol is set. Returns null when the flag is off or an attribute cannot be read.
	 */
	private String getStopSymbol(ILaunchConfiguration config, ILaunch launch) {
		
		String symbol = null;
		try {
			if (config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, false)) {
				symbol = launch.getLaunchConfiguration().getAttribute(
						ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN_SYMBOL,
						"main"); //$NON-NLS-1$
			}
		} catch (CoreException ce) {
		}
		return symbol;
	}

	@Override
	public void initialiseWorkingCopy(ILaunchConfigurationWorkingCopy workingCopy, String projectName) {
		CRTMCUDebugger.initialiseWorkingCopy(workingCopy, projectName);
	}

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch,
			IProgressMonitor monitor) throws CoreException {
		
		/*
		 * Only one launch may be starting up at a time; any other
		 * launch attempted meanwhile is reported and cancelled.
		 */
		if (launchLock.tryLock()) {
			try {
				previousLaunchName = configuration.getName();
				syncLaunch(configuration, mode, launch, monitor);
			} finally {
				// Cleared before the lock is released, so the next holder does not start with a
				// stale name.
				previousLaunchName = null;
				launchLock.unlock();
			}
		} else {
			
			String message;
			String thisLaunchName = configuration.getName();
			String prevLaunchName = previousLaunchName == null ? PREVIOUS_MESSAGE : previousLaunchName;
			
			// If both names match, the generic wording is used so the same name is not shown
			// twice.
			if (thisLaunchName.equals(prevLaunchName)) {
				prevLaunchName = PREVIOUS_MESSAGE;
			}
			message = String.format("Cannot start debug of %1$s until startup of %2$s has completed", thisLaunchName, prevLaunchName);
			Reporter.showMessageBox(thisLaunchName, message, IStatus.ERROR);
			// The debugger field belongs to the launch holding the lock, so it is not disposed.
			super.cancel(Messages.getString("CRTMCULaunchConfigurationDelegate.0"), IStatus.ERROR);
		}	
	}
	
	/**
	 * Launch the application.
	 * 
	 * @param config
	 *            the configuration we are going to launch.
	 * @param mode
	 *            The mode we are going to launch in: run or debug.
	 * @param initialLaunch
	 *            the launch we are delegating towards.
	 * @param monitor
	 *            progress monitor for canceling the launch.
	 * @throws CoreException
	 *             if the launch fails
	 * 
	 */
	private void syncLaunch(ILaunchConfiguration config, String mode,
			final ILaunch initialLaunch, IProgressMonitor monitor)
			throws CoreException {

		this.launchCancel = initialLaunch;
		
		boolean isDebug = mode.equals(ILaunchManager.DEBUG_MODE);
		
		try {
			// Setup of default source locators 
			setDefaultSourceLocator(initialLaunch, config);
			
			ICProject cproject = null;
			ICDISession session = null;
			IBinaryParser.IBinaryObject exe = null;
			IPath exePath = null;
			try {
				cproject = CDebugUtils.verifyCProject(config);
				exePath = CDebugUtils.verifyProgramPath(config);
				File programFile = (exePath != null) ? exePath.toFile() : null;
				if (exePath != null) {
					exe = verifyBinary(cproject, exePath);
				}
				
				/* 
				 * Create the debugger, which interprets the configuration,
				 * then create the debug session.
				 */
				debugger = new CRTMCUDebugger(config, new SubProgressMonitor(monitor, PROGRESS_DEBUG_STARTUP));
				// A cancel made during debugger startup ends the launch before any session is
				// created.
				if (monitor.isCanceled()) {
					cancel();
				}
				
				session = debugger.createSession(initialLaunch, programFile, new SubProgressMonitor(monitor, PROGRESS_CREATE_SESSION));
				
			} catch (CoreException e) {
				IStatus eStatus = e.getStatus();
				// Errors with status code CANCEL are not shown to the user, but the launch is still
				// cancelled below.
				if (eStatus != null && eStatus.getCode() != IStatus.CANCEL) {
					String programPath;
					try {
						programPath = CDebugUtils.getProgramPath(config).toOSString();
					} catch (Exception ex) {
						programPath = "<unknown>"; //$NON-NLS-1$
					}
					String msg = new String();
					
					// check what the extended status was and then create 
					// a nicer message by packing both e.getMessage()
					if (eStatus.getException() != null) {
						msg = eStatus.getException().getMessage();
					}
					// skip reporting e.getMessage() again if left empty
					if (msg == null || msg.equalsIgnoreCase(e.getMessage())) {
						msg = new String();
					}
					
					
					Activator.getDefault().reportException(
							e,
							String.format("Error launching %1$s\n%2$s: %3$s", programPath, e.getMessage(), msg));					
				}
				cancel();
			}
			try {
				/* 
				 * Create the process object and add it to the launch
				 * Create the debug target and associate it with the
				 * launch
				 */
				ICDITarget[] targets = session.getTargets();
				for (int i = 0; i < targets.length; ++i) {

					IProcess iprocess = null;
					// A target may have no system process
					Process sprocess = targets[i].getProcess();

					if (sprocess != null) {
						iprocess = DebugPlugin.newProcess(initialLaunch,
								sprocess, renderProcessLabel(exePath != null ? exePath
										.toOSString() : config.getName()), getDefaultProcessMap());
					}
					// Integer division: with one target this is 1 tick, but with two or more it is
					// 0. Likewise 8 / 3 gives 2 ticks per target, 6 in total.
					monitor.worked(PROGRESS_NEW_PROCESS / targets.length);

					// Symbol to stop at, only in debug mode
					String symbol = null;
					if (isDebug) {
						symbol = getStopSymbol(config, initialLaunch);
					}

					ICDITarget t = targets[i];
					CRTCDebugTarget dt = (CRTCDebugTarget) CRTCDIDebugModel.newDebugTarget(initialLaunch,
							cproject.getProject(), t, renderProcessLabel(Messages.getString("CRTMCULaunchConfigurationDelegate.2")),
							iprocess, exe, true,
							false, symbol, true
							);
					
					// Terminating the target terminates the CDI session
					dt.setTerminateHandler(new CRTTerminateHandler(session));
					
					monitor.worked(PROGRESS_NEW_DEBUG_TARGET / targets.length);
			
				}
				
			} catch (CoreException e) {
				// If a failure occurs once a session exists, the session is terminated. The error
				// is then rethrown to the outer handler, which cancels the launch.
				try {
					session.terminate();
				} catch (CDIException ex) {
				}
				throw e;
			}
		} catch (CoreException ce) {
			cancel();
		} finally {
			// Runs on every path, including cancellation.
			monitor.done();
		}
	}	
}
