// Replacement of the maker's library class: creates the debug targets of CDI targets.
package com.fenvavio.debugmgr.model;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;

public class CRTCDIDebugModel {
	/**
	 * Creates the debug target of the CDI target and adds it to the launch. The stand-in debugger
	 * runs no program, so the stop symbol and the resume flag have nothing to act on.
	 */
	public static IDebugTarget newDebugTarget(ILaunch launch, IProject project, ICDITarget cdiTarget, String name,
			IProcess process, IBinaryObject file, boolean allowTerminate, boolean allowDisconnect, String stopSymbol,
			boolean resumeTarget) throws CoreException {
		CRTCDebugTarget target = new CRTCDebugTarget(launch, cdiTarget, name, process, allowTerminate);
		launch.addDebugTarget(target);
		target.fireCreationEvent();
		return target;
	}
}
