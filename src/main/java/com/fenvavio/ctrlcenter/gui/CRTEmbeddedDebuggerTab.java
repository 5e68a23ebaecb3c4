/*
 * Provides a debugger launch tab that always preselects one fixed debugger id in the combo. It
 * passes the combo's composite to a CompositeModifier after building it. When applied, it writes
 * back the debugger start mode that was stored before the superclass applied its values, unless
 * the tab is in attach mode.
 */
package com.fenvavio.ctrlcenter.gui;

import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.utils.gui.CompositeModifier;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.cdt.launch.ui.CDebuggerTab;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Composite;

public class CRTEmbeddedDebuggerTab extends CDebuggerTab {
	boolean newState = false;
	
	@Override
	protected void createDebuggerCombo(Composite comp, int span) {
		super.createDebuggerCombo(comp, span);
		CompositeModifier modifier = new CompositeModifier(comp);
		CompositeModifier.Detail [] details = {modifier.new Detail(1,1)};
		
		try {
			// Any failure is reported rather than rethrown, so the tab still gets built.
			modifier.modify(details);
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
	}

	public CRTEmbeddedDebuggerTab(boolean isGdbServer) {
		super(isGdbServer);
	}
	
	@Override
	protected void loadDebuggerCombo(ICDebugConfiguration[] configs, String selectedId) {
		// The incoming selectedId is ignored, so this id is selected whatever the configuration
		// holds.
		super.loadDebuggerCombo(configs, "com.fenvavio.ctrlcenter.CRTEmbeddedCDebugger"); //$NON-NLS-1$
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		super.setDefaults(configuration);
	}
	
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		String oldMode;
		try {
			// This is read before super.performApply so the stored value can be restored
			// afterward. "remote" is used when the attribute is missing or cannot be read.
			oldMode = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE, "remote"); //$NON-NLS-1$
		}
		catch (CoreException e) {oldMode = "remote";} //$NON-NLS-1$
			
		super.performApply(configuration);
		
		//Keep the previous start mode unless in attach mode.
		if (!fAttachMode)
			configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE,
				oldMode);
	}
}
