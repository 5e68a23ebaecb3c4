// CDT stand-in (org.eclipse.cdt.managedbuilder.core): a build tool of a configuration, with its command
// and its flags kept as one string.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

public interface ITool {
	String getName();

	String getToolCommand();

	/** The tool's flags; the paths are not used. */
	String getToolCommandFlagsString(IPath inputFileLocation, IPath outputFileLocation);

	/** Sets the flags in memory; ManagedBuildManager.saveBuildInfo writes them to the .cproject. */
	void setToolFlags(String flags);
}
