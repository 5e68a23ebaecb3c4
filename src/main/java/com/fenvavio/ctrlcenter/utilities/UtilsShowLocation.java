/*
 * Shows, as the action's own label, the absolute path of the directory for the single selected
 * resource, or "<None>" otherwise. runAction is empty, so the label carries all the behaviour.
 */
package com.fenvavio.ctrlcenter.utilities;

import com.fenvavio.utils.action.AbstractUtilsObjectActionDelegate;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class UtilsShowLocation extends AbstractUtilsObjectActionDelegate {
	@Override
	protected void runAction(IAction action, IProject project, IResource resource) {
	}



	@Override
	public void	selectionChanged(IAction action, ISelection selection) {
		IProject project;


		super.selectionChanged(action, selection);

		// Disabled after the superclass call so the label is never clickable and acts purely as a
		// display.
		action.setEnabled(false);
		String loc = "<None>";

		if (resources != null && resources.length == 1) {
			File location;
			IResource resource = resources[0];

			// The project comes from the resource itself, since selectionChanged receives no
			// project.
			project = resource.getProject();

			location = getDirectory(resource, project);
			loc = location.getAbsolutePath();
		}

		action.setText(loc);
	}
}
