// CDT stand-in (org.eclipse.cdt.core.settings.model): a build configuration of a project description;
// it shares its id with the managed build IConfiguration.
package org.eclipse.cdt.core.settings.model;

public interface ICConfigurationDescription {
	String getId();

	String getName();
}
