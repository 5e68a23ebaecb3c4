/*
 * Opens a command prompt in the directory that getDirectory picks for the selected resource or
 * project. The action is disabled unless exactly one resource is selected.
 */
package com.fenvavio.ctrlcenter.utilities;

import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.utils.action.AbstractUtilsObjectActionDelegate;
import com.fenvavio.utils.general.CommandPrompt;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class UtilsCommandPrompt extends AbstractUtilsObjectActionDelegate {
	/*
	** Constructor
	*/
	public UtilsCommandPrompt() {
	}



	/*
	** Methods
	*/
	@Override
	protected void runAction(IAction action, IProject project, IResource resource) {
 		File location = getDirectory(resource, project);

		try {
			// The prompt is started by constructing the object. An IOException from it is reported
			// through the activator.
			new CommandPrompt(location);
		} catch (IOException e) {
			Activator.getDefault().reportException(e);
		}
	}



	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);

		// Only ever disables, overriding whatever the superclass enabled when zero or several
		// resources are selected.
		if (resources == null || resources.length != 1) {
			action.setEnabled(false);
		}
	}
}
