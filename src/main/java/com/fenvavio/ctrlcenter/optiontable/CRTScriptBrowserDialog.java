package com.fenvavio.ctrlcenter.optiontable;

import com.fenvavio.utils.dialogs.GadgetComposite;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetDialog;
import com.fenvavio.utils.dialogs.GadgetGroup;
import com.fenvavio.utils.dialogs.GadgetPushButton;
import com.fenvavio.utils.dialogs.GadgetText;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Dialog to browse for a script file
 * 
 */
public class CRTScriptBrowserDialog extends GadgetDialog
{
	private final static String SCRIPT_EXTENSION = ".scp";
	/**
	 * The FileDialog filter needs the wildcard form "*.scp". The project tree filter uses the bare
	 * SCRIPT_EXTENSION with endsWith.
	 */
	private final static String SERVER_SCRIPT_EXTENSION = "*" + SCRIPT_EXTENSION; 
	private final static String SERVER_SCRIPT_NAME = "Redlink Server scripts";

	public class ProjectBrowseButton extends GadgetPushButton
	{
		public ProjectBrowseButton()
		{
			super("project", "Browse project...", "Browse project for script");
			
			setColumns(1);
		}
		/**
		 * This is a convenience button so don't return anything
		 */
		public String getWidgetValue() { return null; }
		@Override
		public void buttonPushed(String id)
		{
			// The project-relative path is stored behind a workspace variable rather than as an
			// absolute path. For example, "scripts/a.scp" becomes
			// "${workspace_loc:/${ProjName}}/scripts/a.scp"; without a project, the workspace path
			// "/p/scripts/a.scp" becomes "${workspace_loc:/p/scripts/a.scp}". The text is refreshed
			// even when the browser was cancelled.
			IPath file = openScriptProjectBrowser(CRTScriptBrowserDialog.this.getShell(), fProject);
			if (file != null)
				fFilenameText.setValue(fProject == null ? "${workspace_loc:" + file + "}" : "${workspace_loc:/${ProjName}}/" + file); 
			fFilenameText.refresh();
		}
	}
	
	public class ScriptBrowseButton extends GadgetPushButton
	{
		public ScriptBrowseButton()
		{
			super("script", "Browse scripts...", "Browse scripts for script");
			
			setColumns(1);
		}
		/**
		 * This is a convenience button so don't return anything
		 */
		public String getWidgetValue() { return null; }
		@Override
		public void buttonPushed(String id)
		{
			IPath scripts = Utils.getLinkServerScriptsHome();
			IPath file = openScriptFileBrowser(CRTScriptBrowserDialog.this.getShell(), scripts);
			if (file != null)
			{
				// A file under the scripts home is stored by its last segment only. Any other file
				// is stored as a full OS path.
				if (scripts.isPrefixOf(file))
					fFilenameText.setValue(file.lastSegment());
				else
					fFilenameText.setValue(file.toOSString()); 
			}
			fFilenameText.refresh();
		}
	}
	
	/**
	 * Title of dialog
	 */
	private final String fTitle;
	/**
	 * The gadget text control
	 */
	private GadgetText fFilenameText;
	/**
	 * Initial value 
	 */
	private String fInitialValue = null;
	/**
	 * Project
	 */
	private IProject fProject = null;
	
	/**
	 * Constructor
	 * @param parentShell Parent shell of dialog
	 * @param title title of dialog
	 * @param project project to browse, or null for the whole workspace
	 * @param currentValue current value of the script
	 */
	public CRTScriptBrowserDialog(Shell parentShell, String title, IProject project, String currentValue)
	{
		super(parentShell);
		
		fTitle = title;
		// The fields must be set before getDialogData(), because the text gadget is built from
		// fInitialValue.
		fInitialValue = currentValue;
		fProject = project;
		setColumns(2);
		
		// Set the gadget data
		GadgetData[] data = getDialogData();
		setData(data);
		setDialogTitle(fTitle);
	}
	/**
	 * Get path
	 * @return the entered script path
	 */
	public String getPath()
	{
		return fFilenameText.getValue();
	}
	/**
	 * Get the dialog data
	 * @return the gadgets of the dialog
	 */
	private GadgetData[] getDialogData()
	{
		fFilenameText = new GadgetText("scriptname", SWT.BORDER, "Script", "Enter value", fInitialValue);
		fFilenameText.setColumns(2);
		
		return new GadgetData[] {
			new GadgetGroup("Script", 2),
			fFilenameText,
			
			new GadgetComposite("", 2),
			new ScriptBrowseButton(),
			new ProjectBrowseButton(),
		};
	}
	/**
	 * Open a file system browser
	 * @param shell shell to create browser from
	 * @param initialLocation initial location from where to open
	 * @return file
	 */
	private IPath openScriptFileBrowser(Shell shell, IPath initialLocation)
	{
		FileDialog dlg = new FileDialog(shell, SWT.OPEN);
		dlg.setText(fTitle);
		dlg.setFilterExtensions(new String[] {SERVER_SCRIPT_EXTENSION});
		dlg.setFilterNames(new String[] { SERVER_SCRIPT_NAME });
		// The current value pre-fills the file name field.
		dlg.setFileName(fInitialValue);
		if (initialLocation != null)
			dlg.setFilterPath(initialLocation.toOSString());
		
		String filename;
		// The dialog reopens until the user picks an existing file or cancels, which returns null.
		while ( (filename = dlg.open()) != null)
		{
			IPath path = new Path(filename);
			if (path.toFile().exists())
				return path;
			Reporter.showMessageBox(fTitle, "Script does not exist", 2);
		}
		return null;
	}
	/**
	 * Open a a project browser
	 * @param shell shell to create browser from
	 * @return project relative path of the selected file, or its workspace path when project is null
	 */
	private IPath openScriptProjectBrowser(Shell shell, IProject project)
	{
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell,
				new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider());
		dialog.setTitle(fTitle);
		dialog.setAllowMultiple(false);
		dialog.setMessage("Select the elements from the tree:");
		// Non-file elements are always kept so that projects and folders stay expandable. Files
		// are kept only if their name ends with ".scp", and the match is case-sensitive.
		dialog.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof IFile) {
					IFile file = (IFile) element;
		            return file.getName().endsWith(SCRIPT_EXTENSION);
		        }
		        return true;
			}
		});

		// A null project shows the whole workspace root.
		if (project == null)
			dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		else
			dialog.setInput(project);

		if (dialog.open() == org.eclipse.jface.window.Window.OK)
		{
			// Folders and projects can be selected too; only files give a path
			if (dialog.getFirstResult() instanceof IFile file)
				return project == null ? file.getFullPath() : file.getProjectRelativePath();
		}
		return null;
	}
}
