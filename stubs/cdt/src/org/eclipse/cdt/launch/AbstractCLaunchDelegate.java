// CDT stand-in (org.eclipse.cdt.launch): base of C/C++ launch delegates (project build, source
// locator, program checks and process labels).
package org.eclipse.cdt.launch;

import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IPersistableSourceLocator;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.debug.core.sourcelookup.IPersistableSourceLocator2;

public abstract class AbstractCLaunchDelegate extends LaunchConfigurationDelegate {
	/** Plug-in id used in the statuses of this delegate. */
	protected abstract String getPluginID();

	/** Builds the configuration's project and the projects it references incrementally. */
	@Override
	public boolean buildForLaunch(ILaunchConfiguration config, String mode, IProgressMonitor monitor) throws CoreException {
		String name = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
		if (!name.isBlank() && Path.ROOT.isValidSegment(name)) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			if (project.isOpen())
				buildProjects(computeReferencedBuildOrder(new IProject[] { project }), monitor);
		}
		return false;
	}

	/**
	 * Ends the launch: throws a CoreException with the message and code. Its severity is CANCEL,
	 * so the launch job reports no further error (the caller has already told the user).
	 */
	protected void cancel(String message, int code) throws CoreException {
		throw new CoreException(new Status(IStatus.CANCEL, getPluginID(), code, message, null));
	}

	/** Gives the launch the source locator of the configuration's type when it has none. */
	protected void setDefaultSourceLocator(ILaunch launch, ILaunchConfiguration config) throws CoreException {
		String id = config.getType().getSourceLocatorId();
		if (launch.getSourceLocator() != null || id == null)
			return;
		IPersistableSourceLocator locator = DebugPlugin.getDefault().getLaunchManager().newSourceLocator(id);
		String memento = config.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO, (String) null);
		if (memento == null)
			locator.initializeDefaults(config);
		else if (locator instanceof IPersistableSourceLocator2 locator2)
			locator2.initializeFromMemento(memento, config);
		else
			locator.initializeFromMemento(memento);
		launch.setSourceLocator(locator);
	}

	/** Returns the program file (absolute, or relative to the project location) if it exists. */
	protected IBinaryParser.IBinaryObject verifyBinary(ICProject cproject, IPath exePath) throws CoreException {
		IPath location = cproject.getProject().getLocation();
		IPath path = exePath.isAbsolute() || location == null ? exePath : location.append(exePath);
		if (!path.toFile().isFile())
			throw new CoreException(new Status(IStatus.ERROR, getPluginID(), IStatus.ERROR,
					"Program file does not exist", new FileNotFoundException(path.toOSString()))); //$NON-NLS-1$
		return () -> path;
	}

	/** Label of a launched process: the command line and the launch time. */
	protected String renderProcessLabel(String commandLine) {
		return String.format("%s (%s)", commandLine, //$NON-NLS-1$
				DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date()));
	}

	/** Attributes of the processes this delegate creates. */
	protected Map<String, String> getDefaultProcessMap() {
		Map<String, String> map = new HashMap<>();
		map.put(IProcess.ATTR_PROCESS_TYPE, "C/C++"); //$NON-NLS-1$
		return map;
	}
}
