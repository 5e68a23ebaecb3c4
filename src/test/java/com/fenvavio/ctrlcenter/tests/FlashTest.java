/*
 * Tests flash programming and erase in the workbench: the actions' licence refusal, which project
 * FlashAction keeps, the clock tables, the stub command that CommonFlashDialog builds from its
 * gadget values, validation, the live dialog, running that command through FlashUtility, choosing
 * the dialog class by vendor and chip, and the vendor selection dialog. The fixture creates one
 * NXP LPC1768 project with a Debug image and derives img, stub and tail, which the expected
 * commands are put together from. dialog() builds a dialog with named gadget values set. UI tests
 * open dialogs through TestSupport.withDialogs and drive the controls found by type before closing
 * the shell.
 */
package com.fenvavio.ctrlcenter.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.ctrlcenter.clock.ClockDB;
import com.fenvavio.ctrlcenter.utilities.flash.CommonFlashDialog;
import com.fenvavio.ctrlcenter.utilities.flash.CommonFlashDialogWithFlashDriver;
import com.fenvavio.ctrlcenter.utilities.flash.FlashAction;
import com.fenvavio.ctrlcenter.utilities.flash.FlashExtension;
import com.fenvavio.ctrlcenter.utilities.flash.FlashUtility;
import com.fenvavio.ctrlcenter.utilities.flash.IFlashDialogFactory;
import com.fenvavio.ctrlcenter.utilities.flash.VendorSelectionDialog;
import com.fenvavio.debugcommon.emulator.TargetDiscovery;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.general.ExecCommandWithProgress;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ActionDescriptor;
import org.eclipse.ui.internal.PluginAction;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Flash programming / erase: the licence refusal, and behind the checks dialog, command, stub run, extensions. */
public class FlashTest {
	private static IProject project;
	/**
	 * Set once in the fixture and only read by the tests.
	 */
	private static String img, stub, tail;

	/** Contributed by tests/fragment.xml to the extension point com.fenvavio.ctrlcenter.flash. */
	public static class Factory implements IFlashDialogFactory {
		/**
		 * Always the plain dialog, whatever the config or resource.
		 */
		public CommonFlashDialog create(Shell shell, TargetConfig config, IResource resource) {
			return new CommonFlashDialog(shell, config, resource);
		}
	}

	@BeforeAll
	public static void fixture() throws Exception {
		project = TestSupport.project("flash");
		TestSupport.mcu(project, "NXP", "Cortex-M3", "LPC1768");
		// a managed build whose default configuration Debug holds the image
		TestSupport.file(project, ".cproject", "<cproject><configuration id=\"d\" name=\"Debug\"/></cproject>");
		img = TestSupport.armImage(project, "Debug/app.axf").getLocation().toOSString();
		// The stub path is taken from the fenvavio.home system property.
		stub = System.getProperty("fenvavio.home") + "/bin/crt_emu_stub";
		// Flash driver option followed by -x and the project's Debug folder; every expected
		// command ends with it.
		tail = " -flash-driver=LPC175x_6x_512.cfx -x" + project.getLocation().append("Debug").toOSString();
	}

	private static Shell shell() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	/** The dialog for the image of the project, with the gadgets given as id, value pairs set. */
	private static CommonFlashDialog dialog(String... values) {
		IFile image = project.getFile("Debug/app.axf");
		CommonFlashDialog d = new CommonFlashDialogWithFlashDriver(shell(), TargetConfig.findTargetConfig("flash"), image);
		for (int i = 0; i < values.length; i += 2)
			GadgetData.findName(values[i], d.getData()).setValue(values[i + 1]);
		return d;
	}

	private static List<Control> controls(Shell shell, Class<?> type) {
		return TestSupport.controls(shell).stream().filter(type::isInstance).toList();
	}

	private static void select(Control c) {
		// An empty Selection event, so the control's selection listeners run as after a user's
		// choice.
		c.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void licenceRefusalShowsMessageAndDisablesAction() throws Exception {
		// the action set's action and a popup one, each as the workbench makes it from plugin.xml
		for (PluginAction action : List.of(
				new ActionDescriptor(TestSupport.element("org.eclipse.ui.actionSets", "com.fenvavio.ctrlcenter.FlashAction"),
						ActionDescriptor.T_WORKBENCH, PlatformUI.getWorkbench().getWorkbenchWindows()[0]).getAction(),
				new ActionDescriptor(TestSupport.element("org.eclipse.ui.popupMenus", "com.fenvavio.ctrlcenter.FlashAction.project"),
						ActionDescriptor.T_POPUP).getAction())) {
			// Each action needs the project as its selection before run.
			action.selectionChanged(new StructuredSelection(project));
			List<String> shown = new ArrayList<>();
			TestSupport.withDialogs(() -> {
				action.run();
				return null;
			}, shell -> {
				// The shell title is recorded first, then every label's text.
				shown.add(shell.getText());
				controls(shell, Label.class).forEach(l -> shown.add(((Label) l).getText()));
				shell.close();
			});
			assertEquals("Program flash", shown.get(0));
			assertTrue(shown.contains("Flash programming needs a registered licence."), shown.toString());
			// After the refusal the action stays disabled.
			assertFalse(action.isEnabled());
		}
	}

	@Test
	public void textSelectionOfAnEditorKeepsTheSelectedProject() throws Exception {
		FlashAction action = new FlashAction();
		action.selectionChanged(null, new StructuredSelection(project));
		// A text selection that follows the structured one must not replace the project remembered
		// from it.
		action.selectionChanged(null, new TextSelection(0, 0));
		Field remembered = FlashAction.class.getDeclaredField("project");
		remembered.setAccessible(true);
		assertSame(project, remembered.get(action));
	}

	@Test
	public void clockTablesComeFromTheStub() {
		ClockDB clocks = new ClockDB(new TargetDiscovery(project, false), "LPC1768");
		// Both lists begin with the current-value entry, followed by the values the stub gives.
		assertArrayEquals(new String[] { ClockDB.CURRENT_VALUE, "12000", "16000" }, clocks.getCrystals());
		assertArrayEquals(new String[] { ClockDB.CURRENT_VALUE, "72000", "100000" }, clocks.getPLLs());
	}

	@Test
	public void buildCommandProgramsOrErases() {
		// Program with execution on gives -flash-load-exec with the quoted image, followed by the
		// tail.
		assertEquals(stub + " -g -2 -vendor=NXP -pLPC1768  -s250 -flash-load-exec=\"" + img + "\" " + tail,
				dialog("program", "true").buildCommand());
		// With exec off, program_all picks -flash-load; without it, -flash-load-partial.
		assertTrue(dialog("program", "true", "exec", "false", "program_all", "true").buildCommand()
				.endsWith(" -flash-load=\"" + img + "\" " + tail));
		assertTrue(dialog("program", "true", "exec", "false").buildCommand().endsWith(" -flash-load-partial=\"" + img + "\" " + tail));
		// the erase tab is the one selected at first, with mass erase
		assertTrue(dialog().buildCommand().endsWith(" -s250 -flash-mass " + tail));
		// Mass erase off gives a sector erase, -flash-erase.
		assertTrue(dialog("erase_mass", "false").buildCommand().endsWith(" -s250 -flash-erase " + tail));
	}

	@Test
	public void buildCommandClockSpeedAndBase() {
		String cmd = dialog("crystal", "12000", "pll", "72000", "speed", "0x100", "base", "0x1000").buildCommand();
		// The hex speed 0x100 becomes -s256, and crystal and PLL are joined as -c12000,72000.
		assertTrue(cmd.contains(" -pLPC1768 -c12000,72000 -s256 -load-base=0x1000 -flash-mass "), cmd);
		cmd = dialog("crystal", "12000", "speed", "").buildCommand();
		// Without a PLL only the crystal is sent, and an empty speed gives no -s.
		assertTrue(cmd.contains(" -pLPC1768 -c12000 -flash-mass "), cmd);
		// the target's own crystal: no -c, and the PLL is not sent either
		cmd = dialog("pll", "72000", "speed", "x").buildCommand();
		// Speed x is not a number, so no -s is sent either.
		assertFalse(cmd.contains(" -c") || cmd.contains(" -s"), cmd);
	}

	@Test
	public void buildCommandWithJtagAfterDiscovery() {
		CommonFlashDialog d = dialog("jtag", "true");
		// Before discovery the JTAG choice adds nothing to the command.
		assertFalse(d.buildCommand().contains("jtag"));
		// the stub lists one probe (index 0) and writes the scan chain file
		assertEquals(0, d.discovery());
		String scan = project.getLocation().append(".settings/jtag.cfg").toOSString();
		// After discovery, -e0 follows -2, and -scan with the project's jtag.cfg and -wire=jtag
		// follow -flash-mass.
		assertEquals(stub + " -g -2 -e0 -vendor=NXP -pLPC1768  -s250 -flash-mass  -scan=" + scan + " -wire=jtag" + tail, d.buildCommand());
	}

	@Test
	public void validateNamesMissingFileOrMissingChoice() {
		CommonFlashDialog d = dialog("program", "true", "file", "/no/such.axf");
		// validate returns the first problem as text, or null when the values are acceptable.
		assertEquals("File /no/such.axf does not exist", d.validate(d.getData()));
		d = dialog("erase", "false");
		assertEquals("Please select Program or Erase", d.validate(d.getData()));
		d = dialog("program", "true");
		assertNull(d.validate(d.getData()));
	}

	@Test
	public void dialogShowsImageAndClocksAndValidatesWhileEdited() throws Exception {
		CommonFlashDialog d = dialog();
		List<Object> seen = new ArrayList<>();
		int code = TestSupport.withDialogs(d::open, shell -> {
			seen.add(d.getMessage());
			// The file field is found by holding the image path.
			Text file = (Text) controls(shell, Text.class).stream().filter(t -> img.equals(((Text) t).getText())).findFirst().get();
			seen.add(Arrays.asList(((Combo) controls(shell, Combo.class).get(0)).getItems()));
			Button ok = (Button) controls(shell, Button.class).stream().filter(b -> IDialogConstants.OK_LABEL.equals(((Button) b).getText())).findFirst().get();
			TabFolder tabs = (TabFolder) controls(shell, TabFolder.class).get(0);
			tabs.setSelection(0); // Program
			// Selecting tab 0 alone fires no event, so one is sent to switch the dialog to
			// Program, where the file is checked.
			select(tabs);
			file.setText("/no/such.axf");
			seen.add(d.getErrorMessage());
			seen.add(ok.isEnabled());
			file.setText(img);
			seen.add(d.getErrorMessage());
			seen.add(ok.isEnabled());
			shell.close();
		});
		// Closing the shell counts as cancel.
		assertEquals(Window.CANCEL, code);
		assertEquals(List.of("Program or erase the flash of the target\nNXP LPC1768 on flash",
				List.of(ClockDB.CURRENT_VALUE, "12000", "16000"), "File /no/such.axf does not exist", false), seen.subList(0, 4));
		// With a valid file again, the error clears and OK is enabled.
		assertNull(seen.get(4));
		assertEquals(true, seen.get(5));
	}

	@Test
	public void builtCommandRunsThroughFlashUtility() throws Exception {
		FlashUtility flash = new FlashUtility(shell(), project, null);
		Field progress = FlashUtility.class.getDeclaredField("flashProgress"), last = FlashUtility.class.getDeclaredField("lastMessage");
		progress.setAccessible(true);
		last.setAccessible(true);
		// A new progress buffer each run, so only this run's stub output is checked.
		progress.set(flash, new StringBuilder());
		String cmd = dialog("program", "true").buildCommand();
		// Exit code 0 from the stub run.
		assertEquals(0, new ExecCommandWithProgress(flash, true).exec(cmd, FlashUtility.title));
		assertEquals("Programmed " + new File(img).length() + " bytes from " + img + " and started it", last.get(flash));
		assertTrue(progress.get(flash).toString().contains("Pc: (60) Writing"));
		// a missing file: the stub's error line stops the run and becomes the message
		progress.set(flash, new StringBuilder());
		Exception e = assertThrows(Exception.class,
				() -> new ExecCommandWithProgress(flash, true).exec(dialog("program", "true", "file", "/no/such.axf").buildCommand(), FlashUtility.title));
		// The stub's Em line becomes the exception's message, and it is the only line in the
		// progress buffer.
		assertEquals("Em: (2) File not found: /no/such.axf", e.getMessage());
		assertEquals("Em: (2) File not found: /no/such.axf\n", progress.get(flash).toString());
	}

	@Test
	public void extensionChosenByVendorAndChip() throws Exception {
		// the fragment's generic ".*" entry is left out: the upgrade check disallows "generic"
		assertEquals(List.of("ST"), Arrays.stream(FlashExtension.getEntries()).map(FlashExtension::getVendor).toList());
		Method choose = FlashUtility.class.getDeclaredMethod("getFlashDialog", TargetConfig.class);
		choose.setAccessible(true);
		IProject st = TestSupport.project("flash-st");
		TestSupport.mcu(st, "ST", "Cortex-M4", "STM32F407VG");
		TargetConfig cfg = TargetConfig.findTargetConfig("flash-st");
		FlashUtility flash = new FlashUtility(shell(), st, null);
		// For the STM32F407VG the ST entry gives the plain dialog; after the package becomes
		// STM32F103 the dialog with flash driver is used, as for the NXP config.
		assertSame(CommonFlashDialog.class, choose.invoke(flash, cfg).getClass());
		cfg.setPackage("STM32F103");
		assertSame(CommonFlashDialogWithFlashDriver.class, choose.invoke(flash, cfg).getClass());
		assertSame(CommonFlashDialogWithFlashDriver.class, choose.invoke(flash, TargetConfig.findTargetConfig("flash")).getClass());
		// the project picked from the list, with no resource, is the default dialog's project
		CommonFlashDialog d = (CommonFlashDialog) choose.invoke(new FlashUtility(shell(), project, null), TargetConfig.findTargetConfig("flash"));
		List<String> seen = new ArrayList<>();
		TestSupport.withDialogs(d::open, shell -> {
			seen.add(d.getMessage());
			shell.close();
		});
		// The message names vendor and package, and the config name after on.
		assertEquals(List.of("Program or erase the flash of the target\nNXP LPC1768 on flash"), seen);
	}

	@Test
	public void vendorSelectionShowsAndEditsTargetConfig() throws Exception {
		TestSupport.mcu(TestSupport.project("flash-vendor"), "NXP", "Cortex-M3", "LPC1343");
		TargetConfig cfg = TargetConfig.findTargetConfig("flash-vendor");
		VendorSelectionDialog d = new VendorSelectionDialog(shell(), cfg);
		List<String> seen = new ArrayList<>();
		int code = TestSupport.withDialogs(d::open, shell -> {
			List<Control> combos = controls(shell, Combo.class);
			// The first combo holds the vendors, the second the packages of the chosen vendor.
			Combo vendors = (Combo) combos.get(0), packages = (Combo) combos.get(1);
			seen.addAll(List.of(vendors.getText(), packages.getText(), String.join(",", packages.getItems())));
			vendors.select(vendors.indexOf("ST"));
			// The package list follows the vendor only once the selection event is sent.
			select(vendors);
			seen.add(String.join(",", packages.getItems()));
			controls(shell, Button.class).stream().filter(b -> IDialogConstants.OK_LABEL.equals(((Button) b).getText())).forEach(FlashTest::select);
		});
		assertEquals(Window.OK, code);
		assertEquals(List.of("NXP", "LPC1343", "LPC1768,LPC1343,LPC1114/302", "STM32F407VG"), seen);
		// The dialog edits the config given to it, in place, instead of making a new one.
		assertSame(cfg, d.getTargetConfig());
		assertEquals("ST/STM32F407VG/Cortex-M4", cfg.getVendor() + "/" + cfg.getPackage() + "/" + cfg.getProcessor());
	}
}
