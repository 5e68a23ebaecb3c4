// CDT stand-in (org.eclipse.cdt.core.model): an element of the C model, backed by a resource.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;

public interface ICElement {
	IResource getResource();

	IResource getUnderlyingResource();

	boolean exists();
}
