// CDT stand-in (org.eclipse.cdt.core.settings.model): an output directory of a build configuration.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

public interface ICOutputEntry {
	/** Workspace-absolute path of the output directory, e.g. /Blinky/Debug. */
	IPath getFullPath();
}
