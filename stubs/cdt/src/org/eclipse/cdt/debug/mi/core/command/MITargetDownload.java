// CDT stand-in (org.eclipse.cdt.debug.mi.core.command): "-target-download", loading the program image
// into the target; gdb answers with the loaded size ("load-size").
package org.eclipse.cdt.debug.mi.core.command;

public class MITargetDownload extends MICommand {
	private final String file;

	public MITargetDownload(String file) {
		super("-target-download"); //$NON-NLS-1$
		this.file = file;
	}

	/** The image file loaded. */
	public String getFile() {
		return file;
	}
}
