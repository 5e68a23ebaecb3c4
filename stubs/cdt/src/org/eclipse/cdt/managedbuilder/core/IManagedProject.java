// CDT stand-in (org.eclipse.cdt.managedbuilder.core): the configurations of a managed project.
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedProject {
	IConfiguration[] getConfigurations();
}
