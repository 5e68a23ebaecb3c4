/*
 * Builds a GDB debugger launch tab that adds a configuration tab (debug-configuration combo,
 * editable option table, and a group with script, JTAG and emulator controls) beside the inherited
 * main tab. initializeFrom reads the launch configuration and resolves a project and its
 * TargetConfig. It fills the combo from DbgCfgManager, parses option XML into targetDB and shows
 * targetDB in the table; performApply writes the command, init file, base name, option XML and
 * emulator back. Cell edits come back through the IOptionTableModifierCallback methods, and
 * tableDataModified refreshes the dialog and JTAG discovery. The shared state is targetDB,
 * configXML, baseConfig, projectName and targetDiscovery. createControl must run before
 * initializeFrom, since initialization writes straight into the widgets.
 */
package com.fenvavio.ctrlcenter.gui;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.config.target.TargetElement;
import com.fenvavio.config.target.TargetElementDB;
import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.ctrlcenter.optiontable.IOptionTableModifierCallback;
import com.fenvavio.ctrlcenter.optiontable.OptionTableCellModifier;
import com.fenvavio.ctrlcenter.optiontable.OptionTableContentProvider;
import com.fenvavio.ctrlcenter.optiontable.OptionTableLabelProvider;
import com.fenvavio.debugcommon.debugconfig.DbgCfgManager;
import com.fenvavio.debugcommon.emulator.EmulatorsDB;
import com.fenvavio.debugcommon.emulator.IEmuProbeHandler;
import com.fenvavio.debugcommon.emulator.TargetDiscovery;
import com.fenvavio.debugcommon.utils.CRTDebugUtils;
import com.fenvavio.debugcommon.utils.LaunchScriptUtils;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.gui.CompositeModifier;

import java.net.URL;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.internal.ui.StandardGDBDebuggerPage;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class CRTGDBDebuggerPage extends StandardGDBDebuggerPage implements IOptionTableModifierCallback {
	private static final String NONE = "<none>";
	private static final String COM_CRT_DSFDEBUG_CRTMCU_LAUNCH_TYPE = "com.fenvavio.dsfdebug.crtmcu.launchType";

	/**
	 * Indexed by table column: createOptionsTable gives a TextCellEditor only where the entry is
	 * true, and isModifiable returns the entry unchanged.
	 */
	private static final boolean[] columnEditable = new boolean[] { false, true, false };

	/**
	 * Default for the project-name attribute, so a missing attribute takes the same blank path
	 * that falls back to the current selection.
	 */
	private static final String EMPTY_STRING = new String();
	
	/**
	 * Set by the constructor, so getDefault returns the most recently constructed page, or null
	 * before any exists.
	 */
	static CRTGDBDebuggerPage instance;
	
	/**
	 * Suffix that performApply appends to the stored base name; initializeTargetTab reads that
	 * name back into baseConfig, and initConfigCombo adds it as an extra combo entry.
	 */
	private static final String sBASE_TITLE = " (*)";
	
	private static final String[] tableTips = { Messages.getString("CRTGDBDebuggerPage.3"), Messages.getString("CRTGDBDebuggerPage.4") }; //$NON-NLS-1$ //$NON-NLS-2$
	
	private static final String[] tableTitles = { Messages.getString("CRTGDBDebuggerPage.0"), Messages.getString("CRTGDBDebuggerPage.1") }; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * ColumnWeightData weights per column; with the two titled columns, 20 and 10 give the first
	 * column two thirds of the width.
	 */
	private static final int[] tableWeights = { 20, 10, 30 };
	
	private String projectName = null;
	private String baseConfig = null;

	private CCombo configCombo;

	/**
	 * Last option XML, taken from the launch configuration or the edit dialog; updateConfigCombo
	 * parses it when the chosen name has no URL.
	 */
	private String configXML = null;
	private DbgCfgManager dbgCfgManager;
	private CellEditor defaultCellEditor;
	private CellEditor[] editors;
	/**
	 * Keeps modifyMainTab from altering the main tab more than once; it only becomes true after a
	 * successful modify.
	 */
	private boolean modifiedDialog;
	private TableViewer optionsViewer;
	private OptionTableLabelProvider[] optionTableLabelProvider;
	private Button showAllButton;
	private TargetConfig targetConfig;
	
	/**
	 * Holds the parsed options: it is the table input, the source of JTAG detection, and what
	 * performApply serializes.
	 */
	private TargetElementDB targetDB = new TargetElementDB();
	private Button jtagConfigButton;

	private CCombo emulatorCombo;

	/**
	 * Created by setJtagButton and null until then; handleJtagButton and tableDataModified call it
	 * without a null check.
	 */
	private TargetDiscovery targetDiscovery = null;

	private Group dbgGroup;

	/**
	 * True when the launch configuration type is the DSF type; initializeTargetTab then forces
	 * verbose mode on.
	 */
	private boolean isDsfLaunch = false;

	public static CRTGDBDebuggerPage getDefault() {
		return instance;
	}
	
	public CRTGDBDebuggerPage() {
		super();
		instance = this;
		dbgCfgManager = DbgCfgManager.getDefault();
	}
	
	/**
	 * Stacks the debugger group, the option table and the group of other controls in one column
	 * inside a new tab.
	 */
	private TabItem createConfigTab(TabFolder tabFolder) {
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(Messages.getString("CRTGDBDebuggerPage.6")); //$NON-NLS-1$
		final Composite comp = new Composite(tabFolder, SWT.NONE);
		tabItem.setControl(comp);
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 1;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		comp.setFont(tabFolder.getFont());

		Composite comp2 = new Composite(comp, SWT.NONE);
		layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 1;
		comp2.setLayout(layout);
		comp2.setLayoutData(new GridData(GridData.FILL_BOTH));
		comp2.setFont(comp.getFont());

		createDebuggerGroup(comp2);
		createOptionsGroup(comp2);
		
		createOthers(comp2);
		return tabItem;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(gd);
		
		fTabFolder = new TabFolder(container, SWT.NONE);
		fTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		createTabs(fTabFolder);
		fTabFolder.setSelection(0);
		setControl(parent);
	}

	private void createDebuggerGroup(Composite top) {
		dbgGroup = new Group(top, SWT.NONE);
		dbgGroup.setText(Messages.getString("CRTGDBDebuggerPage.7"));

		dbgGroup.setLayout(new GridLayout(2, false));

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		dbgGroup.setLayoutData(gd);
		dbgGroup.setFont(top.getFont());

		// Read-only, so only names added by initConfigCombo can be chosen; each selection reparses
		// the option table.
		configCombo = new CCombo(dbgGroup, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);

		SelectionAdapter comboSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateConfigCombo();
			}
		};

		configCombo.addSelectionListener(comboSelectionListener);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		configCombo.setLayoutData(gd);
		configCombo.setVisibleItemCount(10);

		// When unchecked, the combo lists only configurations matching the target's vendor,
		// package and processor; when checked, handleShowAll passes nulls for all three.
		showAllButton = new Button(dbgGroup, SWT.CHECK);
		showAllButton.setText(Messages.getString("CRTGDBDebuggerPage.8")); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalSpan = 1;
		showAllButton.setSelection(false);  // IDE default is set NOT to show all by default
		showAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleShowAll();
			}
		});
	}

	private void createOptionsGroup(Composite top) {
		Group optionsGroup = new Group(top, SWT.NONE);
		optionsGroup.setText(Messages.getString("CRTGDBDebuggerPage.9"));	//$NON-NLS-1$
		optionsGroup.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		optionsGroup.setLayoutData(gd);
		optionsGroup.setFont(top.getFont());

		optionsViewer = createOptionsTable(optionsGroup, this);
	}

	/**
	 * Takes the largest font height across the font's FontData and allows ten lines of height plus
	 * 5 each; a 9-point font gives (9+5)*10 = 140.
	 */
	private int calcHeight(Composite top) {
		FontData[] fData = top.getFont().getFontData();
		int height = 0;
		
		for (int i=0;i<fData.length;i++)
			height = Math.max(height, fData[i].getHeight());
		
		int nLines = 10;
		
		return (height + 5)* nLines;
	}
	/**
	 * Creates one column per tableTitles entry with a label provider and an optional editor. It
	 * wires the cell modifier to the callback, which reads the editors array and defaultCellEditor
	 * back through getCellEditor and setCellEditor.
	 */
	private TableViewer createOptionsTable(Composite parent, IOptionTableModifierCallback callback) {
		Composite c = new Composite(parent, SWT.NONE);
		TableViewer viewer = new TableViewer(c, SWT.BORDER | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL); 

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.widthHint = 450;
		gd.heightHint = calcHeight(parent);
		c.setLayoutData(gd);

		TableColumnLayout layout = new TableColumnLayout();
		c.setLayout(layout);

		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		int i;

		editors = new CellEditor[tableTitles.length];
		optionTableLabelProvider = new OptionTableLabelProvider[tableTitles.length];
		
		for (i = 0; i < tableTitles.length; i++) {
			TableViewerColumn col = new TableViewerColumn(viewer, SWT.NONE);
			TableColumn column = col.getColumn();
			column.setText(tableTitles[i]);
			column.setResizable(true);
			column.setToolTipText(tableTips[i]);
			
			TextCellEditor editor = null;
			
			// Read-only columns keep a null editor, which getCellEditor returns as is.
			if (columnEditable[i])
				editor = new TextCellEditor(table);

			editors[i] = editor;
			layout.setColumnData(column, new ColumnWeightData(tableWeights[i], true));
			optionTableLabelProvider[i] = new OptionTableLabelProvider(i);
			col.setLabelProvider(optionTableLabelProvider[i]);
		}
		
		// Editor that setCellEditor installs when it is handed null.
		defaultCellEditor = new TextCellEditor(table);

		// Column properties are the titles, so getColumnNumber can map a property name back to its
		// index.
		viewer.setColumnProperties(tableTitles);
		viewer.setContentProvider(new OptionTableContentProvider());
		ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.NO_RECREATE);
		viewer.setCellEditors(editors);
		viewer.setCellModifier(new OptionTableCellModifier(viewer, callback));

		return viewer;
	}

	/**
	 * Creates the group with the script edit button, the JTAG configuration
	 * button and the emulator selection.
	 */
	private void createOthers(final Composite comp) {
		Group group = new Group(comp, SWT.NONE);
		group.setText(Messages.getString("CRTGDBDebuggerPage.10"));

		group.setLayout(new GridLayout(2, false));

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gd);
		group.setFont(comp.getFont());

		final Button buttonEdit = new Button(group, SWT.PUSH);
		buttonEdit.setText(Messages.getString("CRTGDBDebuggerPage.11"));

		buttonEdit.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Only act when the event comes from this button.
				if (e.widget == buttonEdit) {
					handleEditButton(comp);
				}
			}
		});

		jtagConfigButton = new Button(group, SWT.PUSH);
		jtagConfigButton.setText("Edit JTAG configuration");

		Listener jtagListener = new Listener() {
			public void handleEvent(Event e) {
				if (e.widget == jtagConfigButton) {
					handleJtagButton(comp);
				}
			}
		};

		jtagConfigButton.addListener(SWT.Selection, jtagListener);
		// Stays disabled until setJtagButton finds that JTAG is enabled.
		jtagConfigButton.setEnabled(false);

		Label emulatorLabel = new Label(group, SWT.NONE);
		emulatorLabel.setText("Emulator selection");

		emulatorCombo = new CCombo(group, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);

		SelectionAdapter emulatorSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateEmulatorCombo();
			}

		};

		emulatorCombo.addSelectionListener(emulatorSelectionListener);
		
		createVerboseModeButton(group);
	}

	public void createTabs(TabFolder tabFolder) {
		boolean isMacOSX = Utils.isMacOSX();
		
		// Outside macOS the config tab comes before the main tab, and on macOS it comes after.
		if (!isMacOSX)
			createConfigTab(tabFolder);
		
		// fVerboseModeButton is saved and restored so that createMainTab leaves it unchanged.
		Button button = fVerboseModeButton;
		createMainTab(tabFolder);
		fVerboseModeButton = button;
		
		if (isMacOSX)
			createConfigTab(tabFolder);
		
		setDirty(true);
	}
	
	/* (non-Javadoc)
	 * @see com.fenvavio.ctrlcenter.optiontable.IOptionTableModifierCallback#getCellEditor(int)
	 */
	public CellEditor getCellEditor(int column) {
		// Returns null for a read-only column unless setCellEditor has filled that slot.
		return editors[column];
	}

	/* (non-Javadoc)
	 * @see com.fenvavio.ctrlcenter.optiontable.IOptionTableModifierCallback#getColumnNumber(java.lang.String)
	 */
	public int getColumnNumber(String str) {
		// Returns -1 when no title matches; str must not be null.
		int ret = -1;

		for (int i = 0; i < tableTitles.length; i++) {
			if (str.equals(tableTitles[i])) {
				ret = i;
				break;
			}
		}
		
		return ret;
	}

	/**
	 * Messages displayed when an OK/Apply/Close is attempted
	 * @return - null if the message is OK, otherwise an error message describing the fault.
	 */
	public String getEditorErrorMessage() {
		// Always null, so this page never blocks OK, Apply or Close.
		return null;
	}

	private String getProjectName() {
		// Resolves the project from the selection in the standard views; the result is null when
		// nothing resolves to a resource.
		IResource project = Utils.getProjectResource(Utils.getSelection(Utils.getStandardViewList(), null));
		String ret = null;
		
		if (project != null) {
			ret = project.getProject().getName();
		}
		
		return ret;
	}

	/**
	 * @param configuration
	 * @return the project name of the configuration, or of the current selection if the configuration has none
	 */
	private String getProjectName(ILaunchConfiguration configuration) {
		String retval = null;
		
		try {
			retval = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, EMPTY_STRING);
		}
		catch (CoreException e) {
			//ignore
		}
		
		// A blank or whitespace-only attribute falls back to the current selection, which can also
		// give null.
		if (retval == null || retval.trim().length()==0)
			retval = getProjectName();
	
		return retval;
	}

	private TargetConfig getTargetConfig() {
		return targetConfig;
	}

	private TargetConfig getTargetConfig(String projectName) {
		// Caches the result so that the no-argument getTargetConfig, used by handleShowAll and
		// handleEditButton, sees the same object.
		targetConfig = TargetConfig.findTargetConfig(projectName);
		return targetConfig;
	}

	private void handleEditButton(Composite c) {
		EditScriptsDialog esd = new EditScriptsDialog(c.getShell());
		
		// Serializes the current options so that the dialog edits what the table shows, not the
		// stale configXML.
		configXML = TargetElement.toXML(targetDB.getDB());
		esd.setData(configXML, getTargetConfig());
		
		if (esd.open() == Window.OK) {
			configXML = esd.getData();
			// Reparses only on OK; the dialog is refreshed whether the user confirms or cancels.
			targetDB.parseConfig(configXML, Activator.getDefault().getPluginID(), null);
			optionsViewer.setInput(targetDB);
			Activator.getDefault().trace(configXML);
		}
		
		updateLaunchConfigurationDialog();
	}

	private void handleJtagButton(Composite c) {
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(c.getShell());
		
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InterruptedException {
				// Runs forked and cancelable inside the progress dialog; any failure, including
				// cancellation, is reported rather than thrown.
				monitor.beginTask(TargetDiscovery.getProgressName(), IProgressMonitor.UNKNOWN);
				targetDiscovery.jtagConfigure(monitor);
				monitor.done();
			}
		};
		
		try {
			pmd.run(true, true, runnable);
		}
		catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
	}

	public void handleShowAll() {
		String vendor = null;
		String processor = null;
		String package_ = null;

		// Unchecked means filter by the cached target config, but only when one exists; otherwise
		// every filter stays null.
		if (!showAllButton.getSelection()) {
			TargetConfig tc = getTargetConfig();
			
			if (tc != null) {
				vendor = tc.getVendor();
				processor = tc.getProcessor();
				package_ = tc.getPackage();
			}
		}
		
		// baseConfig is passed again so that the saved entry survives the refilter and stays
		// selected.
		initConfigCombo(vendor, package_, processor, baseConfig);
	}

	private void initConfigCombo(String vendor, String package_,
			String processor, String selectName) {
		// Lists the manager's names and appends selectName last, selecting that entry. For
		// example, 3 names plus "X (*)" give 4 items with index 3 selected; without selectName,
		// index 0 is selected.
		configCombo.removeAll();
		String[] dbgCfgNames = dbgCfgManager.getDebugConfigNames(vendor, package_, processor);
		
		int index = 0;
		int i;
		
		for (i = 0; i < dbgCfgNames.length; i++) {
			configCombo.add(dbgCfgNames[i]);
		}

		if (selectName != null) {
			configCombo.add(selectName);
			index = dbgCfgNames.length;
		}

		configCombo.select(index);
		// Selecting programmatically fires no listener, so the option table is reparsed here
		// directly.
		updateConfigCombo();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		super.initializeFrom(configuration);
		
		try {
			// A failure while reading the type leaves the previous value of isDsfLaunch in place.
			isDsfLaunch = COM_CRT_DSFDEBUG_CRTMCU_LAUNCH_TYPE.equals(configuration.getType().getIdentifier());
		}
		catch (CoreException e) {
			//ignore
		}
		
		// The main tab is set up first, then the target tab. A working copy immediately gets the
		// normalized values back, such as the base name with its suffix and the re-serialized XML.
		initializeMainTab(configuration);
		initializeTargetTab(configuration);
		
		if (configuration instanceof ILaunchConfigurationWorkingCopy)
			performApply((ILaunchConfigurationWorkingCopy) configuration);
	}

	private void initializeMainTab(ILaunchConfiguration configuration) {
		modifyMainTab(fGDBCommandText.getParent());

		// Defaults from CRTDebugUtils apply when the attributes are absent.
		String cmd = CRTDebugUtils.getDebuggerName();
		String init = CRTDebugUtils.getDebuggerInit();

		try {
			cmd = configuration.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, cmd);
			init = configuration.getAttribute(IMILaunchConfigurationConstants.ATTR_GDB_INIT, init);
		}
		catch (CoreException e) {
			//ignore
		}
		
		fGDBCommandText.setText(cmd);
		fGDBInitText.setText(init);
	}

	private void initializeTargetTab(ILaunchConfiguration configuration) {
		try {
			// The keys match those written by performApply.
			configXML = configuration.getAttribute("com.fenvavio.ctrlcenter.targetconfig", (String) null);
			baseConfig = configuration.getAttribute("com.fenvavio.ctrlcenter.targetbase", (String) null);
		}
		catch (CoreException e) {
			//ignore
		}

		projectName = getProjectName(configuration);
		// projectSelected rebuilds the combo, and through updateConfigCombo it parses the options.
		// Stored XML is parsed after that call so that it wins over the combo's parse.
		projectSelected(projectName);
		
		if (configXML != null)
			targetDB.parseConfig(configXML, Activator.getDefault().getPluginID(), null);
		else {
			// With no stored XML, the configuration picked by projectSelected's combo selection is
			// loaded from its URL.
			String name = configCombo.getText();
			URL url = dbgCfgManager.getDebugConfigURL(name);
			targetDB.parseConfig(url, name);
		}
		
		optionsViewer.setInput(targetDB);

		// Runs after targetDB is filled, because the JTAG check reads its replace properties.
		setJtagButton(projectName);
		
		if (isDsfLaunch) {
			// DSF launches force verbose mode on and lock the checkbox.
			if (fVerboseModeButton != null) {
				fVerboseModeButton.setSelection(true);
				fVerboseModeButton.setEnabled(false);
			}
		}
		
		String emuName = null;
		
		try {
			emuName = configuration.getAttribute("LAUNCH_ID.OFSemuDetails", (String) null);
		}
		catch (CoreException e) {
			//ignore
		}
		
		IEmuProbeHandler[] handlers = EmulatorsDB.getHandlers();
		int index = -1;
		int i;
		
		emulatorCombo.removeAll();
		// Names are matched exactly, and a later handler with the same name overrides an earlier
		// match.
		for (i = 0; i < handlers.length; i++) {
			emulatorCombo.add(handlers[i].getName());
			if(handlers[i].getName().equals(emuName))
				index = i;
		}
		
		emulatorCombo.add(NONE);
		
		// An unmatched or absent stored name selects the trailing NONE entry; with 2 handlers,
		// that is index 2.
		if (index == -1)
			index = handlers.length;
		
		emulatorCombo.select(index);
	}

	private void setJtagButton(String project) {
		try {
			// JTAG applies when the internal.debug.interface variable equals "jtag", ignoring
			// case. Any exception leaves the previous targetDiscovery and button state as they
			// were.
			boolean jtagConnect = "jtag".equalsIgnoreCase(
					LaunchScriptUtils.getVariable(targetDB.getReplaceProperties(), "internal.debug.interface"));
			// A null project name gives TargetDiscovery a null project.
			IProject theProject = project == null ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(project);
			targetDiscovery = new TargetDiscovery(theProject, jtagConnect);
			jtagConfigButton.setEnabled(targetDiscovery.isJtagEnabled());
		}
		catch (Exception e) {
			//ignore
		}
	}

	/* (non-Javadoc)
	 * @see com.fenvavio.ctrlcenter.optiontable.IOptionTableModifierCallback#isModifiable(int)
	 */
	public boolean isModifiable(int index) {
		return columnEditable[index];
	}

	public boolean isValid(ILaunchConfiguration configuration) {
		// Valid whenever no error message is set.
		return (getErrorMessage() == null);
	}

	private void modifyMainTab(Composite c) {
		if (!modifiedDialog) {
			CompositeModifier comp = new CompositeModifier(c);

			CompositeModifier.Detail[] details = new CompositeModifier.Detail[] {
					comp.new Detail(1, 4),
					comp.new Detail(1, 5),
					comp.new Detail(1, 6),
					comp.new Detail(1, 7),

					comp.new Detail(1, 9),
					comp.new Detail(1, 10),
					comp.new Detail(1, 11),
					comp.new Detail(1, 12),
					comp.new Detail(1, 13)};
	
			// If modify throws, the flag stays false and the next initializeFrom tries again.
			try {
				comp.modify(details);
				c.layout(true);
				modifiedDialog = true;
			}
			catch (Exception e) {
				Activator.getDefault().reportException(e);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		super.performApply(configuration);
		
		// Trimmed, so surrounding whitespace typed in the fields is never stored.
		configuration.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, fGDBCommandText.getText().trim());

		configuration.setAttribute(".gdbinit", fGDBInitText.getText().trim());

		String baseName = configCombo.getText();
		
		// Appended only once: "Foo" becomes "Foo (*)", and "Foo (*)" stays unchanged.
		if (!baseName.endsWith(sBASE_TITLE))
			baseName = baseName.concat(sBASE_TITLE);
		
		configuration.setAttribute("com.fenvavio.ctrlcenter.targetbase", baseName);
		configuration.setAttribute("com.fenvavio.ctrlcenter.targetconfig", TargetElement.toXML(targetDB.getDB()));
		
		String name = emulatorCombo.getText();
		
		if (name != null) {
			// The NONE entry is stored as null, which removes the attribute from the working copy.
			if (NONE.equals(name))
				name = null;
		}
		
		configuration.setAttribute("LAUNCH_ID.OFSemuDetails", name);
	}

	/**
	 * Looks up the target configuration for the given project
	 * and suggests matching debug configurations.
	 * @param prjName - an opaque project/session name.
	 */
	public void projectSelected(String prjName) {
		TargetConfig tc = getTargetConfig(prjName);

		// A missing target config is replaced by an empty one, so the label providers and the
		// later reads never see null.
		if (tc == null)
			tc = new TargetConfig();
		
		for (int i = 0; i < optionTableLabelProvider.length; i++)
			optionTableLabelProvider[i].setTargetConfig(tc);
		
		String vendor = new String();
		String processor = new String();
		String package_ = new String();
		
		if (tc != null) {
			vendor = tc.getVendor();
			processor = tc.getProcessor();
			package_ = tc.getPackage();
		}
		
		setDescriptiveText(vendor, processor, package_);
		// baseConfig is appended as the selected entry, and the option table is reparsed through
		// updateConfigCombo.
		initConfigCombo(vendor, package_, processor, baseConfig);
	}

	/* (non-Javadoc)
	 * @see com.fenvavio.ctrlcenter.optiontable.IOptionTableModifierCallback#setCellEditor(int, org.eclipse.jface.viewers.CellEditor)
	 */
	public CellEditor setCellEditor(int index, CellEditor editor) {
		CellEditor ret = null;

		// An out-of-range index changes nothing and returns null; a null editor is replaced by
		// defaultCellEditor.
		if (index >=0 && index < editors.length) {
			ret = editor;
			
			if (ret == null)
				ret = defaultCellEditor;

			editors[index] = ret;
		}
		
		return ret;
	}

	private void setDescriptiveText(String vendor, String processor, String package_) {
		// Vendor "V", package "P" and processor "C" give the group title "Debugger options: V P
		// (C)".
		dbgGroup.setText(String.format("Debugger options: %s %s (%s)", 
				vendor, 
				package_, 
				processor));
	}

	/* (non-Javadoc)
	 * @see com.fenvavio.ctrlcenter.optiontable.IOptionTableModifierCallback#tableDataModified()
	 */
	public void tableDataModified() {
		updateLaunchConfigurationDialog();
		// Called after a cell edit; re-evaluates JTAG discovery from the edited options and
		// updates the button to match.
		targetDiscovery.update(targetDB);
		jtagConfigButton.setEnabled(targetDiscovery.isJtagEnabled());
	}

	private void updateConfigCombo() {
		String name = configCombo.getText();
		URL url = dbgCfgManager.getDebugConfigURL(name);
		
		// A name the manager has no URL for, such as the appended saved base entry, is parsed from
		// configXML under that name.
		if (url == null) {
			String id = Activator.getDefault().getPluginID();
			targetDB.parseConfig(configXML, id, name);
		}
		else
			targetDB.parseConfig(url, name);
		
		optionsViewer.setInput(targetDB);
		// The new options may switch the debug interface, so JTAG detection is refreshed.
		setJtagButton(projectName);
		updateLaunchConfigurationDialog();
	}

	private void updateEmulatorCombo() {
		// An emulator change only needs the dialog to re-read this tab; performApply stores the
		// selection.
		updateLaunchConfigurationDialog();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#updateLaunchConfigurationDialog()
	 */
	public void updateLaunchConfigurationDialog() {
		super.updateLaunchConfigurationDialog();
	}
}
