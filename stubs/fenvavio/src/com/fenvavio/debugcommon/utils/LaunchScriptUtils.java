// Replacement of the maker's library class: the variables a launch's scripts use (the options of
// its debug configuration, plus ProjName, ProjDirPath, ProgramPath and ProgramDir), its probe
// discovery and the flash/memory options of its stub command.
package com.fenvavio.debugcommon.utils;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.config.target.TargetElementDB;
import com.fenvavio.debugcommon.emulator.StubUtilities;
import com.fenvavio.debugcommon.emulator.TargetDiscovery;
import com.fenvavio.utils.general.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;

public class LaunchScriptUtils {
	private final KeyValuePair[] vars;
	private final TargetDiscovery discovery;
	private final IProject project;
	private final IPath programDir;

	public LaunchScriptUtils(ILaunchConfiguration config, IProgressMonitor monitor) throws CoreException {
		TargetElementDB options = new TargetElementDB();
		options.parseConfig(config.getAttribute("com.fenvavio.ctrlcenter.targetconfig", ""), "LaunchScriptUtils", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String projectName = config.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
		project = projectName.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		String program = config.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""); //$NON-NLS-1$ //$NON-NLS-2$
		IPath programPath = project != null && project.getLocation() != null && !new Path(program).isAbsolute()
				? project.getLocation().append(program) : new Path(program);
		programDir = programPath.removeLastSegments(1);

		List<KeyValuePair> list = new ArrayList<>(List.of(options.getReplaceProperties()));
		list.add(new KeyValuePair("ProjName", projectName)); //$NON-NLS-1$
		list.add(new KeyValuePair("ProjDirPath", project == null || project.getLocation() == null ? "" : project.getLocation().toOSString())); //$NON-NLS-1$ //$NON-NLS-2$
		list.add(new KeyValuePair("ProgramPath", programPath.toOSString())); //$NON-NLS-1$
		list.add(new KeyValuePair("ProgramDir", programDir.toOSString())); //$NON-NLS-1$
		vars = list.toArray(new KeyValuePair[0]);

		discovery = new TargetDiscovery(project, "jtag".equalsIgnoreCase(getVariable(vars, "internal.debug.interface"))); //$NON-NLS-1$ //$NON-NLS-2$
		// a probe chosen in the launch is looked for; without one the stub picks the probe itself
		if (config.getAttribute("LAUNCH_ID.OFSemuDetails", (String) null) != null) //$NON-NLS-1$
			discovery.probeDiscovery(monitor);
	}

	/** The same pairs each time, so a value set on one is seen by later replacements. */
	public KeyValuePair[] getReplacementVars() {
		return vars;
	}

	public TargetDiscovery getTargetDiscovery() {
		return discovery;
	}

	/** Adds the flash driver and memory layout of the project's target (when it has MCU settings). */
	public String configureFlashAndMemory(String command, IProgressMonitor monitor) throws Exception {
		TargetConfig target = project == null ? null : TargetConfig.findTargetConfig(project.getName());
		if (target == null)
			return command;
		return new StubUtilities(target).configureFlashAndMemory(programDir.toFile().isDirectory() ? programDir : null, command, null, monitor);
	}

	/** The value of the named variable, or null. */
	public static String getVariable(KeyValuePair[] vars, String name) {
		for (KeyValuePair var : vars)
			if (name.equals(var.getKey()))
				return var.getValue();
		return null;
	}
}
