// CDT stand-in (org.eclipse.cdt.core.settings.model): the build configurations of a project.
package org.eclipse.cdt.core.settings.model;

public interface ICProjectDescription {
	ICConfigurationDescription[] getConfigurations();
}
