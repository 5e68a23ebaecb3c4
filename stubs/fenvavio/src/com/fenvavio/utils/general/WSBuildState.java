// Replacement of the maker's library class: switches the workspace's auto-build.
package com.fenvavio.utils.general;

import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class WSBuildState {
	/** Sets auto-build and returns the previous setting. */
	public boolean setAutoBuild(boolean autoBuild) {
		IWorkspaceDescription description = ResourcesPlugin.getWorkspace().getDescription();
		boolean old = description.isAutoBuilding();
		if (old != autoBuild) {
			description.setAutoBuilding(autoBuild);
			try {
				ResourcesPlugin.getWorkspace().setDescription(description);
			} catch (CoreException e) {
				Reporter.log("com.fenvavio.common", e.getMessage(), e); //$NON-NLS-1$
			}
		}
		return old;
	}
}
