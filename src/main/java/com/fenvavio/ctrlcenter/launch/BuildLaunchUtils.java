/*
 * Creates, finds and starts Eclipse CDT launch configurations for one project and its managed
 * build configurations, asking the user through dialogs whenever a choice is ambiguous. Each
 * instance keeps the project and a parent shell given at construction, plus a per-instance cache
 * of launch configuration types whose plugin id starts with the com.fenvavio prefix. A launch
 * configuration is tied to a build configuration by two attributes, the project name and the build
 * configuration id: createLaunchConfiguration writes them and getLaunchConfigurations filters on
 * them. createLaunchConfigurations works out each build configuration's artifact path, creates a
 * configuration for any path no existing one names, then queries again; selectLaunch and
 * launchDebugSession then pick one and run it.
 */
package com.fenvavio.ctrlcenter.launch;

import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.utils.dialogs.UtilsSelectionDialog;
import com.fenvavio.utils.general.Reporter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICOutputEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.ui.newui.CDTPropertyManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchDelegate;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchMode;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 *
 * Helper class to manage CDT build and launch functionality
 *
 */
public class BuildLaunchUtils {

	/**
	 * Launch group id passed to the debug UI's launch configuration manager when
	 * openLaunchConfigurationDialogOnGroup builds its dialog.
	 */
	private static final String LAUNCH_GROUP = "org.eclipse.debug.ui.launchGroup.debug";
	private static final String CRT_LAUNCH_PLUGIN = "com.fenvavio.ctrlcenter";
	/**
	 * Prefix matched against each launch configuration type's plugin identifier in
	 * getLaunchConfigurationTypes; CRT_LAUNCH_PLUGIN above only feeds the error text shown when
	 * none match.
	 */
	private static final String CRT_LAUNCH_PLUGIN_PREFIX = "com.fenvavio";
	private static final String EMPTY_STRING = "";

	public static final int FULL_BUILD = IncrementalProjectBuilder.FULL_BUILD;
	public static final int AUTO_BUILD = IncrementalProjectBuilder.AUTO_BUILD;
	public static final int INCREMENTAL_BUILD = IncrementalProjectBuilder.INCREMENTAL_BUILD;
	public static final int CLEAN_BUILD = IncrementalProjectBuilder.CLEAN_BUILD;


	private IProject project;
	private Shell shell;

	/**
	 * Lazily filled by getCachedLaunchConfigurationTypes and never refreshed, so types contributed
	 * after the first lookup are not seen by this instance.
	 */
	private ILaunchConfigurationType launchConfigTypes[] = null;


	//=========================================================================
	// Class code
	//=========================================================================


	public BuildLaunchUtils(Shell shell, IProject project)
	{
		this.project = project;
		this.shell = shell;
	}

	public Job buildProject(String buildConfigName, IProgressMonitor monitor)
	{
		return buildProject(buildConfigName, BuildLaunchUtils.INCREMENTAL_BUILD, monitor);
	}


	public Job buildProject(String buildConfigName, int buildKind, IProgressMonitor monitor)
	{
		// A new BuildUtils is made for each call, so nothing about a build is kept in this object.
		return (new BuildUtils(project)).buildProject(buildConfigName, buildKind, monitor);
	}

	private String getProgramName(IConfiguration buildConfig, IPath buildPath)
	{
		// The path is turned into an OS string before macro expansion, so the stored program name
		// uses the platform's separators.
		return expandBuildMacros(buildConfig, buildPath.toOSString());
	}


	public ILaunchConfiguration createLaunchConfiguration(IConfiguration buildConfig, IPath buildPath)
	{
		return createLaunchConfiguration(buildConfig, buildPath, null);
	}

	/**
	 * Returns the id of the last type whose id contains "dsf", or else the first type's id, or
	 * null when no types are found; for example types a, b.dsf, c give b.dsf.
	 */
	private String getDefaultLaunchType()
	{
		String defaultType = null;
		// This queries the launch manager afresh rather than using the cache.
		ILaunchConfigurationType[] configTypes = getLaunchConfigurationTypes();
		for (int i = 0; i < configTypes.length; i++)
		{
			if (defaultType == null)
			{
				defaultType = configTypes[i].getIdentifier();
			}

			// Prefer a DSF based launch type
			if (configTypes[i].getIdentifier().contains("dsf"))
			{
				defaultType = configTypes[i].getIdentifier();
			}
		}

		return defaultType;
	}

	/*
	 * Create a CRT managed launch configuration
	 */
	public ILaunchConfiguration createLaunchConfiguration(IConfiguration buildConfig, IPath buildPath, ILaunchConfigurationType useLaunchType)
	{
		ILaunchConfiguration config = null;
		ILaunchConfigurationType launchType = null;

		if (useLaunchType == null)
		{
			// No specific launch type given, check how many configuration types are available and match
			ILaunchConfigurationType[] launchConfigList = getCachedLaunchConfigurationTypes();

			if (launchConfigList.length == 0)
			{
				// Returning null here tells callers such as createMissingLaunchConfigurations to
				// stop.
				Activator.getDefault().reportError(String.format(Messages.getString("BuildLaunchUtils.1"), CRT_LAUNCH_PLUGIN));
				return config;
			}
			else if (launchConfigList.length > 1)
			{
				String defaultLaunchType = getDefaultLaunchType();
				for (int conf = 0; conf < launchConfigList.length; conf++)
				{
					if (launchConfigList[conf].getIdentifier().equals(defaultLaunchType))
					{
						launchType = launchConfigList[conf];
						break;
					}
				}

				if (launchType == null)
				{
					// More than one launch type available and could not match with default type
					LaunchConfigSelectionDialog selectDlg = new LaunchConfigSelectionDialog(getShell(), launchConfigList);
					if (selectDlg.open() == Window.OK)
					{
						launchType = selectDlg.getSelected();
					}

					// If nothing selected, do not continue
					if (launchType == null)
					{
						// A cancelled dialog leaves launchType null, so nothing is created and
						// null is returned.
						return config;
					}
				}
			}
			else
			{
				// Only one launch type available, select it by default
				launchType = launchConfigList[0];
			}
		}
		else
		{
			// Caller has given us a launch type to use
			launchType = useLaunchType;
		}

		IProject crtProject = getProject();
		String projectName = crtProject.getName();
		try
		{
			// Create default configuration name
			String configName = String.format("%1$s %2$s", projectName, buildConfig.getName());

			// Set launch name, generating unique value to avoid clashes
			ILaunchConfigurationWorkingCopy configWC = launchType.newInstance(crtProject, DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName(configName));

			// getDelegate may prompt the user when several debug-mode delegates exist; cancelling
			// that prompt gives null and ends in the error branch below, leaving the working copy
			// unsaved.
			ILaunchConfigurationDelegate launchDelegate = getDelegate(launchType, ILaunchManager.DEBUG_MODE);

			// A delegate of our own launch interface gets first chance to fill in its default
			// attributes; the program and build configuration attributes set below are written
			// afterwards and so take precedence.
			if (launchDelegate instanceof ICRTLaunchDelegate)
			{
				((ICRTLaunchDelegate)launchDelegate).initialiseWorkingCopy(configWC, projectName);
			}

			if (launchDelegate != null)
			{
				// Target program to load
				configWC.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, getProgramName(buildConfig, buildPath));

				/*
				 * This is how we associate this launch configuration with a specific build configuration.
				 */
				configWC.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID, findConfigDescriptionId(buildConfig));

				Activator.getDefault().trace(String.format("Created config for %s: %s", configWC.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, EMPTY_STRING), configWC.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID, EMPTY_STRING)));
				// Only doSave produces a persisted configuration; the working copy alone is not
				// visible to the launch manager.
				config = configWC.doSave();
			}
			else
			{
				Activator.getDefault().reportError("Internal error: unable to locate launch delegate");
			}
		}
		catch (CoreException ce)
		{
			Activator.getDefault().reportException(ce);
		}

		return config;
	}


	public ILaunchConfiguration[] createLaunchConfigurations()
	{
		// Only launch configurations already tied to this project and one of its build
		// configurations count as existing.
		ILaunchConfiguration launchConfigs[] = getLaunchConfigurations();
		return createMissingLaunchConfigurations(launchConfigs);
	}

	private ILaunchConfiguration[] createMissingLaunchConfigurations(ILaunchConfiguration[] existingLaunchConfigs)
	{
		IConfiguration[] buildConfigs = getBuildConfigurations();
		// A slot stays null when the build configuration has an empty output directory.
		IPath[] buildPaths = new IPath[buildConfigs.length];

		// Determine the build paths up front as we need to determine the launch configuration type
		for (int bc = 0; bc < buildConfigs.length; bc++)
		{
			buildPaths[bc] = getBuildPath(buildConfigs[bc]);
		}

		// Find an existing launch configuration type to use for managed builds
		ILaunchConfigurationType launchType = null;
		// The type of the first existing configuration whose program path equals any build path is
		// reused, so new configurations match it and the type is not asked for again.
		for (int bc = 0; bc < buildConfigs.length; bc++)
		{
			ILaunchConfiguration presentLaunchConfig = isPresent(buildPaths[bc], existingLaunchConfigs);
			if (presentLaunchConfig != null)
			{
				try
				{
					launchType = presentLaunchConfig.getType();
					break;
				}
				catch (CoreException ce)
				{
					// If none present this will be obvious when we try to create them
				}
			}
		}

		// If a build configuration has no build path, select one from the list of binaries in the project
		for (int bc = 0; bc < buildConfigs.length; bc++)
		{
			IPath buildPath = buildPaths[bc];
			if (buildPath == null)
			{
				// Binaries are fetched and offered again for each build configuration without a
				// path, so the user may be asked once per such configuration.
				IBinary[] projectBinaries = getProjectBinaries(project);
				IBinary selectedBinary = selectBinary(projectBinaries);
				if (selectedBinary != null)
				{
					// The binary's project-relative path is used, unlike the full workspace path
					// from getBuildPath.
					buildPath = (selectedBinary.getUnderlyingResource()).getProjectRelativePath();
				}
			}

			// If we have a build path, ensure that we have a launch configuration for it
			if (buildPath != null)
			{
				// Comparison is against the list passed in, which is not updated with
				// configurations created in this loop.
				if (isPresent(buildPath, existingLaunchConfigs) == null)
				{
					ILaunchConfiguration newLaunchConfig = createLaunchConfiguration(buildConfigs[bc], buildPath, launchType);
					if (newLaunchConfig == null)
					{
						// One failed or cancelled creation aborts the remaining build
						// configurations and makes the whole call return null.
						return null;
					}

					try
					{
						// Adopting the new configuration's type means later iterations pass a
						// non-null type and skip the type lookup and dialog.
						launchType = newLaunchConfig.getType();
					}
					catch (Exception e)
					{
						// Default will be used
					}
				}
			}
		}

		// Requery as current may have changed now we have created another configuration
		return getLaunchConfigurations();
	}


	public IConfiguration getBuildConfiguration(String name)
	{
		IConfiguration buildConfig = null;

		IConfiguration[] configs = getBuildConfigurations();
		for (IConfiguration config : configs)
		{
			// Names are compared exactly; the first match wins and null is returned when none
			// match.
			if (config.getName().equals(name))
			{
				buildConfig = config;
				break;
			}
		}

		return buildConfig;
	}


	public void buildAll()
	{
		(new BuildUtils(project)).buildAll();
	}


	private String findConfigDescriptionId(IConfiguration buildConfig)
	{
		String buildConfigId = null;

		ICConfigurationDescription[] configs =  getConfigDescriptions();
		// Matching is by name, so the returned id belongs to the project description's
		// configuration of the same name; null is returned when no name matches.
		for (ICConfigurationDescription configDesc : configs)
		{
			if (buildConfig.getName().equals(configDesc.getName()))
			{
				buildConfigId = configDesc.getId();
				break;
			}
		}

		return buildConfigId;
	}

	/**
	 * Returns formatted launch configuration name, including target name
	 *
	 * @param launchConfig
	 * @return
	 */
	public String formatLaunchName(ILaunchConfiguration launchConfig)
	{
		String target = EMPTY_STRING;

		try
		{
			target = launchConfig.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, EMPTY_STRING);
		}
		catch (CoreException e)
		{
			// No target name
		}

		// Gives, for example, "Blinky Debug [Debug/blinky.axf]"; when the program attribute cannot
		// be read the brackets are empty.
		return String.format("%1$s [%2$s]", launchConfig.getName(), target);
	}

	public String getBinaryName()
	{
		ILaunchConfiguration[] launchConfigs = getLaunchConfigurations();
		// A name is only returned when exactly one launch configuration and exactly one binary
		// exist; every other case gives null.
		if (launchConfigs.length == 1)
		{
			IBinary[] binaries = getProjectBinaries(project);
			if (binaries != null && binaries.length == 1)
			{
				return binaries[0].getResource().getProjectRelativePath().toOSString();
			}
		}

		return null;
	}

	private IBinary[] getProjectBinaries(IProject crtProject)
	{
		// Create a CProject instance so that we can query build information
		ICProject cproject = (ICProject) CoreModel.getDefault().create((IResource) crtProject);
		// When no C project is made for the resource itself, the resource's owning project is
		// tried instead.
		if (cproject == null)
		{
			// Get base project as may operating on a build configuration and no longer have a CProject instance
			IProject baseProject = crtProject.getProject();
			cproject = (ICProject) CoreModel.getDefault().create(baseProject);
		}

		return getProjectBinaries(cproject);
	}

	private String[] getBinaryNames(IBinary[] binaries)
	{
		int numBinaries = 0;
		// A null array yields an empty name array instead of failing.
		if (binaries != null)
		{
			numBinaries = binaries.length;
		}

		String binaryNames[] = new String[numBinaries];
		for (int b = 0; b < binaryNames.length; b++)
		{
			binaryNames[b] = binaries[b].getResource().getProjectRelativePath().toOSString();
		}
		return binaryNames;
	}


	/**
	 *
	 * Get list of build configurations
	 *
	 * @return array of build configurations available for this project, can be empty
	 */
	public IConfiguration[] getBuildConfigurations()
	{
		List<IConfiguration> configs = new ArrayList<IConfiguration>();

		ICProjectDescription projectDesc = CDTPropertyManager.getProjectDescription(project);
		if (projectDesc != null)
		{
			ICConfigurationDescription[] configDescs = projectDesc.getConfigurations();
			for (int id = 0; id < configDescs.length; id++)
			{
				// One entry is added per configuration description, in the project description's
				// order.
				IConfiguration config = ManagedBuildManager.getConfigurationForDescription(configDescs[id]);
				configs.add(config);
			}
		}

		return configs.toArray(new IConfiguration[configs.size()]);
	}

	private String expandBuildMacros(IConfiguration buildConfig, String macroString)
	{
		String result = macroString;

		try
		{
			// The empty-string argument stands in for macros that cannot be resolved and the space
			// joins list-valued macros; on failure the input comes back unchanged.
			result = ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(macroString, "", " ", IBuildMacroProvider.CONTEXT_CONFIGURATION, buildConfig);
		}
		catch (BuildMacroException e)
		{
			// Cannot resolve so return macro unexpanded
		}

		return result;
	}

	private IPath getBuildPath(IConfiguration buildConfig)
	{
		IPath result = null;

		// Both the artifact name and its extension are expanded in the build configuration's
		// context before the path is built.
		String artifactExt = expandBuildMacros(buildConfig, buildConfig.getArtifactExtension());
		String artifactName = expandBuildMacros(buildConfig, buildConfig.getArtifactName());

		ICOutputEntry[] outputEntries = buildConfig.getBuildData().getOutputDirectories();
		// With several output directories the last one decides the path; for example output
		// "/Blinky/Debug", name "blinky" and extension "axf" give "/Blinky/Debug/blinky.axf".
		for (ICOutputEntry outputEntry : outputEntries)
		{
			IPath outputPath = outputEntry.getFullPath();

			// Any empty output path makes the whole result null and stops the scan, which callers
			// treat as having no known artifact.
			if (outputPath.isEmpty()) {
				result = null;
				break;
			}
			result = outputPath.append(artifactName).addFileExtension(artifactExt);
		}

		return result;
	}

	private ICConfigurationDescription[] getConfigDescriptions()
	{
		// An empty array rather than null is returned when the project has no description, so
		// callers can loop without a check.
		ICConfigurationDescription[] result = new ICConfigurationDescription[0];

		ICProjectDescription projDesc = CDTPropertyManager.getProjectDescription(getProject());
		if (projDesc != null)
		{
			result =  projDesc.getConfigurations();
		}

		return result;
	}

	/**
	 *
	 * Get build configuration for project
	 *
	 * @return name of selected build configuration for this project
	 */
	public String getConfigurationName()
	{
		// This is the project's currently selected build configuration as recorded by the managed
		// build manager.
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		return buildInfo.getConfigurationName();
	}


	public ILaunchConfigurationDelegate getDelegate(ILaunchConfigurationType launchConfigType, String mode) throws CoreException
	{
		Set<String> modes = new HashSet<String>();
		// Delegates are looked up for exactly one mode, so the set holds only the mode given.
		modes.add(mode);

		int index = 0;
		String[] labels = null;
		ILaunchDelegate[] delegates = launchConfigType.getDelegates(modes);
		if (delegates == null || delegates.length == 0)
		{
			return null;
		}

		// With one delegate, index stays 0 and no dialog is shown; with several, the user picks by
		// delegate name.
		if (delegates.length > 1)
		{
			labels = new String[delegates.length];
			for (int j = 0; j < delegates.length; j++)
			{
				labels[j] = delegates[j].getName();
			}
			index = requestSelection("Select a launch delegate", "Available launch delegates", "Select a launch delegate", labels);
		}

		// If no selection made, do not continue
		if (index < 0)
		{
			return null;
		}

		return delegates[index].getDelegate();
	}

	/**
	 *
	 * Get name of debug configuration for launch or a string giving the number of configurations if multiple are available
	 *
	 * @return name of debug configuration
	 */
	public String getLaunchConfigurationName()
	{
		String launchConfigurationName = null;

		ILaunchConfiguration[] launchConfigs = getLaunchConfigurations();
		// Any count other than one, zero included, gives the formatted count message instead of a
		// name.
		if (launchConfigs.length == 1)
		{
			launchConfigurationName = formatLaunchName(launchConfigs[0]);
		}
		else
		{
			launchConfigurationName = String.format(Messages.getString("BuildLaunchUtils.2"), launchConfigs.length);
		}

		return launchConfigurationName;
	}


	public ILaunchConfiguration[] getCurrentLaunchConfigurations()
	{
		String currentConfigName = getConfigurationName();
		// The active build configuration's name is mapped back to its IConfiguration so only its
		// launch configurations are returned.
		IConfiguration currentConfig = getBuildConfiguration(currentConfigName);
		return getLaunchConfigurations(new IConfiguration[] { currentConfig });
	}

	/*
	 * Get the list of management launch objects related to this project
	 */
	public ILaunchConfiguration[] getLaunchConfigurations()
	{
		IConfiguration configs[] = getBuildConfigurations();
		return getLaunchConfigurations(configs);
	}

	/*
	 * Get the list of management launch objects for specified build configurations
	 */
	public ILaunchConfiguration[] getLaunchConfigurations(IConfiguration configs[])
	{
		IProject crtProject = getProject();
		List<ILaunchConfiguration> matchConfigs = new ArrayList<ILaunchConfiguration>();

		if (crtProject != null)
		{
			String projectName = crtProject.getName();
			try
			{
				ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
				ILaunchConfiguration[] launchConfigs = manager.getLaunchConfigurations();
				for (int lc = 0; lc < launchConfigs.length; lc++)
				{
					// A missing attribute reads as the empty string, so configurations without a
					// project name never match.
					String projAttr = launchConfigs[lc].getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, EMPTY_STRING);
					if (projAttr.equals(projectName))
					{
						// Associated with the right project, check build configuration
						String configId = launchConfigs[lc].getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID, EMPTY_STRING);
						// A launch configuration is kept when its stored build configuration id
						// equals the id of any configuration passed in.
						for (int bc = 0; bc < configs.length; bc++)
						{
							if (configs[bc].getId().equals(configId))
							{
								matchConfigs.add(launchConfigs[lc]);
							}
						}
					}
				}
			}
			catch (CoreException e)
			{
				/* ignore error */
			}
		}

		ILaunchConfiguration[] retval = new ILaunchConfiguration[matchConfigs.size()];
		matchConfigs.toArray(retval);

		return retval;
	}

	private ILaunchConfigurationType[] getCachedLaunchConfigurationTypes()
	{
		// Only the first call queries the launch manager; later calls return the same array.
		if (launchConfigTypes == null)
		{
			this.launchConfigTypes = getLaunchConfigurationTypes();
		}

		return this.launchConfigTypes;
	}

	public static ILaunchConfigurationType[] getLaunchConfigurationTypes()
	{
		List<ILaunchConfigurationType> configTypes = new ArrayList<ILaunchConfigurationType>();

		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType[] availableTypes = manager.getLaunchConfigurationTypes();
		for(int v = 0; v < availableTypes.length; v++ )
		{
			// Collect all configuration types contributed by CRT plugins
			String pluginId = availableTypes[v].getPluginIdentifier();
			// Types with no plugin identifier are skipped.
			if ((pluginId != null) && pluginId.startsWith(CRT_LAUNCH_PLUGIN_PREFIX))
			{
				configTypes.add(availableTypes[v]);
			}
		}

		return configTypes.toArray(new ILaunchConfigurationType[configTypes.size()]);
	}


	public String[] getLaunchModes()
	{
		ILaunchMode[] launchModes = DebugPlugin.getDefault().getLaunchManager().getLaunchModes();

		String[] modes = new String[launchModes.length];
		for (int i = 0; i < launchModes.length; i++)
		{
			// Labels are returned rather than mode identifiers, in the launch manager's order.
			modes[i] = launchModes[i].getLabel();
		}

		return modes;
	}

	private ILaunchConfiguration[] getMatchingLaunchConfig(IConfiguration buildConfig, ILaunchConfiguration[] launchConfigs, IConfiguration expectedBuildConfig)
	{
		// The expected path comes from one build configuration while each launch configuration's
		// program name is expanded in buildConfig's context; selectLaunch passes the same
		// configuration for both.
		IPath buildPath = getBuildPath(expectedBuildConfig);

		List<ILaunchConfiguration> result = new ArrayList<ILaunchConfiguration>();
		for (int i = 0; i < launchConfigs.length; i++)
		{
			String programPath = getProgramName(buildConfig, launchConfigs[i]);
			// When the build configuration has no artifact path the result is always empty.
			if ((buildPath != null) && buildPath.equals(new Path(programPath)))
			{
				result.add(launchConfigs[i]);
			}
		}

		return result.toArray(new ILaunchConfiguration[result.size()]);
	}

	private String getProgramName(IConfiguration buildConfig, ILaunchConfiguration launchConfig)
	{
		try
		{
			// A missing program attribute expands from the empty string.
			return expandBuildMacros(buildConfig, launchConfig.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, EMPTY_STRING));
		}
		catch (CoreException e)
		{
			// Attribute not available so return default
		}

		return EMPTY_STRING;
	}


	private IProject getProject()
	{
		return project;
	}

	protected IBinary[] getProjectBinaries(final ICProject cproject)
	{
		// Null signals a missing or nonexistent C project; callers treat it the same as finding no
		// binaries.
		if (cproject == null || !cproject.exists())
		{
			return null;
		}

		// Create results array to pass out of scope
		final Object[] result = new Object[1];

		// Allow progess bar to be shown
		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
		try
		{
			// The progress service itself is passed as the runnable context and no scheduling rule
			// is given, so the binary scan runs with progress feedback while the UI waits for it.
			progressService.runInUI(progressService, new IRunnableWithProgress()
			{
				public void run(IProgressMonitor pm)
				{
					try
					{
						pm.beginTask(Messages.getString("BuildLaunchUtils.10"), IProgressMonitor.UNKNOWN);
						result[0] = cproject.getBinaryContainer().getBinaries();
						pm.done();
					}
					catch (CModelException e)
					{
						// On a model error result[0] stays null and the method returns null.
						Activator.getDefault().reportException(e);
					}
				}
			}, null);
		}
		catch (Exception e)
		{
			// Failures from running the operation are only traced, and the method then returns
			// whatever result[0] holds, possibly null.
			Activator.getDefault().trace(e);
		}

		return (IBinary[]) result[0];
	}

	private Shell getShell()
	{
		return shell;
	}

	private ILaunchConfiguration isPresent(IPath buildPath, ILaunchConfiguration[] launchConfigs)
	{
		for (ILaunchConfiguration launchConfig : launchConfigs)
		{
			try
			{
				// The raw program attribute is compared without macro expansion, so a stored value
				// still holding macros will not match an expanded build path.
				String projName = launchConfig.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, EMPTY_STRING);
				IPath projPath = new Path(projName);
				// The first configuration with an equal path is returned; a null build path never
				// matches, giving null.
				if (projPath.equals(buildPath))
				{
					return launchConfig;
				}
			}
			catch (CoreException ce)
			{
				// No program name available
			}
		}
		return null;
	}


	public void launchDebugSession(final ILaunchConfiguration config, final String launchMode, boolean launchInBackground) throws CoreException
	{
		String buildConfig = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID, EMPTY_STRING);
		Activator.getDefault().trace(String.format("BuildConfig: %s", buildConfig));

		// The foreground path runs the launch in a named job that shows progress, while the
		// background path hands the launch to the debug UI plugin.
		if (!launchInBackground)
		{
			Job job = new Job(String.format(Messages.getString("BuildLaunchUtils.4"), config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, EMPTY_STRING)))
			{
				public IStatus run(final IProgressMonitor pm)
				{
					try
					{
						// Launch debugger and connect, display progress dialog
						config.launch(launchMode, pm, false);
					}
					catch (CoreException e)
					{
						String progName = "Application";
						try
						{
							progName = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, progName);
						}
						catch (CoreException ce)
						{
							// No program name available
						}
						// Launch failures are reported to the user and the job still returns OK
						// status, so the job framework shows no error of its own.
						Activator.getDefault().reportError(String.format("Error while launching %s:\n%s", progName, e.getMessage()));
					}

					return Status.OK_STATUS;
				}
			};
			// Long priority keeps this lengthy job from competing with short interactive jobs.
			job.setPriority(Job.LONG);
			job.schedule();
		}
		else
		{
			// Launch silently in background
			DebugUIPlugin.launchInBackground(config, launchMode);
		}
	}


	public int openLaunchConfigurationDialogOnGroup(final Shell shell, final IStructuredSelection selection)
	{
		// Use array to allow selection value to be returned from anonymous inner class
		final int[] result = new int[1];

		// The busy cursor is shown on the stored shell's display while the dialog is parented to
		// the shell passed in; showWhile runs the runnable before returning, so result[0] is set
		// when it is read.
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable()
		{
			@Override
			public void run()
			{
				LaunchConfigurationsDialog dialog = new LaunchConfigurationsDialog(shell,
						DebugUIPlugin.getDefault().getLaunchConfigurationManager().getLaunchGroup(LAUNCH_GROUP));
				dialog.setOpenMode(LaunchConfigurationsDialog.LAUNCH_CONFIGURATION_DIALOG_OPEN_ON_SELECTION);
				dialog.setInitialSelection(selection);
				// The dialog's window return code, such as Window.OK, is handed back to the caller
				// unchanged.
				result[0] = dialog.open();
			}
		});

		return result[0];
	}


	public int requestSelection(String title, String description, String message, String[] items)
	{
		int result = -1;

		UtilsSelectionDialog selectDialog = new UtilsSelectionDialog(getShell(), description, message, title);
		selectDialog.setData(items);

		if (selectDialog.open() == Window.OK)
		{
			String selection = selectDialog.getSelection();
			// Labels are matched by equality and the first equal index is returned, so duplicate
			// labels always resolve to the earlier item.
			for (int i = 0; i < items.length; i++)
			{
				if (items[i].equals(selection))
				{
					return i;
				}
			}
		}

		// -1 means cancelled or nothing matched; callers check for a negative value.
		return result;
	}


	public ILaunchConfiguration[] selectLaunch(ILaunchConfiguration[] launchConfigs, IConfiguration currentConfig)
	{
		// Cannot select, no configurations found, if bad error then will return null array
		if (launchConfigs == null)
		{
			return null;
		}

		ILaunchConfiguration[] result = null;

		// First check and see if there is a launch configuration for this current program/build configuration combination
		ILaunchConfiguration[] matchingConfigs = getMatchingLaunchConfig(currentConfig, launchConfigs, currentConfig);

		// If there is then use this as default, otherwise show all in selection dialog
		if (matchingConfigs.length != 0)
		{
			// When any match, only the matches are offered; otherwise every configuration passed
			// in is offered.
			launchConfigs = matchingConfigs;
		}

		// The result is either the single chosen configuration in a one-element array or null
		// after a cancelled dialog or an empty list.
		if (launchConfigs.length == 1)
		{
			// Don't offer selection if there's only one that valid
			return launchConfigs;
	    }
		else if (launchConfigs.length != 0)
		{
			String[] items = new String[launchConfigs.length];
			for (int i = 0; i < launchConfigs.length; i++)
			{
				items[i] = formatLaunchName(launchConfigs[i]);
			}

			int selectConfig = requestSelection(getProject().getName(), Messages.getString("BuildLaunchUtils.8"), Messages.getString("BuildLaunchUtils.9"), items);
			if (selectConfig >= 0)
			{
				ILaunchConfiguration[] selectedConfig = { launchConfigs[selectConfig] };
				return selectedConfig;
			}
		}
		else
		{
	        // An empty list shows an informational message and returns null.
	        Reporter.showMessageBox(getProject().getName(), String.format("No debug configurations found in %s", getProject().getName()), SWT.ICON_QUESTION);
		}

		return result;
	}

	public IBinary selectBinary(IBinary[] binaries)
	{
		IBinary result = null;

		// Cannot select, no binaries found, if bad error then will return null array
		if (binaries == null)
		{
			return result;
		}

		// A single binary is taken without asking; a cancelled dialog or an empty list gives null.
		if (binaries.length == 1)
		{
			// Don't offer selection if there's only one that valid
			return binaries[0];
		}
		else if (binaries.length != 0)
		{
			String[] items = new String[binaries.length];
			for (int i = 0; i < binaries.length; i++)
			{
				IResource underlyingRes = binaries[i].getUnderlyingResource();
				IPath projectRelativePath = underlyingRes.getProjectRelativePath();
				// Labels use portable paths with forward slashes, unlike getBinaryNames which uses
				// OS strings.
				items[i] = projectRelativePath.toPortableString();
			}

			int selectBinary = requestSelection(getProject().getName(), String.format("Select binary for %1$s", getProject().getName()),
					String.format("%2$d binaries found in %1$s. Select binary to use.", getProject().getName(), binaries.length), items);
			if (selectBinary >= 0)
			{
				return binaries[selectBinary];
			}
		}
		else
		{
	        Reporter.showMessageBox(getProject().getName(), String.format("No binaries found in %s", getProject().getName()), SWT.ICON_QUESTION);
		}

		return result;
	}
}
