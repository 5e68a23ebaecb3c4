/*
 * Tests drive the MCU launch configuration's tab group in a real shell and check what it writes
 * back. config makes a working copy for a workspace project, and open builds and initialises every
 * tab against a proxy dialog while any box that appears is recorded. Tests then read the debugger
 * page's private widgets through field, simulate choices by firing SWT events, and check the
 * attributes that performApply stores. The fields shell, group, page and shown are shared by open,
 * close and the tests, and close runs before every reopen and after each test. The file chooser
 * case is answered through native GTK calls on timers.
 */
package com.fenvavio.ctrlcenter.tests;

import static com.fenvavio.ctrlcenter.tests.TestSupport.controls;
import static com.fenvavio.ctrlcenter.tests.TestSupport.mcu;
import static com.fenvavio.ctrlcenter.tests.TestSupport.withDialogs;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvavio.config.target.TargetElement;
import com.fenvavio.config.target.TargetElementDB;
import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.ctrlcenter.gui.CRTGDBDebuggerPage;
import com.fenvavio.ctrlcenter.gui.EditScriptsDialog;
import com.fenvavio.ctrlcenter.launch.CRTMCUDebugger;
import com.fenvavio.ctrlcenter.optiontable.CRTComboBoxCellEditor;
import com.fenvavio.ctrlcenter.optiontable.CRTScriptCellEditor;
import com.fenvavio.ctrlcenter.optiontable.CRTServerScriptCellEditor;
import com.fenvavio.ctrlcenter.optiontable.CRTStartupScriptCellEditor;
import com.fenvavio.ctrlcenter.optiontable.OptionTableLabelProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationPresentationManager;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The MCU launch configuration edited through its tab group, as the Debug Configurations dialog does. */
public class LaunchConfigurationTabsTest {
	/**
	 * Item texts of the three target configurations as the config combo lists them; GENERIC is the
	 * only one that fits a project without MCU settings, until showAll is ticked.
	 */
	private static final String GENERIC = "Cortex-M with debug server", LPC = "LPC17xx over SWD/JTAG", STM = "STM32F4 over SWD";
	/**
	 * Attribute keys under which applying stores the chosen target's name (BASE) and that target's
	 * configuration XML (XML).
	 */
	private static final String BASE = "com.fenvavio.ctrlcenter.targetbase", XML = "com.fenvavio.ctrlcenter.targetconfig";
	private static final String EMU = "LAUNCH_ID.OFSemuDetails", PROJECT = "org.eclipse.cdt.launch.PROJECT_ATTR";
	/**
	 * Display.getCurrent returns null off the UI thread, so these tests must run on the display
	 * thread.
	 */
	private final Display display = Display.getCurrent();
	/**
	 * Texts of boxes closed by record, each as "title: label texts"; never cleared, so the empty
	 * check in open also covers boxes recorded earlier in the same test.
	 */
	private final List<String> shown = new ArrayList<>();
	private Shell shell;
	private ILaunchConfigurationTabGroup group;
	/**
	 * Debugger page whose private widgets field reads; set by open after the tabs are initialised.
	 */
	private CRTGDBDebuggerPage page;

	/**
	 * Called by open before building new tabs as well as after each test; the null checks cover
	 * tests that never opened the group or a shell.
	 */
	@AfterEach
	public void close() {
		if (group != null)
			group.dispose();
		if (shell != null)
			shell.dispose();
	}

	/**
	 * Creates the project through TestSupport, gives it MCU settings only when mcu is true, and
	 * returns an unsaved working copy named after the project; PROJECT is not set here, so tests
	 * set it or rely on the workbench selection.
	 */
	private static ILaunchConfigurationWorkingCopy config(String project, boolean mcu) throws Exception {
		IProject p = TestSupport.project(project);
		if (mcu)
			mcu(p, "NXP", "Cortex-M3", "LPC1768");
		return DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType("com.fenvavio.ctrlcenter.launchType")
				.newInstance(null, project);
	}

	/** Creates the tabs of the type's tab group in a shell and initialises them; no box may show. */
	private ILaunchConfigurationTab[] open(ILaunchConfigurationWorkingCopy wc, boolean defaults) throws Exception {
		close();
		// The proxy answers getMode with "debug", equals by identity and hashCode with 0, and null
		// for every other call, which a tab can receive only from methods returning an object or
		// void.
		ILaunchConfigurationDialog dialog = (ILaunchConfigurationDialog) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ILaunchConfigurationDialog.class }, (p, m, a) -> switch (m.getName()) {
				case "getMode" -> "debug";
				case "equals" -> p == a[0];
				case "hashCode" -> 0;
				default -> null;
				});
		// The platform's registered tab group for this configuration type in debug mode, which
		// yields the four tabs the first test checks.
		group = LaunchConfigurationPresentationManager.getDefault().getTabGroup(wc.getType(), "debug");
		group.createTabs(dialog, "debug");
		// Tests that set attributes themselves pass false, so setDefaults does not overwrite them
		// before initializeFrom reads the working copy.
		if (defaults)
			group.setDefaults(wc);
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		TabFolder folder = new TabFolder(shell, SWT.NONE);
		// Boxes opened while the tabs are built and initialised go to record instead of blocking
		// the test.
		withDialogs(() -> {
			for (ILaunchConfigurationTab tab : group.getTabs()) {
				tab.setLaunchConfigurationDialog(dialog);
				// createControl must run before initializeFrom, which fills the controls; each
				// control then becomes the page of a new TabItem.
				tab.createControl(folder);
				new TabItem(folder, SWT.NONE).setControl(tab.getControl());
			}
			group.initializeFrom(wc);
			shell.open();
			return null;
		}, this::record);
		assertEquals(List.of(), shown, "boxes shown on opening");
		// Read after initialisation, so field later inspects the page these tabs show.
		page = CRTGDBDebuggerPage.getDefault();
		return group.getTabs();
	}

	/** Notes a box's title and text and closes it. */
	private void record(Shell box) {
		// Title and every label text joined without a separator; a box titled "Invalid value" with
		// one label "The value must be an integer" becomes "Invalid value: The value must be an
		// integer".
		shown.add(box.getText() + ": " + String.join("", all(box, Label.class).stream().map(Label::getText).toList()));
		box.close();
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) throws Exception {
		Field f = CRTGDBDebuggerPage.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(page);
	}

	/**
	 * Keeps those controls from TestSupport.controls of the composite that are of the type, in the
	 * order returned; c must be a Composite.
	 */
	private static <T> List<T> all(Control c, Class<T> type) {
		return controls((Composite) c).stream().filter(type::isInstance).map(type::cast).toList();
	}

	private static Button button(Control c, String text) {
		// First button with exactly this text; throws NoSuchElementException when none matches.
		return all(c, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	private static void click(Button button) {
		// Fires only the Selection listeners; a check button's state is not toggled, so tests set
		// it first.
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static void select(CCombo combo, String item) {
		// Programmatic select sends no event, so Selection is fired afterwards for the page to
		// react as to a user choice.
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	private static IProject project(String name) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/**
	 * Row of the options table whose first column equals the name; throws NoSuchElementException
	 * when absent.
	 */
	private TableItem row(String name) throws Exception {
		TableViewer viewer = field("optionsViewer");
		return Arrays.stream(viewer.getTable().getItems()).filter(i -> name.equals(i.getText(0))).findFirst().orElseThrow();
	}

	@Test
	public void tabGroupOpensOnTheSelectedProjectAndAppliesTheTarget() throws Exception {
		ILaunchConfigurationWorkingCopy wc = config("board", true);
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The project is selected in the Project Explorer before opening, because setDefaults
		// takes the project from the workbench selection.
		IViewPart view = workbenchPage.showView(IPageLayout.ID_PROJECT_EXPLORER);
		((ISetSelectionTarget) view).selectReveal(new StructuredSelection(project("board")));
		ILaunchConfigurationTab[] tabs = open(wc, true);
		workbenchPage.hideView(view);
		assertEquals(List.of("CRTMainTab", "CRTEmbeddedDebuggerTab", "SourceLookupTab", "CommonTab"),
				Arrays.stream(tabs).map(t -> t.getClass().getSimpleName()).toList());
		// The second tab's first Combo holds the debugger chosen for the configuration.
		assertEquals("MCU Embedded Debugger", all(tabs[1].getControl(), Combo.class).get(0).getText());
		assertEquals("Debugger options: NXP LPC1768 (Cortex-M3)", ((Group) field("dbgGroup")).getText());
		// the debug configurations that fit the project's vendor, package and processor
		CCombo configs = field("configCombo");
		assertArrayEquals(new String[] { LPC, GENERIC }, configs.getItems());
		// Selecting LPC fills the options table with that target's rows, listed next as column 0
		// "=" column 1.
		select(configs, LPC);
		// defaults, the package from the project's MCU settings, icons by kind
		TableViewer viewer = field("optionsViewer");
		assertEquals(List.of("Vendor=NXP", "Package=LPC1768", "Wire speed=250", "Debug interface=swd", "Semihosting=auto",
				"Startup script=", "Pre-launch command=", "Reserved area="),
				Arrays.stream(viewer.getTable().getItems()).map(i -> i.getText(0) + "=" + i.getText(1)).toList());
		assertSame(Activator.getDefault().getImage("choice"), row("Debug interface").getImage(0));
		assertSame(Activator.getDefault().getImage("edit"), row("Package").getImage(0));
		assertArrayEquals(new String[] { "Stand-in probe", "<none>" }, ((CCombo) field("emulatorCombo")).getItems());
		// Apply stores the target name with the " (*)" ending and no EMU attribute, since no
		// emulator was chosen.
		group.performApply(wc);
		assertEquals("board", wc.getAttribute(PROJECT, ""));
		assertEquals("com.fenvavio.ctrlcenter.CRTEmbeddedCDebugger", wc.getAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", ""));
		assertEquals("arm-none-eabi-gdb", wc.getAttribute("org.eclipse.cdt.debug.mi.core.DEBUG_NAME", ""));
		assertEquals(LPC + " (*)", wc.getAttribute(BASE, ""));
		assertTrue(wc.getAttribute(XML, "").contains("value=\"LPC1768\""));
		assertFalse(wc.hasAttribute(EMU));
	}

	@Test
	public void reopeningRestoresTheTargetWithTheSuffixOnceAndEmulatorNoneRemovesIt() throws Exception {
		ILaunchConfigurationWorkingCopy wc = config("board", true);
		// Initialised without the tab, BASE holds the plain LPC name, which the next apply turns
		// into LPC + " (*)".
		CRTMCUDebugger.initialiseWorkingCopy(wc, "board");
		assertEquals(LPC, wc.getAttribute(BASE, ""));
		open(wc, false);
		((TargetElement) row("Semihosting").getData()).setProperty(TargetElement.sP_VALUE, "on");
		select(field("emulatorCombo"), "Stand-in probe");
		group.performApply(wc);
		ILaunchConfiguration saved = wc.doSave();
		assertEquals(LPC + " (*)", saved.getAttribute(BASE, ""));
		assertEquals("Stand-in probe", saved.getAttribute(EMU, ""));
		// the tab keeps the start mode the configuration had ("remote" when it had none)
		assertEquals("remote", saved.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", ""));
		// A working copy of the saved configuration, so the reopened tabs read stored attributes
		// only.
		wc = saved.getWorkingCopy();
		open(wc, false);
		assertEquals(LPC + " (*)", ((CCombo) field("configCombo")).getText());
		assertEquals("on", row("Semihosting").getText(1));
		// shown a second time: each entry once, the stored emulator selected
		group.initializeFrom(wc);
		assertArrayEquals(new String[] { "Stand-in probe", "<none>" }, ((CCombo) field("emulatorCombo")).getItems());
		assertEquals("Stand-in probe", ((CCombo) field("emulatorCombo")).getText());
		select(field("emulatorCombo"), "<none>");
		group.performApply(wc);
		assertEquals(LPC + " (*)", wc.getAttribute(BASE, ""));
		assertFalse(wc.hasAttribute(EMU));
		// Deletes the saved configuration so later tests start without it.
		saved.delete();
	}

	@Test
	public void cellEditorsFollowTheRowAndBadIntegersAreRejected() throws Exception {
		ILaunchConfigurationWorkingCopy wc = config("board", true);
		wc.setAttribute(PROJECT, "board");
		open(wc, false);
		select(field("configCombo"), LPC);
		TableViewer viewer = field("optionsViewer");
		// The array is read once; the later checks on editors[1] show that editElement puts the
		// editor for each row's kind into this same slot.
		CellEditor[] editors = viewer.getCellEditors();
		// The Vendor row is listed but hidden from editing, so canModify refuses it.
		assertFalse(viewer.getCellModifier().canModify(row("Vendor").getData(), "Value"), "hidden row");
		viewer.editElement(row("Package").getData(), 1);
		assertArrayEquals(new String[] { "LPC1768", "LPC1343", "LPC1114/302" }, ((CRTComboBoxCellEditor) editors[1]).getItems());
		// A combo editor's value is an index: 0 is LPC1768, the first item.
		assertEquals(0, editors[1].getValue());
		viewer.cancelEditing();
		viewer.editElement(row("Startup script").getData(), 1);
		assertInstanceOf(CRTStartupScriptCellEditor.class, editors[1]);
		viewer.cancelEditing();
		// a choice is edited by its index: {SWD, JTAG} shows "swd" as 0, and 1 stores "jtag"
		TableItem iface = row("Debug interface");
		viewer.editElement(iface.getData(), 1);
		CCombo choices = (CCombo) editors[1].getControl();
		assertArrayEquals(new String[] { "SWD", "JTAG" }, choices.getItems());
		assertEquals(0, choices.getSelectionIndex());
		// Picks index 1 (JTAG); the Selection event makes the editor store it, shown as "jtag".
		choices.select(1);
		choices.notifyListeners(SWT.Selection, new Event());
		assertEquals("jtag", iface.getText(1));
		// JTAG enables its configuration, which the stub program writes into the project
		Button jtag = field("jtagConfigButton");
		assertTrue(jtag.isEnabled());
		// Any box opened by the click goes to a consumer that does nothing.
		withDialogs(() -> {
			click(jtag);
			return null;
		}, s -> { });
		assertTrue(project("board").getLocation().append(".settings/jtag.cfg").toFile().isFile());
		// the integer validator rejects a bad speed, which stays; the modifier shows the validator's message
		TableItem speed = row("Wire speed");
		viewer.editElement(speed.getData(), 1);
		Text text = (Text) editors[1].getControl();
		// Typing only runs the integer validator; the value is not stored yet.
		text.setText("fast");
		assertEquals("The value must be an integer", editors[1].getErrorMessage());
		withDialogs(() -> {
			// modify is called with a null value, and the validator's message reaches a box titled
			// "Invalid value", which record closes.
			viewer.getCellModifier().modify(speed, "Value", null);
			return null;
		}, this::record);
		assertEquals(List.of("Invalid value: The value must be an integer"), shown);
		// DefaultSelection commits the editor as Enter would; the invalid text is rejected and 250
		// remains.
		text.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("250", speed.getText(1));
		viewer.editElement(speed.getData(), 1);
		// A valid integer committed the same way replaces the speed.
		text.setText("1000");
		text.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("1000", speed.getText(1));
	}

	@Test
	public void withoutAProjectTheInterfaceStillEnablesJtag() throws Exception {
		ILaunchConfigurationWorkingCopy wc = config("board", true);
		CRTMCUDebugger.initialiseWorkingCopy(wc, "board");
		// The cast picks the String overload; a null value removes the project attribute, so the
		// tabs open with no project.
		wc.setAttribute(PROJECT, (String) null);
		open(wc, false);
		TableViewer viewer = field("optionsViewer");
		viewer.editElement(row("Debug interface").getData(), 1);
		CCombo choices = (CCombo) viewer.getCellEditors()[1].getControl();
		choices.select(1);
		choices.notifyListeners(SWT.Selection, new Event());
		assertEquals("jtag", row("Debug interface").getText(1));
		// Choosing JTAG enables its configuration button even with no project attribute set.
		assertTrue(((Button) field("jtagConfigButton")).isEnabled());
	}

	@Test
	public void optionWithoutValueShowsItsParentVariableAndTooltipNeedsNoDescription() {
		TargetElementDB db = new TargetElementDB();
		// The second var names the first as parent and reads its value property, and has its own
		// default of 250 and no description.
		db.parseConfig("<debugConfiguration name=\"t\"><var var=\"speed\" name=\"Wire speed\" value=\"1000\"/><var var=\"trace.speed\" "
				+ "name=\"Trace speed\" parent=\"speed\" property=\"value\" default=\"250\" required=\"true\"/></debugConfiguration>", "test", null);
		TargetElement option = (TargetElement) TargetElement.findType(db.getDB(), TargetElement.iT_VAR)[1];
		// Index 1 is the trace speed option; column 1 shows its parent's value 1000 rather than
		// its own default 250.
		assertEquals("1000", new OptionTableLabelProvider(1).getText(option));
		// With no description the tooltip is just " (required)", leading space included.
		assertEquals(" (required)", new OptionTableLabelProvider(1).getToolTipText(option));
	}

	@Test
	public void withoutMcuSettingsOnlyGenericTargetsFitUntilTheMcuProjectIsChosen() throws Exception {
		// Creates the board project with MCU settings, which the Main tab's project chooser later
		// picks.
		config("board", true);
		ILaunchConfigurationWorkingCopy wc = config("bare", false);
		wc.setAttribute(PROJECT, "bare");
		open(wc, false);
		CCombo configs = field("configCombo");
		assertArrayEquals(new String[] { GENERIC }, configs.getItems());
		// the required package has no value: its row is red
		assertEquals("", row("Package").getText(1));
		// Package is required but empty for a project without MCU settings, so its value cell is
		// red; other rows keep another colour.
		assertEquals(display.getSystemColor(SWT.COLOR_RED), row("Package").getForeground(1));
		assertNotEquals(display.getSystemColor(SWT.COLOR_RED), row("Debug interface").getForeground(1));
		Button showAll = field("showAllButton");
		// The check state is set before click, because click fires only the listener.
		showAll.setSelection(true);
		click(showAll);
		assertArrayEquals(new String[] { GENERIC, LPC, STM }, configs.getItems());
		showAll.setSelection(false);
		click(showAll);
		// choosing the MCU project on the Main tab tells the debugger page
		withDialogs(() -> {
			// The Main tab's first button opens the project chooser box handled below.
			click(all(group.getTabs()[0].getControl(), Button.class).get(0));
			return null;
		}, box -> {
			Table projects = all(box, Table.class).get(0);
			// readAndDispatch returns false once no event is pending, so the loop runs until the
			// list has been filled.
			while (display.readAndDispatch()) {
				// the list fills in the background
			}
			projects.setSelection(Arrays.stream(projects.getItems()).filter(i -> i.getText().equals("board")).findFirst().orElseThrow());
			projects.notifyListeners(SWT.Selection, new Event());
			click(button(box, "OK"));
		});
		// After board is picked, the configurations that fit its MCU settings come first, as on
		// the first test.
		assertArrayEquals(new String[] { LPC, GENERIC }, configs.getItems());
		assertEquals("Debugger options: NXP LPC1768 (Cortex-M3)", ((Group) field("dbgGroup")).getText());
	}

	@Test
	public void editScriptsDialogEditsTheScriptsThatApplyStores() throws Exception {
		ILaunchConfigurationWorkingCopy wc = config("board", true);
		wc.setAttribute(PROJECT, "board");
		open(wc, false);
		// GENERIC is chosen so the Edit scripts dialog opens on that target's scripts.
		select(field("configCombo"), GENERIC);
		withDialogs(() -> {
			click(button(shell, "Edit scripts..."));
			return null;
		}, box -> {
			// Editable texts in the dialog's order; index 0 is the init script and index 3,
			// showing 10, is the server timeout that apply stores.
			List<Text> texts = all(box, Text.class).stream().filter(Text::getEditable).toList();
			shown.add(texts.stream().map(Text::getText).toList() + " wait " + button(box, "Wait for startup").getSelection());
			texts.get(0).setText("monitor reset\nload");
			texts.get(3).setText("20");
			click(button(box, "OK"));
		});
		assertEquals(List.of("[target extended-remote localhost:3333\nload, cont, Debug server, 10, echo Debug server listening on port 3333] wait true"),
				shown);
		// After OK the options table shows three rows for GENERIC.
		assertEquals(3, ((TableViewer) field("optionsViewer")).getTable().getItemCount());
		group.performApply(wc);
		TargetElementDB db = new TargetElementDB();
		db.parseConfig(wc.getAttribute(XML, ""), "test", null);
		// A two-line text is stored as a script of two lines.
		assertArrayEquals(new String[] { "monitor reset", "load" }, db.getScript("init"));
		assertEquals("20", db.getPropertyFromScript("server", "timeout"));
		// of two scripts of a type, the first is shown and kept
		EditScriptsDialog two = new EditScriptsDialog(shell);
		// Two scripts of type init; the dialog shows the first and OK must keep only it.
		two.setData("<debugConfiguration name=\"t\"><script type=\"init\">first</script><script type=\"init\">second</script></debugConfiguration>", null);
		withDialogs(two::open, box -> click(button(box, "OK")));
		db.parseConfig(two.getData(), "test", null);
		assertArrayEquals(new String[] { "first" }, db.getScript("init"));
	}

	@Test
	public void scriptCellEditorsReturnTheChosenScript() throws Exception {
		shell = new Shell(display);
		// The project and current script name "old.scp" are passed in; the box opened by the
		// editor's button starts from that name.
		CRTScriptCellEditor script = new CRTScriptCellEditor(shell, "Script", TestSupport.project("board"), "old.scp");
		withDialogs(() -> {
			click(all(script.getControl(), Button.class).get(0));
			return null;
		}, box -> {
			Text name = all(box, Text.class).stream().filter(Text::getEditable).findFirst().orElseThrow();
			shown.add(name.getText());
			name.setText("boot.scp");
			click(button(box, "OK"));
		});
		assertEquals(List.of("old.scp"), shown);
		// OK returns the typed name unchanged as the editor's value.
		assertEquals("boot.scp", script.getValue());
		// without a project, a script of any project of the workspace is picked in the tree
		IFile picked = TestSupport.file(project("board"), "scripts/a.scp", "");
		// A null project makes the editor's box offer "Browse project...", which picks a file from
		// any workspace project.
		CRTScriptCellEditor any = new CRTScriptCellEditor(shell, "Script", null, "");
		// getTreeViewer is not public in ElementTreeSelectionDialog, so it is invoked by
		// reflection on the dialog found as the shell's data.
		Method viewer = ElementTreeSelectionDialog.class.getDeclaredMethod("getTreeViewer");
		viewer.setAccessible(true);
		withDialogs(() -> {
			click(all(any.getControl(), Button.class).get(0));
			return null;
		}, box -> {
			// Exceptions are wrapped because the box handler cannot throw checked ones.
			try {
				withDialogs(() -> {
					click(button(box, "Browse project..."));
					return null;
				}, tree -> {
					try {
						((TreeViewer) viewer.invoke(tree.getData())).setSelection(new StructuredSelection(picked), true);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
					click(button(tree, "OK"));
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			click(button(box, "OK"));
		});
		// A file from the tree is returned as a workspace_loc variable with the project-relative
		// path.
		assertEquals("${workspace_loc:/board/scripts/a.scp}", any.getValue());
		// a server script is taken from the install's server scripts folder, by name
		File home = Files.createTempDirectory("home").toFile(), scp = new File(home, "bin/ServerScripts/link.scp");
		scp.getParentFile().mkdirs();
		scp.createNewFile();
		// setProperty returns the previous value, which finally puts back.
		String before = System.setProperty("fenvavio.home", home.getPath());
		try {
			CRTServerScriptCellEditor server = new CRTServerScriptCellEditor(shell, "old.scp");
			// Timers are set before the click because FileDialog blocks in the native chooser;
			// they fire while it waits.
			answerFileChooser(scp.getPath());
			click(all(server.getControl(), Button.class).get(0));
			// The server script editor returns only the file name, not its path.
			assertEquals("link.scp", server.getValue());
		} finally {
			System.setProperty("fenvavio.home", before);
		}
	}

	/** Chooses the file in the GTK file chooser that SWT's FileDialog shows (no SWT shell), as Enter does. */
	private void answerFileChooser(String file) {
		// After one second, sets the chooser's file as a NUL-terminated file URI, as the C call
		// expects.
		display.timerExec(1000, () -> GTK3.gtk_file_chooser_set_uri(chooser(), ("file://" + file + "\0").getBytes()));
		// After two seconds, activating the default button accepts the file as Enter does.
		display.timerExec(2000, () -> GTK3.gtk_window_activate_default(chooser()));
		// a chooser still open then is cancelled, so the test fails instead of waiting
		display.timerExec(6000, () -> {
			if (chooser() != 0)
				OS.g_signal_emit_by_name(chooser(), "response\0".getBytes(), GTK.GTK_RESPONSE_CANCEL);
		});
	}

	/**
	 * Walks GTK's toplevel windows and returns the last visible one whose type name is
	 * GtkFileChooserDialog, or 0 when none is open.
	 */
	private static long chooser() {
		long found = 0, list = GTK.gtk_window_list_toplevels();
		for (long l = list; l != 0; l = OS.g_list_next(l)) {
			long name = OS.G_OBJECT_TYPE_NAME(OS.g_list_data(l));
			// The type name is a C string: strlen gives its length and memmove copies the bytes
			// into Java.
			byte[] b = new byte[C.strlen(name)];
			C.memmove(b, name, b.length);
			if (new String(b).equals("GtkFileChooserDialog") && GTK.gtk_widget_get_visible(OS.g_list_data(l)))
				found = OS.g_list_data(l);
		}
		// Frees the list returned by gtk_window_list_toplevels; the windows themselves stay open.
		OS.g_list_free(list);
		return found;
	}
}
