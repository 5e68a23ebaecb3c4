// Replacement of the maker's library class: applies option text to a managed build tool's flags
// (replacing them, or appending after them) and saves the project's build settings.
package com.fenvavio.utils.general;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class ParseOptionHandler {
	/** Sets the flags of the tool, which belongs to info, and saves info's .cproject. */
	public void parseOptions(IManagedBuildInfo info, ITool tool, String options, boolean append) {
		// the options text may span lines; the flags are one line
		String flags = options.trim().replaceAll("\\s*[\\r\\n]+\\s*", " "); //$NON-NLS-1$ //$NON-NLS-2$
		String old = tool.getToolCommandFlagsString(null, null);
		if (append && old != null && !old.isEmpty())
			flags = flags.isEmpty() ? old : old + ' ' + flags;
		tool.setToolFlags(flags);
		IProject project = info.getOwner().getProject();
		if (!ManagedBuildManager.saveBuildInfo(project, true))
			Reporter.log("com.fenvavio.common", "Cannot save the build settings of " + project.getName(), null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Does the same on the tool with the same name in the project's selected (or default)
	 * configuration; nothing when the project has no build info or no such tool.
	 */
	public void parseOptions(IProject project, ITool tool, String options, boolean append) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null)
			return;
		IConfiguration config = info.getSelectedConfiguration();
		if (config == null)
			config = info.getDefaultConfiguration();
		for (ITool t : config.getFilteredTools()) {
			if (t.getName().equals(tool.getName())) {
				parseOptions(info, t, options, append);
				return;
			}
		}
	}
}
