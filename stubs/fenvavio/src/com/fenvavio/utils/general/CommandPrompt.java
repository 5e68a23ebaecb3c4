// Replacement of the maker's library class: opens a terminal in a folder. The program comes from
// the system property "fenvavio.terminal" (default x-terminal-emulator).
package com.fenvavio.utils.general;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CommandPrompt {
	public CommandPrompt(File directory) throws IOException {
		new ProcessBuilder(List.of(System.getProperty("fenvavio.terminal", "x-terminal-emulator").split(" "))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.directory(directory).inheritIO().start();
	}
}
