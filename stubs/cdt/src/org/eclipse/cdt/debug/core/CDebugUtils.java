// CDT stand-in (org.eclipse.cdt.debug.core): checks of the project and program that a C/C++
// launch configuration names.
package org.eclipse.cdt.debug.core;

import java.io.FileNotFoundException;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

public class CDebugUtils {
	private static final String PLUGIN_ID = "org.eclipse.cdt.ui"; //$NON-NLS-1$

	/** Returns the open C project named by ATTR_PROJECT_NAME. */
	public static ICProject verifyCProject(ILaunchConfiguration config) throws CoreException {
		String name = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
		if (name.isBlank())
			throw error("Project not specified", null); //$NON-NLS-1$
		ICProject cproject = null;
		if (Path.ROOT.isValidSegment(name)) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			if (CoreModel.getDefault().create(project) instanceof ICProject cp && cp.exists())
				cproject = cp;
		}
		if (cproject == null)
			throw error("Project does not exist or is closed", null); //$NON-NLS-1$
		return cproject;
	}

	/** Returns the program path as stored in ATTR_PROGRAM_NAME, or null when it is unset. */
	public static IPath getProgramPath(ILaunchConfiguration config) throws CoreException {
		String name = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, ""); //$NON-NLS-1$
		return name.isBlank() ? null : new Path(name.trim());
	}

	/**
	 * Returns the file system path of the existing program file: a relative path is taken in the
	 * project, an absolute one that is no file may be a workspace path (/project/folder/file).
	 */
	public static IPath verifyProgramPath(ILaunchConfiguration config) throws CoreException {
		ICProject cproject = verifyCProject(config);
		IPath path = getProgramPath(config);
		if (path == null)
			throw error("Program file not specified", null); //$NON-NLS-1$
		IPath location = cproject.getProject().getLocation();
		if (!path.isAbsolute() && location != null)
			path = location.append(path);
		else if (!path.toFile().isFile() && ResourcesPlugin.getWorkspace().getRoot().findMember(path) instanceof IFile file
				&& file.getLocation() != null)
			path = file.getLocation();
		if (!path.toFile().isFile())
			throw error("Program file does not exist", new FileNotFoundException(path.toOSString())); //$NON-NLS-1$
		return path;
	}

	private static CoreException error(String message, Throwable cause) {
		return new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, cause));
	}
}
