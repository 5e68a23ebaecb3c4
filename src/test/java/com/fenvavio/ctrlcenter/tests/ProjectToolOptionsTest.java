/*
 * Tests open a project's MCU Tool Options property page and check the tool flags it stores.
 * managed writes a .cproject with two configurations of two tools each, refer links projects, open
 * shows the property page through PreferencePagesTest's helpers, tick checks a box found by its
 * message text, and flags reads stored flags back by configuration and tool index. On the page the
 * first combo picks the configuration and the second the tool, and the texts are description,
 * command and options, in that order.
 */
package com.fenvavio.ctrlcenter.tests;

import static com.fenvavio.ctrlcenter.tests.PreferencePagesTest.all;
import static com.fenvavio.ctrlcenter.tests.PreferencePagesTest.button;
import static com.fenvavio.ctrlcenter.tests.PreferencePagesTest.click;
import static com.fenvavio.ctrlcenter.tests.PreferencePagesTest.ok;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Project > Properties > MCU Tool Options. */
public class ProjectToolOptionsTest {
	/**
	 * Messages of the properties package, used both to find check boxes by their text and to check
	 * the texts shown.
	 */
	static final ResourceBundle MESSAGES = PreferencePagesTest.messages("properties");

	@AfterEach
	public void closeDialogs() {
		// Closes any dialog left open so the next test starts without one.
		PreferencePagesTest.closeDialogs();
	}

	@Test
	public void managedProjectShowsItsToolsAndOkSetsTheSelectedToolsFlags() throws Exception {
		IProject project = managed("optsTools");
		PreferenceDialog dialog = open(project);
		IPreferencePage page = (IPreferencePage) dialog.getSelectedPage();
		List<CCombo> combos = all(page, CCombo.class);
		List<Text> texts = all(page, Text.class); // description, command, options
		assertEquals(MESSAGES.getString("ProjectCenterProps.11"), texts.get(0).getText());
		assertArrayEquals(new String[] { "Debug", "Release" }, combos.get(0).getItems());
		assertEquals("Debug", combos.get(0).getText());
		assertArrayEquals(new String[] { "Compiler", "Linker" }, combos.get(1).getItems());
		assertEquals("gcc -O0", texts.get(1).getText() + " " + texts.get(2).getText());
		// Choosing Linker fires Selection so the page reloads command and options for that tool.
		combos.get(1).select(1);
		click(combos.get(1));
		assertEquals("ld -lc", texts.get(1).getText() + " " + texts.get(2).getText());
		// Switching to Release keeps Linker selected, so the options show "-s".
		combos.get(0).select(1);
		click(combos.get(0));
		assertEquals("-s", texts.get(2).getText());
		texts.get(2).setText("-s -lm");
		ok(dialog);
		// Only the edited tool changes: Release Linker gets "-s -lm" while Debug Linker keeps
		// "-lc".
		assertEquals("-s -lm", flags(project, 1, 1));
		assertEquals("-lc", flags(project, 0, 1));
	}

	@Test
	public void applyAppendsAndOkReplacesAlsoInReferencedOrReferencingProjects() throws Exception {
		// main references lib and app references main, so lib is referenced by main and app is
		// referencing main.
		IProject lib = managed("optsLib"), main = managed("optsMain"), app = managed("optsApp");
		refer(main, lib);
		refer(app, main);
		PreferenceDialog dialog = open(main);
		IPreferencePage page = (IPreferencePage) dialog.getSelectedPage();
		List<org.eclipse.swt.widgets.List> lists = all(page, org.eclipse.swt.widgets.List.class);
		// The first list shows the referenced projects and the second the referencing ones.
		assertArrayEquals(new String[] { "optsLib" }, lists.get(0).getItems());
		assertArrayEquals(new String[] { "optsApp" }, lists.get(1).getItems());
		// With append and referenced ticked, Apply adds "-g" to the existing "-O0" in main and lib
		// but not in app.
		tick(page, "ProjectCenterProps.5"); // append
		tick(page, "ProjectCenterProps.7"); // referenced
		Text options = all(page, Text.class).get(2);
		options.setText("-g");
		List<String> shown = new ArrayList<>();
		// Apply shows boxes; each one's title and label texts are recorded and the box closed.
		TestSupport.withDialogs(() -> {
			click(button(page, JFaceResources.getString("apply")));
			return null;
		}, shell -> {
			shown.add(shell.getText());
			for (Control c : TestSupport.controls(shell))
				if (c instanceof Label label)
					shown.add(label.getText());
			shell.close();
		});
		assertTrue(shown.containsAll(List.of(MESSAGES.getString("ProjectCenterProps.9"), MESSAGES.getString("ProjectCenterProps.10"))), shown.toString());
		assertEquals("-O0 -g", options.getText()); // reloaded
		assertEquals("-O0 -g", flags(lib, 0, 0));
		assertEquals("-O0", flags(app, 0, 0));
		// After Apply the text holds "-O0 -g"; OK with no further edit stores that, not "-O0 -g
		// -g".
		ok(dialog); // no further edit: the reloaded flags are not appended again
		assertEquals("-O0 -g", flags(main, 0, 0));

		dialog = open(main);
		IPreferencePage again = (IPreferencePage) dialog.getSelectedPage();
		options = all(again, Text.class).get(2);
		assertEquals("-O0 -g", options.getText());
		// Without append ticked, OK replaces the flags with "-O2" in main and in app, which
		// references it, while lib keeps "-O0 -g".
		tick(again, "ProjectCenterProps.8"); // referencing
		options.setText("-O2");
		ok(dialog);
		assertEquals("-O2", flags(main, 0, 0));
		assertEquals("-O2", flags(app, 0, 0));
		assertEquals("-O0 -g", flags(lib, 0, 0));
	}

	@Test
	public void okAfterApplyWritesTheNewEdit() throws Exception {
		IProject project = managed("optsApplyOk");
		PreferenceDialog dialog = open(project);
		IPreferencePage page = (IPreferencePage) dialog.getSelectedPage();
		Text options = all(page, Text.class).get(2);
		// The first edit is written by Apply; the OK that follows must write the second edit
		// rather than count it as already applied.
		options.setText("-O1");
		TestSupport.withDialogs(() -> {
			click(button(page, JFaceResources.getString("apply")));
			return null;
		}, shell -> shell.close());
		assertEquals("-O1", flags(project, 0, 0));
		options.setText("-O2");
		ok(dialog);
		assertEquals("-O2", flags(project, 0, 0));
	}

	@Test
	public void restoreDefaultsShowsTheStoredFlagsAgain() throws Exception {
		PreferenceDialog dialog = open(managed("optsRestore"));
		IPreferencePage page = (IPreferencePage) dialog.getSelectedPage();
		Text options = all(page, Text.class).get(2);
		// The unsaved "-O3" is shown until Restore Defaults brings back the stored "-O0".
		options.setText("-O3");
		click(button(page, JFaceResources.getString("defaults")));
		assertEquals("-O0", options.getText());
	}

	@Test
	public void makeProjectShowsOnlyTheDescription() throws Exception {
		// A project without a .cproject gets the description formatted with its name and a hidden
		// configuration combo.
		PreferenceDialog dialog = open(TestSupport.project("optsMake"));
		IPreferencePage page = (IPreferencePage) dialog.getSelectedPage();
		assertEquals(String.format(MESSAGES.getString("ProjectCenterProps.12"), "optsMake"), all(page, Text.class).get(0).getText());
		assertFalse(all(page, CCombo.class).get(0).isVisible());
		ok(dialog);
	}

	static IProject managed(String name) throws Exception {
		IProject project = TestSupport.project(name);
		// Configuration index 0 is Debug and 1 is Release; tool index 0 is Compiler and 1 is
		// Linker, the order that flags relies on.
		TestSupport.file(project, ".cproject", "<cproject><configuration name='Debug'><tool name='Compiler' command='gcc' flags='-O0'/>"
				+ "<tool name='Linker' command='ld' flags='-lc'/></configuration><configuration name='Release'>"
				+ "<tool name='Compiler' command='gcc' flags='-Os'/><tool name='Linker' command='ld' flags='-s'/></configuration></cproject>");
		return project;
	}

	static void refer(IProject from, IProject to) throws Exception {
		IProjectDescription description = from.getDescription();
		// setReferencedProjects replaces the whole array, so each call leaves from referring only
		// to the given project.
		description.setReferencedProjects(new IProject[] { to });
		from.setDescription(description, null);
	}

	static PreferenceDialog open(IProject project) {
		// Opens the project's property dialog directly at the tool options page.
		return PreferencePagesTest.open(PreferencesUtil.createPropertyDialogOn(null, project,
				"com.fenvavio.ctrlcenter.properties.ProjectCenterProps", null, null));
	}

	static void tick(IPreferencePage page, String key) {
		Button box = button(page, MESSAGES.getString(key));
		// Fails unless the box can be used before ticking it; the state is set first because click
		// fires only the listener.
		assertTrue(box.isEnabled() && box.isVisible(), key);
		box.setSelection(true);
		click(box);
	}

	static String flags(IProject project, int config, int tool) {
		// Reads the flags stored in the build information by configuration and tool index,
		// independently of the dialog.
		return ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations()[config]
				.getFilteredTools()[tool].getToolCommandFlagsString(null, null);
	}
}
