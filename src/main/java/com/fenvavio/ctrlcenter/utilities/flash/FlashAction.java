package com.fenvavio.ctrlcenter.utilities.flash;

import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.license.LicenseManager;
import com.fenvavio.utils.license.types.EVALUATION;
import com.fenvavio.utils.license.types.EVALUATION_Expired;
import com.fenvavio.utils.license.types.FULL;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class FlashAction implements IWorkbenchWindowActionDelegate, IObjectActionDelegate {

	public static final String[] sViewList = Utils.getStandardViewList();

	private IProject project = null;
	private IResource resource = null;
	private Shell shell;

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		shell = window.getShell();
	}

	/**
	 * The license type comes back as the exception thrown by getLicense. Only FULL, or EVALUATION
	 * that is not EVALUATION_Expired, allows the action. A normal return denies it.
	 */
	private boolean isAllowed() {
		try {
			LicenseManager manager = new LicenseManager();
			manager.getLicense();
		} catch (Exception ee) {
			// could check for full
			if ((Object) ee instanceof FULL)
				return true;
			// check for evaluation but not expired
			if ((Object) ee instanceof EVALUATION)
				return (!((Object) ee instanceof EVALUATION_Expired));
		}
		return false;
	}

	/**
	 * Returns whether the selected project changed. resource is updated only when a project
	 * resource is found, and it may become null if the first element is neither an IResource nor
	 * an ICElement.
	 */
	private boolean processSelection(ISelection currentSelection) {
		IProject oldProject = project;
		IStructuredSelection selection = null;

		// The remembered project is kept for a text selection.
		if (currentSelection instanceof ITextSelection) {
			// If this is a text selection (from editor) re-run with previous value
			// The problem is if you right click on a selection and choose
			// LPCXpresso in the context menu, the selection is lost
			return false;	// same selection
		}
		project = null;

		if (currentSelection instanceof IStructuredSelection)
			selection = (IStructuredSelection) currentSelection;

		IResource selectedResource = null;
		if (selection != null) {
			Object el = selection.getFirstElement();
			if (el instanceof IResource)
				selectedResource = (IResource)el;
			if (el instanceof ICElement)
				selectedResource = ((ICElement)el).getResource();
		}
		
		Object obj = Utils.getSelection(sViewList, selection);

		IResource resource = Utils.getProjectResource(obj);
		if (resource != null) {
			project = resource.getProject();
			this.resource = selectedResource;
		}
		
		return oldProject != project;
	}

	public void run(IAction action) {
		if (isAllowed()) {
			// With no remembered project, the lookup runs again without a selection.
			if (project == null)
				processSelection(null);

			FlashUtility flash = new FlashUtility(shell, project, resource);

			// Repeat as long as process returns true
			while (flash.process())
				;
		} else {
			// After this refusal the action stays disabled; nothing in this class enables it
			// again.
			Reporter.showMessageBox(1, action.getToolTipText(),
					Messages.getString("FlashAction.0"), 3); //$NON-NLS-1$
			action.setEnabled(false);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		processSelection(selection);
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}
}
