// Replacement of the maker's library class: adds what the debug stub needs to program a target's
// flash: the flash driver (-flash-driver=) and a memory description of the target written from
// the parts list into the build folder (<package>.mem, passed with -x<folder>).
package com.fenvavio.debugcommon.emulator;

import com.fenvavio.config.database.TargetConfig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class StubUtilities {
	private final TargetConfig target;

	public StubUtilities(TargetConfig target) {
		this.target = target;
	}

	public String configureFlashAndMemory(IPath buildLocation, String command, String flashDriver, IProgressMonitor monitor) throws Exception {
		StringBuilder sb = new StringBuilder(command);
		String driver = flashDriver == null || flashDriver.isBlank() ? target.getFlashDriver() : flashDriver;
		if (driver != null && !driver.isBlank())
			sb.append(" -flash-driver=").append(quote(driver.trim())); //$NON-NLS-1$
		String[] part = TargetConfig.getPart(target.getPackage());
		if (buildLocation != null && part != null) {
			String memory = String.format("flash %s %s%nram %s %s%n", part[4], part[5], part[6], part[7]); //$NON-NLS-1$
			Files.writeString(buildLocation.append(part[2].replace('/', '_') + ".mem").toFile().toPath(), memory, StandardCharsets.UTF_8); //$NON-NLS-1$
			sb.append(" -x").append(quote(buildLocation.toOSString())); //$NON-NLS-1$
		}
		return sb.toString();
	}

	private static String quote(String s) {
		return s.contains(" ") ? "\"" + s + "\"" : s; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
