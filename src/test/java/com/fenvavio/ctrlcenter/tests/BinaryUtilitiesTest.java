/*
 * Tests drive each binary-utility action through the delegate that plugin.xml registers for the
 * popup menu, on the ARM image at Debug/app.axf. The package-visible helpers select and run build
 * an action labelled as registered, give the delegate the selection, and run it while every dialog
 * is captured. They return the text each dialog showed. After each test, tearDown puts changed
 * tool commands back to their defaults and closes editors without saving.
 */
package com.fenvavio.ctrlcenter.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvavio.ctrlcenter.Activator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The binary utilities on an .axf image's context menu, run through their popupMenus registration. */
public class BinaryUtilitiesTest {
	static final String POPUP = "org.eclipse.ui.popupMenus";
	/**
	 * Tests override tool command lines in this store; tearDown resets the two keys they change.
	 */
	private static final IPreferenceStore STORE = Activator.getDefault().getPreferenceStore();
	private IProject project;
	private IFile image;

	@BeforeEach
	public void setUp() throws Exception {
		project = TestSupport.project("binutils");
		image = TestSupport.armImage(project, "Debug/app.axf");
	}

	@AfterEach
	public void tearDown() {
		// Only infoCmd and stripCmd are changed by tests, so resetting these two restores every
		// default; closing editors discards the disassembly editor a test opened.
		for (String key : new String[] { "infoCmd", "stripCmd" })
			STORE.setToDefault(key);
		page().closeAllEditors(false);
	}

	static IWorkbenchPage page() {
		// This is the active page of the first workbench window; the delegates take their active
		// part from it, and the disassembly test reads its editor.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	/** An action labelled as registered, whose delegate (created through plugin.xml) has seen the selection. */
	static IAction select(IObjectActionDelegate[] delegate, String id, Object... selected) throws Exception {
		String fullId = "com.fenvavio.ctrlcenter." + id;
		// Action is abstract, hence the empty anonymous subclass; its label is read from the
		// registered popupMenus element.
		IAction action = new Action(TestSupport.element(POPUP, fullId).getAttribute("label")) {
		};
		// The delegate goes back through a one-element array because the return value is already
		// the action.
		delegate[0] = TestSupport.createRegistered(POPUP, fullId);
		delegate[0].setActivePart(action, page().getActivePart());
		// run afterwards requires the action to be enabled, so a delegate that rejects this
		// selection fails the test before anything runs.
		delegate[0].selectionChanged(action, new StructuredSelection(selected));
		return action;
	}

	/** Runs the action on the selection; gives, for each dialog it opened, its title and the texts it showed. */
	static List<String> run(String id, Object... selected) throws Exception {
		IObjectActionDelegate[] delegate = new IObjectActionDelegate[1];
		IAction action = select(delegate, id, selected);
		assertTrue(action.isEnabled());
		List<String> shown = new ArrayList<>();
		TestSupport.withDialogs(() -> {
			delegate[0].run(action);
			return null;
		}, shell -> {
			// Progress dialogs are neither recorded nor closed, so the result lists only dialogs
			// that report something.
			if (shell.getData() instanceof ProgressMonitorDialog)
				return;
			// Each entry is the shell title, then one line per non-empty label and per text field;
			// for example, Size followed by the size tool's table.
			StringBuilder texts = new StringBuilder(shell.getText());
			for (Control c : TestSupport.controls(shell))
				if (c instanceof Label l && !l.getText().isEmpty() || c instanceof Text)
					texts.append('\n').append(c instanceof Label l ? l.getText() : ((Text) c).getText());
			shown.add(texts.toString());
			shell.close();
		});
		TestSupport.settle();
		return shown;
	}

	@Test
	public void infoAndSizeShowToolOutput() throws Exception {
		List<String> info = run("BinUtilsInfo", image);
		assertEquals(1, info.size(), info.toString());
		// The first text line is the command that was run, readelf -A on the image's absolute
		// location, and its output follows.
		assertTrue(info.get(0).startsWith("Image information\narm-none-eabi-readelf -A \"" + image.getLocation()), info.get(0));
		assertTrue(info.get(0).contains("Tag_CPU_name"), info.get(0));
		List<String> size = run("BinUtilsSize", image);
		assertEquals(1, size.size(), size.toString());
		// (?s) lets .* span lines: the title Size, then the size tool's column header, then a row
		// naming app.axf.
		assertTrue(size.get(0).matches("(?s)Size\n.*text\\s+data\\s+bss\\s+dec\\s+hex\\s+filename\n.*app\\.axf.*"), size.get(0));
	}

	@Test
	public void failingInfoCommandShowsNoDialog() throws Exception {
		// A command exiting with code 2 must produce no dialog at all, not even an error report.
		STORE.setValue("infoCmd", "sh -c 'exit 2' \"${FileName}\"");
		assertEquals(List.of(), run("BinUtilsInfo", image));
	}

	@Test
	public void conversionsAppearBesideImage() throws Exception {
		// Each conversion reports nothing on success and writes its output beside the image, with
		// the extension bin, hex or s19.
		for (String id : new String[] { "BinUtilsBinary", "BinUtilsHex", "BinUtilsSrecord" })
			assertEquals(List.of(), run(id, image));
		assertTrue(project.getFile("Debug/app.bin").exists());
		// An Intel hex file starts with a colon record, and a Motorola S-record file starts with
		// an S0 header record.
		assertTrue(Files.readString(project.getFile("Debug/app.hex").getLocation().toFile().toPath()).startsWith(":"));
		assertTrue(Files.readString(project.getFile("Debug/app.s19").getLocation().toFile().toPath()).startsWith("S0"));
	}

	@Test
	public void disassemblyWrittenAndOpened() throws Exception {
		run("BinUtilsDisassemble", image);
		IFile dis = project.getFile("Debug/app.dis");
		assertTrue(dis.exists());
		String text = Files.readString(dis.getLocation().toFile().toPath());
		assertTrue(text.contains("<_start>:") && text.contains("movs"), text);
		// The active editor must show the .dis file, compared through its input's IFile adapter.
		assertEquals(dis, page().getActiveEditor().getEditorInput().getAdapter(IFile.class));
	}

	@Test
	public void stripRemovesDebugSectionsInPlace() throws Exception {
		File file = image.getLocation().toFile();
		long before = file.length();
		// This checks the precondition that the image has .debug_line, so the later finding of no
		// .debug section at all is meaningful.
		assertTrue(TestSupport.run(file.getParentFile(), "arm-none-eabi-readelf", "-S", file.getPath()).contains(".debug_line"));
		assertEquals(List.of(), run("BinUtilsStripDebug", image));
		assertFalse(TestSupport.run(file.getParentFile(), "arm-none-eabi-readelf", "-S", file.getPath()).contains(".debug"));
		assertTrue(file.length() < before);
		// The workspace must already know the file that the tool rewrote on disk.
		assertTrue(image.isSynchronized(IResource.DEPTH_ZERO));
	}

	@Test
	public void failingStripReportsExitCodeStopsAndRefreshes() throws Exception {
		// The touch follows the failing exit 7, so an app.never file would show that the command
		// carried on after the failure.
		STORE.setValue("stripCmd", "sh -c 'exit 7' \"${FileName}\"; touch \"${FileBaseName}.never\"");
		// This file is written straight to disk; finding it later as a workspace file shows that
		// the project was refreshed despite the failure.
		Files.writeString(project.getLocation().append("Debug/outside.txt").toFile().toPath(), "x");
		List<String> shown = run("BinUtilsStripDebug", image);
		assertEquals(List.of("Strip debug information\nStripping debug information failed with exit code 7"), shown);
		assertFalse(project.getLocation().append("Debug/app.never").toFile().exists());
		assertTrue(project.getFile("Debug/outside.txt").exists());
	}
}
