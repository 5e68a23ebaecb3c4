// CDT stand-in (org.eclipse.cdt.core.model): the C model element of an open project.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

public interface ICProject extends ICElement {
	IProject getProject();

	IBinaryContainer getBinaryContainer();
}
