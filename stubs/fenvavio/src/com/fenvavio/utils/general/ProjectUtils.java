// Replacement of the maker's library class: project kind checks.
package com.fenvavio.utils.general;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class ProjectUtils {
	/** A make project is one without managed build info (no .cproject with configurations). */
	public static boolean isMakeProject(IProject project) {
		return ManagedBuildManager.getBuildInfo(project) == null;
	}
}
