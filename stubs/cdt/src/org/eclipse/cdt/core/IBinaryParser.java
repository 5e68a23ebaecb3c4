// CDT stand-in (org.eclipse.cdt.core): a binary file of a project.
package org.eclipse.cdt.core;

import org.eclipse.core.runtime.IPath;

public interface IBinaryParser {
	interface IBinaryObject {
		IPath getPath();
	}
}
