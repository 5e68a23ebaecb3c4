/*
 * Adapts a CDI session to the debug target's terminate-handler interface, so that ending the
 * target ends the session given at construction.
 */
package com.fenvavio.ctrlcenter.misc;

import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.debugmgr.model.CRTCDebugTarget;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;

/**
 * Terminates the CDI session when its debug target is terminated.
 */
public class CRTTerminateHandler implements CRTCDebugTarget.ITerminateHandler {

	private final ICDISession session;

	public CRTTerminateHandler(ICDISession session) {
		this.session = session;
	}

	@Override
	public void terminate() throws DebugException {
		try {
			session.terminate();
		} catch (CDIException e) {
			// A CDI failure becomes a DebugException with code TARGET_REQUEST_FAILED and this
			// plug-in's ID, keeping the original message and cause.
			throw new DebugException(new Status(IStatus.ERROR, Activator.getDefault().getPluginID(),
					DebugException.TARGET_REQUEST_FAILED, e.getMessage(), e));
		}
	}
}
