// CDT stand-in (org.eclipse.cdt.debug.mi.core.command): creates the commands of one MI version.
package org.eclipse.cdt.debug.mi.core.command;

public class CommandFactory {
	protected final String miVersion;

	public CommandFactory(String miVersion) {
		this.miVersion = miVersion;
	}

	public MIGDBSetNewConsole createMIGDBSetNewConsole() {
		return new MIGDBSetNewConsole();
	}

	public MITargetDownload createMITargetDownload(String file) {
		return new MITargetDownload(file);
	}
}
