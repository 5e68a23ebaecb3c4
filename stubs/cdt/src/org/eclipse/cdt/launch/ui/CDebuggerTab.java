// CDT stand-in (org.eclipse.cdt.launch.ui): the Debugger tab; a combo of the debuggers contributed
// to org.eclipse.cdt.debug.core.CDebugger and, below it, the debugger's page contributed to
// org.eclipse.cdt.debug.ui.CDebuggerPage.
package org.eclipse.cdt.launch.ui;

import static org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Unlike CDT's Debugger tab, this stub reads the debugger and page extension points itself,
 * filters debuggers only by start mode (not by the program's platform or CPU), and has no
 * stop-on-startup or advanced-options controls.
 */
public class CDebuggerTab extends AbstractLaunchConfigurationTab {
	private static final String DEBUGGER_POINT = "org.eclipse.cdt.debug.core.CDebugger"; //$NON-NLS-1$
	private static final String PAGE_POINT = "org.eclipse.cdt.debug.ui.CDebuggerPage"; //$NON-NLS-1$

	protected boolean fAttachMode;
	private Combo fDebuggerCombo;
	private ICDebugConfiguration[] fDebuggers = new ICDebugConfiguration[0];
	private Composite fPageArea;
	private ILaunchConfigurationTab fPage;
	private String fPageDebuggerId;
	/** Configuration a page created on a later debugger change is initialised from. */
	private ILaunchConfiguration fConfig;

	/** A <debugger id name modes/> element; modes lists start modes ("run", "attach"), all when absent. */
	private record Debugger(IConfigurationElement element) implements ICDebugConfiguration {
		public String getID() {
			return element.getAttribute("id"); //$NON-NLS-1$
		}

		public String getName() {
			return Objects.requireNonNullElse(element.getAttribute("name"), getID()); //$NON-NLS-1$
		}

		public boolean supportsMode(String mode) {
			String modes = element.getAttribute("modes"); //$NON-NLS-1$
			return modes == null || Arrays.asList(modes.trim().split("\\s*,\\s*")).contains(mode); //$NON-NLS-1$
		}
	}

	public CDebuggerTab(boolean attachMode) {
		fAttachMode = attachMode;
	}

	private String startMode() {
		return fAttachMode ? ICDTLaunchConfigurationConstants.DEBUGGER_MODE_ATTACH : ICDTLaunchConfigurationConstants.DEBUGGER_MODE_RUN;
	}

	/** The contributed debuggers that support this tab's start mode. */
	private ICDebugConfiguration[] debuggers() {
		List<ICDebugConfiguration> list = new ArrayList<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(DEBUGGER_POINT)) {
			Debugger debugger = new Debugger(element);
			if ("debugger".equals(element.getName()) && debugger.getID() != null && debugger.supportsMode(startMode())) //$NON-NLS-1$
				list.add(debugger);
		}
		return list.toArray(new ICDebugConfiguration[0]);
	}

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		setControl(comp);
		Composite top = new Composite(comp, SWT.NONE);
		top.setLayout(new GridLayout(3, false));
		top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createDebuggerCombo(top, 2);
		fPageArea = new Composite(comp, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = layout.marginHeight = 0;
		fPageArea.setLayout(layout);
		fPageArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		loadDebuggerCombo(debuggers(), null);
	}

	/** Adds a label and the debugger combo (child 1 of comp, spanning span columns). */
	protected void createDebuggerCombo(Composite comp, int span) {
		Label label = new Label(comp, SWT.NONE);
		label.setText("Debugger:"); //$NON-NLS-1$
		label.setLayoutData(new GridData());
		fDebuggerCombo = new Combo(comp, SWT.READ_ONLY | SWT.DROP_DOWN);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = span;
		fDebuggerCombo.setLayoutData(data);
		fDebuggerCombo.addSelectionListener(widgetSelectedAdapter(e -> {
			showPage();
			updateLaunchConfigurationDialog();
		}));
	}

	/** Lists the debuggers' names and selects selectedId (or the first), showing its page. */
	protected void loadDebuggerCombo(ICDebugConfiguration[] configs, String selectedId) {
		fDebuggers = configs;
		fDebuggerCombo.removeAll();
		int selection = 0;
		for (int i = 0; i < configs.length; i++) {
			fDebuggerCombo.add(configs[i].getName());
			if (configs[i].getID().equals(selectedId))
				selection = i;
		}
		if (configs.length > 0)
			fDebuggerCombo.select(selection);
		showPage();
	}

	private ICDebugConfiguration selected() {
		int i = fDebuggerCombo == null ? -1 : fDebuggerCombo.getSelectionIndex();
		return i >= 0 && i < fDebuggers.length ? fDebuggers[i] : null;
	}

	/** Replaces the shown page by the page of the selected debugger (none when not contributed). */
	private void showPage() {
		ICDebugConfiguration debugger = selected();
		String id = debugger == null ? null : debugger.getID();
		if (Objects.equals(id, fPageDebuggerId))
			return;
		if (fPage != null)
			fPage.dispose();
		for (Control child : fPageArea.getChildren())
			child.dispose();
		fPage = null;
		fPageDebuggerId = id;
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(PAGE_POINT))
			if (id != null && fPage == null && id.equals(element.getAttribute("debuggerID"))) { //$NON-NLS-1$
				try {
					fPage = (ILaunchConfigurationTab) element.createExecutableExtension("class"); //$NON-NLS-1$
				} catch (CoreException | ClassCastException e) {
					Platform.getLog(getClass()).error("Cannot create the debugger page of " + id, e); //$NON-NLS-1$
				}
			}
		if (fPage != null) {
			fPage.setLaunchConfigurationDialog(getLaunchConfigurationDialog());
			fPage.createControl(fPageArea);
			if (fConfig != null)
				fPage.initializeFrom(fConfig);
		}
		fPageArea.getParent().layout(true, true);
	}

	@Override
	public void setLaunchConfigurationDialog(ILaunchConfigurationDialog dialog) {
		super.setLaunchConfigurationDialog(dialog);
		if (fPage != null)
			fPage.setLaunchConfigurationDialog(dialog);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		String id = null;
		try {
			id = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_ID, (String) null);
		} catch (CoreException e) {
			// keep the first debugger
		}
		fConfig = null;
		loadDebuggerCombo(debuggers(), id);
		fConfig = config;
		if (fPage != null)
			fPage.initializeFrom(config);
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		store(config, selected());
		if (fPage != null)
			fPage.performApply(config);
	}

	private void store(ILaunchConfigurationWorkingCopy config, ICDebugConfiguration debugger) {
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_ID, debugger == null ? null : debugger.getID());
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE, startMode());
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		ICDebugConfiguration debugger = selected();
		if (debugger == null) {
			ICDebugConfiguration[] all = debuggers();
			debugger = all.length > 0 ? all[0] : null;
		}
		store(config, debugger);
		if (fPage != null)
			fPage.setDefaults(config);
	}

	@Override
	public boolean isValid(ILaunchConfiguration config) {
		setErrorMessage(null);
		setMessage(null);
		if (selected() == null) {
			setErrorMessage("No debugger available"); //$NON-NLS-1$
			return false;
		}
		return fPage == null || fPage.isValid(config);
	}

	@Override
	public String getErrorMessage() {
		String message = super.getErrorMessage();
		return message == null && fPage != null ? fPage.getErrorMessage() : message;
	}

	@Override
	public String getMessage() {
		String message = super.getMessage();
		return message == null && fPage != null ? fPage.getMessage() : message;
	}

	@Override
	public void dispose() {
		if (fPage != null)
			fPage.dispose();
		super.dispose();
	}

	@Override
	public String getName() {
		return "Debugger"; //$NON-NLS-1$
	}
}
