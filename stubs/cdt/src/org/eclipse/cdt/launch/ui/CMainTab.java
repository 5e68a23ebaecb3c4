// CDT stand-in (org.eclipse.cdt.launch.ui): the Main tab of a C/C++ launch configuration
// (project, program and build configuration).
package org.eclipse.cdt.launch.ui;

import static org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.ui.newui.CDTPropertyManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Builds a Main tab with project and program fields, each with a Browse chooser, and a build
 * configuration combo that is refilled from the project's description whenever the project text
 * changes. performApply stores the trimmed texts and the selected configuration id, with ""
 * meaning Use Active. Unlike CDT's CMainTab, which is used directly, this stub is abstract and
 * leaves isBinary and updateProjectFromConfig to subclasses.
 */
public abstract class CMainTab extends AbstractLaunchConfigurationTab {
	protected Text fProjText;
	protected Text fProgText;
	private Combo fBuildConfigCombo;
	/** Build configuration ids, indexed like the combo items ("" is "Use Active"). */
	private List<String> fBuildConfigIds = new ArrayList<>();

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		setControl(comp);
		fProjText = field(comp, "Project:", this::handleProjectButtonSelected); //$NON-NLS-1$
		fProjText.addModifyListener(e -> {
			updateBuildConfigCombo(selectedBuildConfigId());
			updateLaunchConfigurationDialog();
		});
		fProgText = field(comp, "C/C++ Application:", this::handleBinaryBrowseButtonSelected); //$NON-NLS-1$
		fProgText.addModifyListener(e -> updateLaunchConfigurationDialog());
		Composite row = new Composite(comp, SWT.NONE);
		row.setLayout(new GridLayout(2, false));
		row.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(row, SWT.NONE).setText("Build configuration:"); //$NON-NLS-1$
		fBuildConfigCombo = new Combo(row, SWT.READ_ONLY | SWT.DROP_DOWN);
		fBuildConfigCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fBuildConfigCombo.addSelectionListener(widgetSelectedAdapter(e -> updateLaunchConfigurationDialog()));
		updateBuildConfigCombo(""); //$NON-NLS-1$
	}

	private static Text field(Composite parent, String title, Runnable browse) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(title);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Text text = new Text(group, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button button = new Button(group, SWT.PUSH);
		button.setText("Browse..."); //$NON-NLS-1$
		button.addSelectionListener(widgetSelectedAdapter(e -> browse.run()));
		return text;
	}

	/** The open project named in the project field, or null. */
	private IProject project() {
		String name = fProjText.getText().trim();
		IProject project = Path.ROOT.isValidSegment(name) ? ResourcesPlugin.getWorkspace().getRoot().getProject(name) : null;
		return project != null && project.isOpen() ? project : null;
	}

	private String selectedBuildConfigId() {
		int i = fBuildConfigCombo == null ? -1 : fBuildConfigCombo.getSelectionIndex();
		return i >= 0 && i < fBuildConfigIds.size() ? fBuildConfigIds.get(i) : ""; //$NON-NLS-1$
	}

	/** Lists "Use Active" and the project's build configurations, selecting selectedId. */
	protected void updateBuildConfigCombo(String selectedId) {
		if (fBuildConfigCombo == null)
			return;
		fBuildConfigCombo.removeAll();
		fBuildConfigIds = new ArrayList<>(List.of("")); //$NON-NLS-1$
		fBuildConfigCombo.add("Use Active"); //$NON-NLS-1$
		IProject project = project();
		ICProjectDescription description = project == null ? null : CDTPropertyManager.getProjectDescription(project);
		if (description != null)
			for (ICConfigurationDescription config : description.getConfigurations()) {
				fBuildConfigIds.add(config.getId());
				fBuildConfigCombo.add(config.getName());
			}
		fBuildConfigCombo.select(Math.max(0, fBuildConfigIds.indexOf(selectedId)));
	}

	/** Opens a chooser over the open projects; the chosen one goes to the project field. */
	protected void handleProjectButtonSelected() {
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new WorkbenchLabelProvider());
		dialog.setTitle("Project Selection"); //$NON-NLS-1$
		dialog.setMessage("Choose a project for the launch configuration:"); //$NON-NLS-1$
		dialog.setElements(Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects()).filter(IProject::isOpen).toArray());
		IProject current = project();
		if (current != null)
			dialog.setInitialSelections(current);
		if (dialog.open() == Window.OK && dialog.getFirstResult() instanceof IProject project)
			fProjText.setText(project.getName());
	}

	/** Opens a chooser over the project's files; a file is accepted when isBinary says so. */
	protected void handleBinaryBrowseButtonSelected() {
		IProject project = project();
		if (project == null) {
			MessageDialog.openInformation(getShell(), "Program Selection", "Choose an open project first."); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), new WorkbenchLabelProvider(),
				new WorkbenchContentProvider());
		dialog.setTitle("Program Selection"); //$NON-NLS-1$
		dialog.setMessage("Choose the program to launch:"); //$NON-NLS-1$
		dialog.setInput(project);
		dialog.setAllowMultiple(false);
		dialog.setValidator(selection -> {
			try {
				if (selection.length == 1 && selection[0] instanceof IFile file && isBinary(project, file.getProjectRelativePath()))
					return Status.OK_STATUS;
			} catch (CoreException e) {
				return e.getStatus();
			}
			return new Status(IStatus.ERROR, "org.eclipse.cdt.ui", "The selection is not a program file"); //$NON-NLS-1$ //$NON-NLS-2$
		});
		if (dialog.open() == Window.OK && dialog.getFirstResult() instanceof IFile file)
			fProgText.setText(file.getProjectRelativePath().toString());
	}

	protected abstract boolean isBinary(IProject project, IPath path) throws CoreException;

	private static String get(ILaunchConfiguration config, String key) {
		try {
			return config.getAttribute(key, ""); //$NON-NLS-1$
		} catch (CoreException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/** Shows the configuration's project and build configuration. */
	protected abstract void updateProjectFromConfig(ILaunchConfiguration config);

	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		updateProjectFromConfig(config);
		fProgText.setText(get(config, ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME));
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, fProjText.getText().trim());
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, fProgText.getText().trim());
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID, selectedBuildConfigId());
	}

	/** Defaults: the project of the selected resource, no program, the active build configuration. */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		IResource resource = DebugUITools.getSelectedResource();
		IProject project = resource == null ? null : resource.getProject();
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, project == null ? "" : project.getName()); //$NON-NLS-1$
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, ""); //$NON-NLS-1$
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID, ""); //$NON-NLS-1$
	}

	@Override
	public boolean isValid(ILaunchConfiguration config) {
		// Only the project is checked here, so an empty or nonexistent program passes, while CDT's
		// tab also reports a program that is not specified or does not exist.
		setMessage(null);
		setErrorMessage(fProjText.getText().isBlank() ? "Project not specified" //$NON-NLS-1$
				: project() == null ? "Project does not exist or is closed" : null); //$NON-NLS-1$
		return getErrorMessage() == null;
	}

	@Override
	public String getName() {
		return "Main"; //$NON-NLS-1$
	}
}
