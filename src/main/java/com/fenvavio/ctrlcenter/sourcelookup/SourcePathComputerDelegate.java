package com.fenvavio.ctrlcenter.sourcelookup;

import java.util.ArrayList;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.WorkspaceSourceContainer;

/**
 * Default source path of a launch: its project (with the projects it references), or the whole
 * workspace when the launch names no open project, followed by the containers the subclass adds.
 */
public abstract class SourcePathComputerDelegate implements ISourcePathComputerDelegate {

	public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, IProgressMonitor monitor)
			throws CoreException {
		ArrayList<ISourceContainer> containers = new ArrayList<ISourceContainer>();
		String projectName = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
		IProject project = projectName.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (project != null && project.isAccessible())
			containers.add(new ProjectSourceContainer(project, true));
		else
			containers.add(new WorkspaceSourceContainer());
		addSourceContainer(containers);
		return containers.toArray(new ISourceContainer[containers.size()]);
	}

	/**
	 * Appends the subclass's own containers to the default ones.
	 */
	protected abstract void addSourceContainer(ArrayList<ISourceContainer> containers);
}
