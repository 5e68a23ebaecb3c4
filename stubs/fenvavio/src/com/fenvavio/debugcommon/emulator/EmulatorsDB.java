// Replacement of the maker's library class: the probe handlers the install knows, as the debug
// stub program lists them (-list-handlers, one name per line).
package com.fenvavio.debugcommon.emulator;

import com.fenvavio.utils.general.RunCommand;

import java.util.ArrayList;
import java.util.List;

public class EmulatorsDB {
	public static IEmuProbeHandler[] getHandlers() {
		List<IEmuProbeHandler> handlers = new ArrayList<>();
		try {
			RunCommand run = new RunCommand();
			run.setNewlines(true);
			String output = run.run(TargetDiscovery.stubCommand("-list-handlers")); //$NON-NLS-1$
			for (String line : output.split("\n")) //$NON-NLS-1$
				if (!line.isBlank())
					handlers.add(line::trim);
		} catch (Exception e) {
			// no stub program: no handlers
		}
		return handlers.toArray(new IEmuProbeHandler[0]);
	}
}
