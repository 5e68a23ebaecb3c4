// CDT stand-in (org.eclipse.cdt.managedbuilder.core): the managed build settings of a project.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

public interface IManagedBuildInfo {
	IResource getOwner();

	IManagedProject getManagedProject();

	IConfiguration getDefaultConfiguration();

	/** Null until a configuration is selected (the selection is kept in memory only). */
	IConfiguration getSelectedConfiguration();

	void setSelectedConfiguration(IConfiguration configuration);

	/** Name of the selected configuration, or of the default one when none is selected. */
	String getConfigurationName();

	String[] getConfigurationNames();
}
