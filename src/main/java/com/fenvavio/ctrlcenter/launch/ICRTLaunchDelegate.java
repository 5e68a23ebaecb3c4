package com.fenvavio.ctrlcenter.launch;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Launch delegates implementing this interface set up a configuration working copy for a
 * project.
 */
public interface ICRTLaunchDelegate {

	void initialiseWorkingCopy(ILaunchConfigurationWorkingCopy workingCopy, String projectName);
	
}
