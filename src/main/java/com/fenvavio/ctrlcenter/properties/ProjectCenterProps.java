/*
 * Provides an Eclipse project property page that shows, for a project that is not a make project,
 * the configurations and tools of its managed build info, along with the chosen tool's command and
 * flags. The user can edit those options and push them back through ParseOptionHandler, optionally
 * into referenced or referencing projects as well. Each time the page becomes visible,
 * initControls refills every control through setupManaged or setupOthers. The combo listeners then
 * re-read the configuration and tool from ManagedBuildManager. performOk applies the options only
 * after the page has been shown once.
 */
package com.fenvavio.ctrlcenter.properties;

import com.fenvavio.utils.general.AbstractCommonActivator;
import com.fenvavio.utils.general.ParseOptionHandler;
import com.fenvavio.utils.general.ProjectUtils;
import com.fenvavio.utils.gui.SWTUtils;

import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

public class ProjectCenterProps extends PropertyPage
	{
	/**
	 * Read-only text above the main composite; it gets a fixed message for managed projects, or a
	 * formatted message naming the project for make projects.
	 */
	private Text pageDescription;
	private Composite mainView;
	private CCombo configurationCombo;
	private CCombo toolCombo;
	private Text cmdText;
	private Text optText;
	private Button appendButton;
	private Group projectGroup;
	private Button refdButton;
	private List refdList;
	private Button refingButton;
	private List refingList;
	/**
	 * Created lazily on the first apply and reused by every later apply on this page.
	 */
	private ParseOptionHandler optionHandler = null;
	/**
	 * Set at the end of initControls; both combo listeners and performOk pass this field as the
	 * project.
	 */
	private IProject thisProject = null;
	/**
	 * Set by setVisible(true) and read by performOk, so closing a page that was never shown
	 * applies nothing.
	 */
	boolean hasBeenVisible = false;

	/**
	 * Selects the entry whose name equals selected, falling back to index 0; for example,
	 * {"Debug","Release"} with "Release" selects 1, while "Other" selects 0. With duplicate names
	 * the last match wins, because the loop keeps overwriting select.
	 */
	private void addConfigs(String[] configs, String selected)
		{
		configurationCombo.removeAll();
		int select = 0;
		for (int i = 0; i < configs.length; ++i)
			{
			configurationCombo.add(configs[i]);
			if (configs[i].equals(selected))
				{
				select = i;
				}
			}
		configurationCombo.select(select);
		}

	/**
	 * The group is shown only if the referenced or the referencing array is non-empty; a
	 * CoreException hides it unless the first array had already enabled it.
	 */
	private void addRefProjects(IProject project)
		{
		boolean enabled = false;
		try
			{
			IProject[] refdProjects = project.getReferencedProjects();
			if (refdProjects != null)
				{
				enabled |= addRefProjects(refdProjects, refdButton, refdList);
				}
			IProject[] refingProjects = project.getReferencingProjects();
			if (refingProjects != null)
				{
				enabled |= addRefProjects(refingProjects, refingButton, refingList);
				}
			}
		catch (CoreException e)
			{
			}
		projectGroup.setVisible(enabled);
		}

	/**
	 * Names already listed are skipped, so calling this again each time the page is shown does not
	 * repeat them. The checkbox is enabled only for a non-empty array, and the list is always
	 * disabled because it only displays names.
	 */
	private boolean addRefProjects(IProject[] projects, Button button, List list)
		{
		java.util.List<String> listContents = Arrays.asList(list.getItems());
		for (IProject project : projects)
			{
			String name = project.getName();
			if (!listContents.contains(name))
				{
				list.add(name);
				}
			}
		boolean enabled = (projects.length > 0);
		button.setEnabled(enabled);
		list.setEnabled(false);
		return enabled;
		}

	/**
	 * Fills the combo in tool order, selects the first tool, then refreshes the command and
	 * options fields for it.
	 */
	private void addTools(IProject project, ITool[] tools)
		{
		toolCombo.removeAll();
		for (ITool tool : tools)
			{
			String toolName = tool.getName();
			toolCombo.add(toolName);
			}
		toolCombo.select(0);
		handleToolCombo(project);
		}

	/**
	 * The project group is built inside mainView, so createMainControls must run first.
	 */
	@Override
	protected Control createContents(Composite parent)
		{
		mainView = createMainControls(parent);
		projectGroup = createProjectControls(parent);
		mainView.setVisible(true);
		return mainView;
		}

	private Composite createMainControls(Composite parent)
		{
		pageDescription = new Text(parent, SWT.MULTI | SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		pageDescription.setLayoutData(gd);
		Composite main = SWTUtils.createStandardComposite(parent, 4);
		Group mainGroup = SWTUtils.createStandardGroup(main, Messages.getString("ProjectCenterProps.0"), 4); //$NON-NLS-1$
		Label label = new Label(mainGroup, SWT.NONE);
		label.setText(Messages.getString("ProjectCenterProps.1")); //$NON-NLS-1$
		// The combo has no READ_ONLY style, so typed text that matches no configuration leaves the
		// selected configuration unchanged in handleConfigCombo.
		configurationCombo = new CCombo(mainGroup, SWT.BORDER | SWT.DROP_DOWN);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		configurationCombo.setLayoutData(gd);
		configurationCombo.addSelectionListener(new SelectionAdapter()
			{
			@Override
			public void widgetSelected(SelectionEvent se)
				{
				handleConfigCombo(thisProject);
				}
			});
		label = new Label(mainGroup, SWT.NONE);
		label.setText(Messages.getString("ProjectCenterProps.2")); //$NON-NLS-1$
		toolCombo = new CCombo(mainGroup, SWT.BORDER | SWT.DROP_DOWN);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		toolCombo.setLayoutData(gd);
		toolCombo.addSelectionListener(new SelectionAdapter()
			{
			@Override
			public void widgetSelected(SelectionEvent se)
				{
				handleToolCombo(thisProject);
				}
			});
		label = new Label(mainGroup, SWT.NONE);
		label.setText(Messages.getString("ProjectCenterProps.3")); //$NON-NLS-1$
		cmdText = new Text(mainGroup, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		cmdText.setLayoutData(gd);
		label = new Label(mainGroup, SWT.NONE);
		label.setText(Messages.getString("ProjectCenterProps.4")); //$NON-NLS-1$
		// Whatever this field holds when OK or Apply is pressed is the text handed to
		// ParseOptionHandler.
		optText = new Text(mainGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		gd.verticalSpan = 3;
		gd.heightHint = 100;
		gd.widthHint = 100;
		optText.setLayoutData(gd);
		gd = new GridData();
		gd.horizontalSpan = 4;
		// Its state is passed as the append flag to parseOptions, and initControls clears it.
		appendButton = new Button(mainGroup, SWT.CHECK);
		appendButton.setText(Messages.getString("ProjectCenterProps.5")); //$NON-NLS-1$
		appendButton.setLayoutData(gd);
		return main;
		}

	protected Group createProjectControls(Composite parent)
		{
		Group group = SWTUtils.createStandardGroup(mainView, Messages.getString("ProjectCenterProps.6"), 4); //$NON-NLS-1$
		GridData gd;
		refdButton = new Button(group, SWT.CHECK);
		refdButton.setText(Messages.getString("ProjectCenterProps.7")); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalSpan = 2;
		refdButton.setLayoutData(gd);
		refingButton = new Button(group, SWT.CHECK);
		refingButton.setText(Messages.getString("ProjectCenterProps.8")); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalSpan = 2;
		refingButton.setLayoutData(gd);
		refdList = new List(group, SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		refdList.setLayoutData(gd);
		refingList = new List(group, SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		refingList.setLayoutData(gd);
		return group;
		}

	/**
	 * Searches the selected configuration, or the default one if none is selected, and returns the
	 * first tool whose name equals the combo text. It returns null when there is no build info, no
	 * configuration, or no matching name.
	 */
	private ITool findToolFromCombo(IProject project)
		{
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null)
			{
			return null;
			}
		IConfiguration toolConfig = info.getSelectedConfiguration();
		if (toolConfig == null)
			{
			toolConfig = info.getDefaultConfiguration();
			}
		String toolName = toolCombo.getText();
		if (toolConfig != null)
			{
			for (ITool tool : toolConfig.getFilteredTools())
				{
				if (toolName.equals(tool.getName()))
					{
					return tool;
					}
				}
			}
		return null;
		}

	/**
	 * Yields null when the page element is not an IProject.
	 */
	private IProject getProject()
		{
		IProject project = null;
		IAdaptable element = getElement();
		if (element instanceof IProject)
			{
			project = (IProject)element;
			}
		return project;
		}

	/**
	 * Any exception becomes an empty array, so callers simply iterate over nothing.
	 */
	private IProject[] getProjects(IProject project, boolean refdProjects)
		{
		try
			{
			if (refdProjects)
				{
				return project.getReferencedProjects();
				}
			return project.getReferencingProjects();
			}
		catch (Exception e)
			{
			return new IProject[0];
			}
		}

	/**
	 * Both context arguments are null; any exception becomes null, which handleToolCombo shows as
	 * empty text.
	 */
	private String getToolCommandFlagsString(ITool tool)
		{
		try
			{
			return tool.getToolCommandFlagsString(null, null);
			}
		catch (Exception e)
			{
			}
		return null;
		}

	/**
	 * Reads the options text and append flag once, applies them to this project's build info and
	 * tool, then to each ticked set of related projects. Nothing is applied when the build info or
	 * tool cannot be resolved.
	 */
	private void handleAction(IProject project)
		{
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		ITool tool = findToolFromCombo(project);
		if ((info == null) || (tool == null))
			{
			return;
			}
		boolean append = appendButton.getSelection();
		String options = optText.getText();
		if (optionHandler == null)
			{
			optionHandler = new ParseOptionHandler();
			}
		optionHandler.parseOptions(info, tool, options, append);
		if (refdButton.getSelection())
			{
			IProject[] refdProjects = getProjects(project, true);
			parseProjectOptions(refdProjects, info, tool, options, append);
			}
		if (refingButton.getSelection())
			{
			IProject[] refingProjects = getProjects(project, false);
			parseProjectOptions(refingProjects, info, tool, options, append);
			}
		}

	/**
	 * Makes the first configuration with the combo's name the build info's selected one, then
	 * refreshes the tool fields, whose lookup reads that selection.
	 */
	private void handleConfigCombo(IProject project)
		{
		String configName = configurationCombo.getText();
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null)
			{
			return;
			}
		IManagedProject mp = info.getManagedProject();
		IConfiguration[] configs = mp.getConfigurations();
		for (IConfiguration config : configs)
			{
			if (config.getName().equals(configName))
				{
				info.setSelectedConfiguration(config);
				break;
				}
			}
		handleToolCombo(project);
		}

	/**
	 * When no tool matches, the command and options fields keep their previous text.
	 */
	private void handleToolCombo(IProject project)
		{
		ITool tool = findToolFromCombo(project);
		if (tool == null)
			{
			return;
			}
		String toolCmd = tool.getToolCommand();
		String toolFlags = getToolCommandFlagsString(tool);
		cmdText.setText(toolCmd);
		// the flags lookup yields null when it fails
		optText.setText(toolFlags != null ? toolFlags : "");
		}

	private void initControls()
		{
		// ProjectUtils.isMakeProject decides whether the managed controls are filled or the page
		// is hidden.
		IProject project = getProject();
		if (!ProjectUtils.isMakeProject(project))
			{
			setupManaged(project);
			}
		else
			{
			setupOthers(project);
			}
		// Options now holds the tool's full flags, so they are not appended again.
		appendButton.setSelection(false);
		thisProject = project;
		}

	/**
	 * Make projects are skipped; every other project receives the current options text, with the
	 * tool found in this page's project as the match.
	 */
	private void parseProjectOptions(IProject[] projects, IManagedBuildInfo info, ITool matchingTool,
			String options, boolean append)
		{
		for (IProject project : projects)
			{
			if (!ProjectUtils.isMakeProject(project))
				{
				optionHandler.parseOptions(project, matchingTool, optText.getText(), append);
				}
			}
		}

	@Override
	public void performApply()
		{
		// Calls performOk, which applies the fields before the confirmation box appears.
		super.performApply();
		AbstractCommonActivator.showMessageBox(
				Messages.getString("ProjectCenterProps.9"), //$NON-NLS-1$
				Messages.getString("ProjectCenterProps.10"), //$NON-NLS-1$
				4);
		// super.performApply() runs performOk(), so the options are applied before the page
		// reloads; the page stays shown, so a later OK applies the fields again.
		initControls();
		}

	@Override
	public void performDefaults()
		{
		// Reloads every field from the build info, discarding unapplied edits.
		initControls();
		}

	@Override
	public boolean performOk()
		{
		if (hasBeenVisible)
			{
			handleAction(thisProject);
			}
		// Always true, so applying options never stops the dialog from closing.
		return true;
		}

	/**
	 * Without build info only the description changes, and the combos keep their earlier contents.
	 * Tools are listed only when the configuration has a tool chain. handleConfigCombo then syncs
	 * the selected configuration with the combo text and fills the command and options fields.
	 */
	private void setupManaged(IProject project)
		{
		pageDescription.setText(Messages.getString("ProjectCenterProps.11")); //$NON-NLS-1$
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null)
			{
			return;
			}
		IConfiguration toolConfig = info.getSelectedConfiguration();
		if (toolConfig == null)
			{
			toolConfig = info.getDefaultConfiguration();
			}
		if (toolConfig != null)
			{
			String configName = toolConfig.getName();
			addConfigs(info.getConfigurationNames(), configName);
			IToolChain tc = toolConfig.getToolChain();
			if (tc != null)
				{
				ITool[] tools = toolConfig.getFilteredTools();
				addTools(project, tools);
				}
			}
		handleConfigCombo(project);
		addRefProjects(project);
		mainView.setVisible(true);
		}

	/**
	 * Hiding mainView also hides the project group, because that group is created inside mainView.
	 */
	private void setupOthers(IProject project)
		{
		String title = String.format(
				Messages.getString("ProjectCenterProps.12"), //$NON-NLS-1$
				project.getName());
		pageDescription.setText(title);
		configurationCombo.removeAll();
		mainView.setVisible(false);
		}

	@Override
	public void setVisible(boolean visible)
		{
		// performOk() only applies options once the page has actually been shown and its fields
		// filled.
		super.setVisible(visible);
		if (visible)
			{
			initControls();
			hasBeenVisible = true;
			}
		}
	}
