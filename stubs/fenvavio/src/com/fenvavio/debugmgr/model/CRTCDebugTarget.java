// Replacement of the maker's library class: the debug target of a launch, standing for the program
// debugged through a CDI target. It has no threads; terminating it runs its terminate handler.
package com.fenvavio.debugmgr.model;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

public class CRTCDebugTarget extends DebugElement implements IDebugTarget {
	public static final String MODEL_ID = "com.fenvavio.debugmgr.model"; //$NON-NLS-1$

	/** Ends what the target stands for (for example its CDI session). */
	public interface ITerminateHandler {
		void terminate() throws DebugException;
	}

	private final ILaunch launch;
	private final ICDITarget cdiTarget;
	private final String name;
	private final IProcess process;
	private final boolean allowTerminate;
	private ITerminateHandler terminateHandler;
	private boolean terminated;

	public CRTCDebugTarget(ILaunch launch, ICDITarget cdiTarget, String name, IProcess process, boolean allowTerminate) {
		super(null);
		this.launch = launch;
		this.cdiTarget = cdiTarget;
		this.name = name;
		this.process = process;
		this.allowTerminate = allowTerminate;
	}

	/** Replaces the default termination, which terminates the CDI target alone. */
	public void setTerminateHandler(ITerminateHandler handler) {
		terminateHandler = handler;
	}

	/** Events go out only while the debug plug-in runs. */
	@Override
	public void fireEvent(DebugEvent event) {
		if (DebugPlugin.getDefault() != null)
			super.fireEvent(event);
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	@Override
	public ILaunch getLaunch() {
		return launch;
	}

	@Override
	public String getModelIdentifier() {
		return MODEL_ID;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IProcess getProcess() {
		return process;
	}

	@Override
	public IThread[] getThreads() {
		return new IThread[0];
	}

	@Override
	public boolean hasThreads() {
		return false;
	}

	@Override
	public boolean canTerminate() {
		return allowTerminate && !isTerminated();
	}

	@Override
	public synchronized boolean isTerminated() {
		return terminated || cdiTarget.isTerminated();
	}

	@Override
	public void terminate() throws DebugException {
		synchronized (this) {
			if (terminated)
				return;
			terminated = true;
		}
		if (terminateHandler != null)
			terminateHandler.terminate();
		else
			try {
				cdiTarget.terminate();
			} catch (CDIException e) {
				throw new DebugException(new Status(IStatus.ERROR, MODEL_ID, DebugException.TARGET_REQUEST_FAILED, e.getMessage(), e));
			}
		fireTerminateEvent();
	}

	@Override
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return false;
	}

	@Override
	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	@Override
	public boolean canResume() {
		return false;
	}

	@Override
	public boolean canSuspend() {
		return false;
	}

	@Override
	public boolean isSuspended() {
		return false;
	}

	@Override
	public void resume() throws DebugException {
		notSupported("Resume is not supported", null); //$NON-NLS-1$
	}

	@Override
	public void suspend() throws DebugException {
		notSupported("Suspend is not supported", null); //$NON-NLS-1$
	}

	@Override
	public boolean canDisconnect() {
		return false;
	}

	@Override
	public void disconnect() throws DebugException {
		notSupported("Disconnect is not supported", null); //$NON-NLS-1$
	}

	@Override
	public boolean isDisconnected() {
		return false;
	}

	@Override
	public boolean supportsStorageRetrieval() {
		return false;
	}

	@Override
	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		notSupported("Memory retrieval is not supported", null); //$NON-NLS-1$
		return null;
	}
}
