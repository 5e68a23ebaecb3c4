// CDT stand-in (org.eclipse.cdt.managedbuilder.core): a managed build configuration (a <configuration>
// of the project's .cproject, see ManagedBuildManager).
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.ICOutputEntry;

public interface IConfiguration {
	String getId();

	String getName();

	String getArtifactName();

	String getArtifactExtension();

	IBuildData getBuildData();

	ITool[] getFilteredTools();

	/** Null when the configuration has no tools. */
	IToolChain getToolChain();

	/** The build data of a configuration. */
	interface IBuildData {
		ICOutputEntry[] getOutputDirectories();
	}
}
