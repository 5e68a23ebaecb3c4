/*
 * Exercises the resource actions registered for popup menus: turning an ARM Symdefs listing into
 * GNU assembler source, opening a terminal or file browser at a folder, and the read-only location
 * label. Each test starts from a project that TestSupport.project deletes and recreates under the
 * same name. The terminal and explorer tests point system properties at a recording shell script,
 * and tearDown clears those properties so no later test inherits them. Actions go through run and
 * select from BinaryUtilitiesTest, and the list run returns is compared with the messages expected
 * to be shown, each written as the plug-in id, a newline, then the text.
 */
package com.fenvavio.ctrlcenter.tests;

import static com.fenvavio.ctrlcenter.tests.BinaryUtilitiesTest.run;
import static com.fenvavio.ctrlcenter.tests.BinaryUtilitiesTest.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Symdefs to assembler, terminal, file browser and location label, through their popupMenus registration. */
public class ResourceUtilitiesTest {
	/**
	 * The text after the marker reappears in parentheses in the generated header, e.g. "(ARM
	 * Linker, 5.03: Last Updated: today)".
	 */
	private static final String MAGIC = "#<SYMDEFS># ARM Linker, 5.03: Last Updated: today\n";
	private IProject project;

	@BeforeEach
	public void setUp() throws Exception {
		project = TestSupport.project("resutils");
	}

	@AfterEach
	public void tearDown() {
		System.clearProperty("fenvavio.terminal");
		System.clearProperty("fenvavio.explorer");
	}

	private String read(String path) throws Exception {
		return Files.readString(project.getFile(path).getLocation().toFile().toPath());
	}

	@Test
	public void symdefsBecomeAssemblerSource() throws Exception {
		// The comment line and the blank line must produce nothing; a T entry is expected as
		// .thumb_set and a D entry as .set, so 0x00001001 T rom_init gives ".thumb_set rom_init,
		// 0x00001001".
		IFile symdefs = TestSupport.file(project, "lib/rom.symdefs", MAGIC + "; comment\n\n0x00001001 T rom_init\n0x20000000 D rom_data\n");
		assertEquals(List.of(), run("ProcessSymdefs", symdefs));
		assertTrue(project.getFile("lib/rom.s").exists());
		String asm = read("lib/rom.s");
		// Only the prefix and the suffix are checked, because the header ends with a creation time
		// after "By ProcessSymdefs on ".
		assertTrue(asm.startsWith("/* \n   GENERATED FILE.\n   Created from rom.symdefs (ARM Linker, 5.03: Last Updated: today)\n   By ProcessSymdefs on "), asm);
		assertTrue(asm.endsWith("*/\n\n\t.global rom_init\n\t.thumb_set rom_init, 0x00001001\n\n\t.global rom_data\n\t.set rom_data, 0x20000000\n"), asm);
	}

	@Test
	public void badSymdefsReported() throws Exception {
		// Without the marker line the whole file is rejected, and no plain.s is written.
		IFile plain = TestSupport.file(project, "plain.symdefs", "0x0 T main\n");
		List<String> shown = run("ProcessSymdefs", plain);
		assertEquals(List.of("com.fenvavio.ctrlcenter\n" + plain.getLocation().toOSString() + " is not a valid Symdefs file"), shown);
		assertFalse(project.getFile("plain.s").exists());

		IFile bad = TestSupport.file(project, "bad.symdefs", MAGIC + "0x10 T first\n0x20 T\n0x30 T last\n");
		shown = run("ProcessSymdefs", bad);
		assertEquals(List.of("com.fenvavio.ctrlcenter\nUnrecognised entry at line 3: 0x20 T"), shown);
		String asm = read("bad.s");
		// Entries before the bad line are kept and entries after it are dropped.
		assertTrue(asm.contains(".thumb_set first, 0x10") && !asm.contains("last"), asm);
	}

	/** Writes a script that records its working directory and first argument, and names it in the property. */
	private File recorder(String property) throws Exception {
		// The script writes to record.tmp and then renames it, so await never sees a half-written
		// record.
		File dir = Files.createTempDirectory("rec").toFile(), record = new File(dir, "record");
		File script = new File(dir, "open.sh");
		// pwd -P prints the path with symlinks resolved, which is why the terminal check compares
		// against a canonical path.
		Files.writeString(script.toPath(), "#!/bin/sh\necho \"$(pwd -P) $1\" > " + record + ".tmp; mv " + record + ".tmp " + record + "\n");
		assertTrue(script.setExecutable(true));
		System.setProperty(property, script.getPath());
		return record;
	}

	private static String await(File record) throws Exception {
		// This polls at most 100 times, 100 ms apart, which is about ten seconds. UI events are
		// dispatched between polls so the action's work can run. If the record never appears,
		// readString throws and the test fails.
		for (int i = 0; i < 100 && !record.exists(); i++) {
			Display.getCurrent().readAndDispatch();
			Thread.sleep(100);
		}
		return Files.readString(record.toPath()).trim();
	}

	@Test
	public void terminalAndFileBrowserOpenAtFolder() throws Exception {
		IFile file = TestSupport.file(project, "src/main.c", "int main;\n");
		File terminal = recorder("fenvavio.terminal"), explorer = recorder("fenvavio.explorer");
		run("UtilsCommandPrompt", file);
		assertEquals(file.getParent().getLocation().toFile().getCanonicalPath(), await(terminal));
		IFolder folder = project.getFolder("src");
		run("UtilsExplorer", folder);
		String folderPath = folder.getLocation().toOSString();
		// Only the ending is checked, because the recorded line starts with the script's working
		// directory and the folder comes second, as $1.
		assertTrue(await(explorer).endsWith(" " + folderPath), folderPath);
	}

	@Test
	public void locationLabelAndSingleSelection() throws Exception {
		IFile file = TestSupport.file(project, "src/main.c", "int main;\n");
		// select stores the delegate it creates in this one-slot array, so the test can send it
		// new selections afterwards.
		IObjectActionDelegate[] delegate = new IObjectActionDelegate[1];
		IAction location = select(delegate, "UtilsShowLocation", file);
		assertEquals(file.getParent().getLocation().toFile().getAbsolutePath(), location.getText());
		// The location action only shows text and is never clickable.
		assertFalse(location.isEnabled());
		// A selection of two items and an empty selection both reset the label to "<None>".
		delegate[0].selectionChanged(location, new StructuredSelection(new Object[] { file, project }));
		assertEquals("<None>", location.getText());
		delegate[0].selectionChanged(location, StructuredSelection.EMPTY);
		assertEquals("<None>", location.getText());
		// Both actions stay disabled for a two-item selection and become enabled once a single
		// resource is selected.
		for (String id : new String[] { "UtilsCommandPrompt", "UtilsExplorer" }) {
			IAction action = select(delegate, id, file, project);
			assertFalse(action.isEnabled(), id);
			delegate[0].selectionChanged(action, new StructuredSelection(project));
			assertTrue(action.isEnabled(), id);
		}
	}
}
