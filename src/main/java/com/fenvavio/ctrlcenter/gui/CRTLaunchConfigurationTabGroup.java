/*
 * Supplies the tabs of this launch configuration type in a fixed order: CRT main tab, embedded
 * debugger tab, source lookup tab and common tab. The mode argument is not consulted, so every
 * launch mode gets the same four tabs.
 */
package com.fenvavio.ctrlcenter.gui;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

/**
 * Implementation of the launch configuration tab group for this launch configuration type.
 */
public class CRTLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup 
{
	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog, java.lang.String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) 
	{
		CRTEmbeddedDebuggerTab debuggerTab = new CRTEmbeddedDebuggerTab(false);
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] 
        	                                                         {
			            new CRTMainTab(),
			            debuggerTab,
				new SourceLookupTab(),
				new CommonTab()
			                             };
		setTabs(tabs);
	}
}
