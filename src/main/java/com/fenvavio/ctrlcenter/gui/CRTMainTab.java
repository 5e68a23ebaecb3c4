package com.fenvavio.ctrlcenter.gui;

import com.fenvavio.utils.general.Utils;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.launch.ui.CMainTab;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.viewers.IStructuredSelection;

// CRTMainTab extends CMainTab and only adds two things to CMainTab:
//  1) The GDB Advanced debugger page must know project has changed
//  2) The project is taken from the current project selection
class CRTMainTab extends CMainTab {
	public static final String[] sViewList = Utils.getStandardViewList();

	private IResource getProjectResource(IStructuredSelection selection) {
		return Utils.getProjectResource(Utils.getSelection(sViewList, selection));
	}

	/**
	 * Opens a file browser.
	 */
	protected void handleBinaryBrowseButtonSelected() {
        super.handleBinaryBrowseButtonSelected();
	}

	/**
	 * Opens a project browser.
	 * 
	 * Overridden so that the CRT Advanced GDB DSF debugger page know when the 
	 * project has changed.
	 */
	protected void handleProjectButtonSelected() {
        super.handleProjectButtonSelected();
        // Read after the browser returns, so the debugger page receives the name now in the field.
        String projName = fProjText.getText();
        
        // notify Advanced GDB target page that project has changed
        CRTGDBDebuggerPage.getDefault().projectSelected(projName);
	}	

	/**
	 * Always treats the given file as a binary.
	 */
	protected boolean isBinary(IProject project, IPath path) throws CoreException {
		// No binary format check is done, so any file chosen is accepted as the program.
		return true;
	}

	protected void updateProjectFromConfig(ILaunchConfiguration config) {
		String projectName = ""; //$NON-NLS-1$
        String buildConfigId = ""; //$NON-NLS-1$
		try {
			projectName = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
			buildConfigId = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID, ""); //$NON-NLS-1$
		} catch (CoreException ce) {
		}
		// Falls back to the selection in the standard views when the configuration names no
		// project, or when reading its attributes failed and the name stayed empty.
		if (projectName.equalsIgnoreCase("")) { //$NON-NLS-1$
			// No Project found so fetch the active project from the
			// selection in the standard views
			IResource res = getProjectResource(null);
			if (res != null) {
				// A selected file or folder is mapped to the project that contains it.
				if (!(res instanceof IProject)) {
					res = res.getProject();
				}
				// A closed project is skipped, which leaves the project field empty.
				if (res != null && res.isAccessible()) {
					projectName = res.getName();
				}
			}
		}
		fProjText.setText(projectName);
		updateBuildConfigCombo(buildConfigId);
	}
}
