/*
 * Tests BuildLaunchUtils on a project named Blinky, whose .cproject declares a default Debug
 * configuration with a settable output directory and a Release configuration. Each test begins
 * with no launch configurations. Calls that can raise dialogs run through TestSupport.withDialogs,
 * where answer records every title in shown, so a test knows whether a call asked by comparing
 * shown.size() before and after. Private state is replaced by reflection to force each launch-type
 * case, and a recording builder captures the build order.
 */
package com.fenvavio.ctrlcenter.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvavio.ctrlcenter.launch.BuildLaunchUtils;
import com.fenvavio.ctrlcenter.launch.CRTMCULaunchConfigurationDelegate;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The build and launch helpers for other plug-ins, on a managed project with two build configurations. */
public class BuildLaunchUtilsTest {
	/**
	 * %s is Debug's outputDirectory: Debug gives /Blinky/Debug/Blinky.axf, while an empty value
	 * leaves Debug without a build path; Release's artifact name expands to Blinky_Release.
	 */
	private static final String CPROJECT = "<cproject>"
			+ "<configuration id='blinky.debug' name='Debug' artifactName='${ProjName}' outputDirectory='%s' default='true'/>"
			+ "<configuration id='blinky.release' name='Release' artifactName='${ProjName}_${ConfigName}'/></cproject>";

	private IProject project;
	private BuildLaunchUtils utils;
	private final List<String> shown = new ArrayList<>();

	@BeforeEach
	public void setUp() throws Exception {
		// Launch configurations live in the launch manager across tests, so all are removed first;
		// the counts asserted below rely on starting from none.
		for (ILaunchConfiguration c : manager().getLaunchConfigurations())
			c.delete();
		project = TestSupport.project("Blinky");
		TestSupport.file(project, ".cproject", String.format(CPROJECT, "Debug"));
		TestSupport.mcu(project, "NXP", "Cortex-M3", "LPC1768");
		utils = new BuildLaunchUtils(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), project);
	}

	@AfterEach
	public void tearDown() throws Exception {
		// Deletes the project together with its files on disk.
		project.delete(true, true, null);
	}

	private static ILaunchManager manager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	/** Records each dialog's title and answers it: OK on the first list entry, else the default button. */
	private void answer(Shell shell) {
		// Every dialog is recorded, whatever its kind, because the tests count dialogs to tell
		// whether a call asked.
		shown.add(shell.getText());
		// The last entry of each non-empty list is selected, and then the default button, if the
		// shell has one, is clicked.
		for (org.eclipse.swt.widgets.Control c : TestSupport.controls(shell))
			if (c instanceof org.eclipse.swt.widgets.List list && list.getItemCount() > 0)
				list.select(list.getItemCount() - 1);
		if (shell.getDefaultButton() != null)
			shell.getDefaultButton().notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	@Test
	public void createsAndFindsTheLaunchConfigurationsOfEachBuildConfiguration() throws Exception {
		// Debug and Release each get one configuration of the plug-in's launch type.
		ILaunchConfiguration[] configs = utils.createLaunchConfigurations();
		assertEquals(2, configs.length);
		List<String> programs = new ArrayList<>();
		for (ILaunchConfiguration c : configs) {
			programs.add(c.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));
			assertEquals("com.fenvavio.ctrlcenter.launchType", c.getType().getIdentifier());
			// the delegate's defaults: a debug configuration chosen for the project's target
			assertEquals("LPC17xx over SWD/JTAG", c.getAttribute("com.fenvavio.ctrlcenter.targetbase", ""));
		}
		// Sorting is needed because the tests do not rely on the order of the returned
		// configurations.
		programs.sort(null);
		assertEquals(List.of("/Blinky/Debug/Blinky.axf", "/Blinky/Release/Blinky_Release.axf"), programs);
		// nothing is created twice
		assertEquals(2, utils.createLaunchConfigurations().length);
		// The manager's total shows that the second call returned the existing two configurations
		// and added none.
		assertEquals(2, manager().getLaunchConfigurations().length);

		// Only the configuration of the active build configuration, Debug, counts as current; its
		// build config ID attribute links it to blinky.debug.
		ILaunchConfiguration[] current = utils.getCurrentLaunchConfigurations();
		assertEquals(1, current.length);
		assertEquals("blinky.debug", current[0].getAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", ""));
		assertEquals("Debug", utils.getConfigurationName());
		assertEquals("blinky.release", utils.getBuildConfiguration("Release").getId());
		// The summary name counts the project's configurations, two here.
		assertEquals("2 debug configurations", utils.getLaunchConfigurationName());
		assertEquals(current[0].getName() + " [/Blinky/Debug/Blinky.axf]", utils.formatLaunchName(current[0]));
		// Mnemonic ampersands are removed before looking for the Debug mode label.
		assertTrue(String.join(",", utils.getLaunchModes()).replace("&", "").contains("Debug"), String.join(",", utils.getLaunchModes()));
		ILaunchConfigurationType type = current[0].getType();
		assertTrue(utils.getDelegate(type, ILaunchManager.DEBUG_MODE) instanceof CRTMCULaunchConfigurationDelegate);
		// The launch type has a delegate only for debug mode, so RUN_MODE gives null.
		assertNull(utils.getDelegate(type, ILaunchManager.RUN_MODE));
		assertArrayEquals(new ILaunchConfigurationType[] { type }, BuildLaunchUtils.getLaunchConfigurationTypes());
	}

	private ILaunchConfigurationType fakeType(String id) {
		// This builds a minimal ILaunchConfigurationType that answers only identifier, name,
		// hashCode and equals by identity; every other method returns null.
		return (ILaunchConfigurationType) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ILaunchConfigurationType.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "getIdentifier" -> id;
					case "getName" -> id;
					case "hashCode" -> id.hashCode();
					case "equals" -> proxy == args[0];
					default -> null;
				});
	}

	private void setTypes(ILaunchConfigurationType... types) throws Exception {
		// launchConfigTypes holds the types that createLaunchConfiguration chooses from; setting
		// it by reflection forces each case below.
		Field field = BuildLaunchUtils.class.getDeclaredField("launchConfigTypes");
		field.setAccessible(true);
		field.set(utils, types);
	}

	@Test
	public void launchTypeIsChosenByTheRules() throws Exception {
		ILaunchConfigurationType ours = manager().getLaunchConfigurationType("com.fenvavio.ctrlcenter.launchType");
		var debug = utils.getBuildConfiguration("Debug");
		var path = new org.eclipse.core.runtime.Path("/Blinky/Debug/Blinky.axf");
		// no types: reported, nothing made
		setTypes();
		// With no types, one dialog reports it and null is returned.
		assertNull(TestSupport.withDialogs(() -> utils.createLaunchConfiguration(debug, path), this::answer));
		// several, one of them the default: taken without asking
		setTypes(fakeType("other.type"), ours);
		// One dialog so far; because the count is still one after the next call, the default type
		// was taken without asking.
		assertEquals(1, shown.size());
		assertSame(ours, TestSupport.withDialogs(() -> utils.createLaunchConfiguration(debug, path), this::answer).getType());
		assertEquals(1, shown.size());
		// several without the default: the chooser asks; cancelling makes nothing
		setTypes(fakeType("a.type"), fakeType("b.type"));
		// Closing the chooser instead of answering it acts as cancel, so null is returned and
		// shown reaches two.
		assertNull(TestSupport.withDialogs(() -> utils.createLaunchConfiguration(debug, path), shell -> {
			shown.add(shell.getText());
			shell.close();
		}));
		assertEquals(2, shown.size());
	}

	@Test
	public void configurationWithoutBuildPathTakesAProjectBinary() throws Exception {
		// An empty outputDirectory leaves Debug without a build path, so its program has to come
		// from a project binary.
		TestSupport.file(project, ".cproject", String.format(CPROJECT, ""));
		// no binary: reported, no launch configuration for Debug
		ILaunchConfiguration[] configs = TestSupport.withDialogs(() -> utils.createLaunchConfigurations(), this::answer);
		// With no binary, Debug is reported once and skipped, which leaves only Release's
		// configuration.
		assertEquals(1, configs.length);
		assertEquals(1, shown.size());
		for (ILaunchConfiguration c : manager().getLaunchConfigurations())
			c.delete();
		// one binary: used without asking
		TestSupport.file(project, "out/one.axf", "x");
		// A single binary under out is used without asking; shown stays at the one entry from the
		// first case.
		assertEquals(2, TestSupport.withDialogs(() -> utils.createLaunchConfigurations(), this::answer).length);
		assertEquals(1, shown.size());
		for (ILaunchConfiguration c : manager().getLaunchConfigurations())
			c.delete();
		// several: the user picks one
		TestSupport.file(project, "out/two.axf", "x");
		// With two binaries a chooser opens and answer picks its last entry; the program is then
		// stored as the project-relative out/two.axf.
		configs = TestSupport.withDialogs(() -> utils.createLaunchConfigurations(), this::answer);
		assertEquals(2, shown.size());
		List<String> programs = new ArrayList<>();
		for (ILaunchConfiguration c : configs)
			programs.add(c.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));
		assertTrue(programs.contains("out/two.axf"), programs.toString());
	}

	@Test
	public void selectLaunchAndSelectBinaryAskOnlyWhenSeveralMatch() throws Exception {
		ILaunchConfiguration[] configs = utils.createLaunchConfigurations();
		var debug = utils.getBuildConfiguration("Debug");
		// A null array gives null without any dialog.
		assertNull(utils.selectLaunch(null, debug));
		// the configuration whose program is Debug's output is the single match
		ILaunchConfiguration[] one = utils.selectLaunch(configs, debug);
		// Debug's output path matches the program of exactly one configuration, so no dialog
		// opens.
		assertEquals("blinky.debug", one[0].getAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", ""));
		// With Debug's output moved to Other, no program matches any more, so the chooser opens
		// and answer picks one configuration.
		TestSupport.file(project, ".cproject", String.format(CPROJECT, "Other"));
		ILaunchConfiguration[] picked = TestSupport.withDialogs(() -> utils.selectLaunch(configs, utils.getBuildConfiguration("Debug")), this::answer);
		assertEquals(1, picked.length);
		// An empty array is reported in a dialog and gives null, which brings shown to two.
		assertNull(TestSupport.withDialogs(() -> utils.selectLaunch(new ILaunchConfiguration[0], debug), this::answer));
		assertEquals(2, shown.size());

		ICProject cproject = (ICProject) CoreModel.getDefault().create(project);
		TestSupport.file(project, "a.axf", "x");
		// With a.axf as the only binary, it is returned without asking.
		IBinary[] binaries = cproject.getBinaryContainer().getBinaries();
		assertSame(binaries[0], utils.selectBinary(binaries));
		// With no binaries, one dialog reports it and null is returned.
		assertNull(TestSupport.withDialogs(() -> utils.selectBinary(new IBinary[0]), this::answer));
		assertEquals(3, shown.size());
	}

	@Test
	public void launchesInAJobAndOpensTheLaunchDialog() throws Exception {
		ILaunchConfiguration config;
		utils.createLaunchConfigurations();
		config = utils.getCurrentLaunchConfigurations()[0];
		// A real ARM image at Debug's output path lets the launch get as far as the expiry check.
		TestSupport.armImage(project, "Debug/Blinky.axf");
		Display display = Display.getCurrent();
		// the launch runs in a job and stops at the licence expiry check, which tells the user
		TestSupport.withDialogs(() -> {
			utils.launchDebugSession(config, ILaunchManager.DEBUG_MODE, false);
			// Pumps the UI event loop for at most 30 seconds until the job's first dialog has been
			// recorded.
			long end = System.currentTimeMillis() + 30000;
			while (shown.isEmpty() && System.currentTimeMillis() < end)
				if (!display.readAndDispatch())
					display.sleep();
			return null;
		}, this::answer);
		assertTrue(shown.contains("Starting debug session"), shown.toString());
		shown.clear();
		// The dialog opened on the configuration is closed right away, so opening it returns
		// Window.CANCEL.
		int result = TestSupport.withDialogs(() -> utils.openLaunchConfigurationDialogOnGroup(display.getActiveShell(),
				new StructuredSelection(config)), shell -> {
					shown.add(shell.getText());
					shell.close();
				});
		assertEquals(Window.CANCEL, result);
		assertEquals("Debug Configurations", shown.get(0));
	}

	@Test
	public void buildsReferencedProjectsFirstWithAutoBuildRestored() throws Exception {
		// Blinky references Library, so building Blinky must build Library first.
		IProject library = TestSupport.project("Library");
		IProjectDescription description = project.getDescription();
		description.setReferencedProjects(new IProject[] { library });
		project.setDescription(description, null);
		boolean autoBuild = ResourcesPlugin.getWorkspace().isAutoBuilding();
		// Each project's build spec is replaced by the recording builder alone, so
		// RecordingBuilder.built lists the projects in the order they were built.
		for (IProject p : new IProject[] { project, library }) {
			IProjectDescription d = p.getDescription();
			var command = d.newCommand();
			command.setBuilderName("com.fenvavio.ctrlcenter.recordingBuilder");
			d.setBuildSpec(new org.eclipse.core.resources.ICommand[] { command });
			p.setDescription(d, null);
		}
		// Builds triggered by the description changes finish first and are then cleared, so built
		// holds only the builds that buildProject starts.
		TestSupport.settle();
		RecordingBuilder.built.clear();
		// Without a monitor the build runs as a job that is returned to the caller; joining waits
		// for it to finish.
		Job job = utils.buildProject("Debug", BuildLaunchUtils.FULL_BUILD, null);
		job.join();
		assertEquals(List.of("Library", "Blinky"), RecordingBuilder.built);
		// The workspace's auto-build setting must be the same as before the build.
		assertEquals(autoBuild, ResourcesPlugin.getWorkspace().isAutoBuilding());
		// With a monitor no job is returned, and both projects have been built again by the time
		// the call returns.
		assertNull(utils.buildProject("Debug", BuildLaunchUtils.FULL_BUILD, new org.eclipse.core.runtime.NullProgressMonitor()));
		assertEquals(List.of("Library", "Blinky", "Library", "Blinky"), RecordingBuilder.built);
		// buildAll schedules a manual build; joining that job family waits for the third round,
		// which brings the total to six builds.
		utils.buildAll();
		Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_BUILD, null);
		assertEquals(6, RecordingBuilder.built.size());
		// tearDown deletes only Blinky, so Library is removed here.
		library.delete(true, true, null);
	}
}
