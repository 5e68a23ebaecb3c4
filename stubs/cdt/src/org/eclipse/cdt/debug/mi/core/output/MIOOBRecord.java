// CDT stand-in (org.eclipse.cdt.debug.mi.core.output): an out-of-band record of gdb's answer.
package org.eclipse.cdt.debug.mi.core.output;

public abstract class MIOOBRecord {
}
