// CDT stand-in (org.eclipse.cdt.ui.newui): gives a project's description (null for a project
// without managed build info).
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class CDTPropertyManager {
	public static ICProjectDescription getProjectDescription(IProject project) {
		return (ICProjectDescription) ManagedBuildManager.getBuildInfo(project);
	}
}
