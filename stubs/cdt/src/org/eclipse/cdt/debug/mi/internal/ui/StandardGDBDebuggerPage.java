// CDT stand-in (org.eclipse.cdt.debug.mi.internal.ui): the GDB debugger page shown inside the
// launch configuration's Debugger tab (GDB command, command file, working directory, options).
package org.eclipse.cdt.debug.mi.internal.ui;

import static org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Unlike CDT's page, which is a concrete class whose createControl builds the tab folder with a
 * main tab and a shared-libraries tab, this stub is abstract, has no createControl and offers only
 * createMainTab, so a subclass has to build the control, set fTabFolder and call createMainTab
 * itself.
 */
public abstract class StandardGDBDebuggerPage extends AbstractLaunchConfigurationTab {
	protected TabFolder fTabFolder;
	protected Text fGDBCommandText;
	protected Text fGDBInitText;
	protected Button fVerboseModeButton;
	private Text fWorkDirText;
	private Button fStopButton;
	private Text fStopSymbolText;

	/** Main tab: a 3-column grid of 15 controls (5 rows), each with GridData. */
	protected void createMainTab(TabFolder tabFolder) {
		TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText("Main"); //$NON-NLS-1$
		Composite comp = new Composite(tabFolder, SWT.NONE);
		comp.setLayout(new GridLayout(3, false));
		comp.setFont(tabFolder.getFont());
		item.setControl(comp);
		fGDBCommandText = fileRow(comp, "GDB debugger:", false); //$NON-NLS-1$
		fGDBInitText = fileRow(comp, "GDB command file:", false); //$NON-NLS-1$
		// This stub edits the working directory and the stop-on-startup symbol on the GDB page; in
		// CDT those settings belong to the Arguments tab and the Debugger tab instead.
		fWorkDirText = fileRow(comp, "Working directory:", true); //$NON-NLS-1$
		fStopButton = check(comp, "Stop on startup at:"); //$NON-NLS-1$
		fStopSymbolText = text(comp);
		label(comp, ""); //$NON-NLS-1$
		createVerboseModeButton(comp);
		label(comp, ""); //$NON-NLS-1$
		label(comp, ""); //$NON-NLS-1$
	}

	protected void createVerboseModeButton(Composite parent) {
		fVerboseModeButton = check(parent, "Verbose console mode"); //$NON-NLS-1$
	}

	private static <T extends Control> T grid(T control, boolean fill) {
		control.setLayoutData(fill ? new GridData(GridData.FILL_HORIZONTAL) : new GridData());
		return control;
	}

	private static void label(Composite parent, String text) {
		grid(new Label(parent, SWT.NONE), false).setText(text);
	}

	private Text text(Composite parent) {
		Text text = grid(new Text(parent, SWT.SINGLE | SWT.BORDER), true);
		text.addModifyListener(e -> updateLaunchConfigurationDialog());
		return text;
	}

	private Button check(Composite parent, String label) {
		Button button = grid(new Button(parent, SWT.CHECK), false);
		button.setText(label);
		button.addSelectionListener(widgetSelectedAdapter(e -> updateLaunchConfigurationDialog()));
		return button;
	}

	/** A label, a text field and a "Browse..." button choosing a file or a directory. */
	private Text fileRow(Composite parent, String label, boolean directory) {
		label(parent, label);
		Text text = text(parent);
		Button button = grid(new Button(parent, SWT.PUSH), false);
		button.setText("Browse..."); //$NON-NLS-1$
		button.addSelectionListener(widgetSelectedAdapter(e -> {
			String chosen;
			if (directory) {
				DirectoryDialog dialog = new DirectoryDialog(parent.getShell());
				dialog.setFilterPath(text.getText().trim());
				chosen = dialog.open();
			} else {
				FileDialog dialog = new FileDialog(parent.getShell());
				dialog.setFileName(text.getText().trim());
				chosen = dialog.open();
			}
			if (chosen != null)
				text.setText(chosen);
		}));
		return text;
	}

	private static String get(ILaunchConfiguration config, String key, String def) {
		try {
			return config.getAttribute(key, def);
		} catch (CoreException e) {
			return def;
		}
	}

	private static boolean get(ILaunchConfiguration config, String key, boolean def) {
		try {
			return config.getAttribute(key, def);
		} catch (CoreException e) {
			return def;
		}
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, "gdb"); //$NON-NLS-1$
		config.setAttribute(IMILaunchConfigurationConstants.ATTR_GDB_INIT, ""); //$NON-NLS-1$
		config.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_VERBOSE_MODE, false);
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, true);
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN_SYMBOL, "main"); //$NON-NLS-1$
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		fGDBCommandText.setText(get(config, IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, "gdb")); //$NON-NLS-1$
		fGDBInitText.setText(get(config, IMILaunchConfigurationConstants.ATTR_GDB_INIT, "")); //$NON-NLS-1$
		fWorkDirText.setText(get(config, ICDTLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, "")); //$NON-NLS-1$
		fStopButton.setSelection(get(config, ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, true));
		fStopSymbolText.setText(get(config, ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN_SYMBOL, "main")); //$NON-NLS-1$
		if (fVerboseModeButton != null)
			fVerboseModeButton.setSelection(get(config, IMILaunchConfigurationConstants.ATTR_DEBUGGER_VERBOSE_MODE, false));
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, fGDBCommandText.getText().trim());
		config.setAttribute(IMILaunchConfigurationConstants.ATTR_GDB_INIT, fGDBInitText.getText().trim());
		String dir = fWorkDirText.getText().trim();
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, dir.isEmpty() ? null : dir);
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, fStopButton.getSelection());
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN_SYMBOL, fStopSymbolText.getText().trim());
		if (fVerboseModeButton != null)
			config.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_VERBOSE_MODE, fVerboseModeButton.getSelection());
	}

	@Override
	public String getName() {
		return "Debugger Options"; //$NON-NLS-1$
	}
}
