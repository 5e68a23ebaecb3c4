/*
 * Opens the directory for the selected resource through Utils.launch. The action is disabled
 * unless exactly one resource is selected.
 */
package com.fenvavio.ctrlcenter.utilities;

import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.utils.action.AbstractUtilsObjectActionDelegate;
import com.fenvavio.utils.general.Utils;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class UtilsExplorer extends AbstractUtilsObjectActionDelegate {
	/*
	** Constructor
	*/
	public UtilsExplorer() {
	}



	/*
	** Methods
	*/
	@Override
	protected void runAction(IAction action, IProject project, IResource resource) {
		File location = getDirectory(resource, project);

		try {
			// Any exception from launching is caught and passed to the activator's exception
			// reporting rather than thrown.
			Utils.launch(location.toString(), false);
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
	}



	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);

		// Disables the action for empty or multiple selections, even if the superclass enabled it.
		if (resources == null || resources.length != 1) {
			action.setEnabled(false);
		}
	}
}
