// CDT stand-in (org.eclipse.cdt.core.model): the executables of a C project.
package org.eclipse.cdt.core.model;

public interface IBinaryContainer {
	IBinary[] getBinaries() throws CModelException;
}
