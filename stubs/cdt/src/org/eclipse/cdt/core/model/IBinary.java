// CDT stand-in (org.eclipse.cdt.core.model): an executable file (.axf/.elf) of a C project.
package org.eclipse.cdt.core.model;

public interface IBinary extends ICElement {
}
