/*
 * Extends the flash dialog with a flash-driver filename field and passes the base command through
 * the stub utilities together with that driver. The extra gadget group is added by overriding
 * getCommon, which the base constructor calls, so it exists before settings are restored.
 * buildCommand first finds a build folder, preferring the default configuration's folder and
 * falling back to the project location, then lets configureFlashAndMemory rewrite the command. On
 * any exception, it reports the error and returns the unmodified base command.
 */
package com.fenvavio.ctrlcenter.utilities.flash;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.debugcommon.emulator.StubUtilities;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetFilenameOnlyBrowse;
import com.fenvavio.utils.dialogs.GadgetGroup;
import com.fenvavio.utils.general.Utils;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class CommonFlashDialogWithFlashDriver extends CommonFlashDialog {
	private final static String ID_FLASH_DRIVER = "flashdriver"; //$NON-NLS-1$

	/**
	 * @param parentShell
	 * @param config
	 * @param resource
	 * @param msg
	 */
	public CommonFlashDialogWithFlashDriver(Shell parentShell, TargetConfig config, IResource resource, String msg) {
		super(parentShell, config, resource, msg);
	}

	/**
	 * @param parentShell
	 * @param mcu
	 * @param resource
	 */
	public CommonFlashDialogWithFlashDriver(Shell parentShell, TargetConfig mcu, IResource resource) {
		super(parentShell, mcu, resource);
	}

	public GadgetData[] getFlashGroup(FlashInfo info) {
		GadgetData[] data = {
				new GadgetGroup("Flash Driver"), //$NON-NLS-1$
				new GadgetFilenameOnlyBrowse(ID_FLASH_DRIVER, "Flash driver", //$NON-NLS-1$
								"Filename only. Flash drivers are located in a common directory", //$NON-NLS-1$
								/* ext     */new String[] { "*.cfx" }, //$NON-NLS-1$
								/* path    */info.flashDriver,
							    /* default */ Utils.getInstallHome().append("/bin/Flash").toOSString()),	//$NON-NLS-1$
				new GadgetGroup() };
		return data;
	}
	
	@Override
	public String buildCommand() {
		// Read before the base command is built; an empty value means no driver was chosen.
		String flashDriver = getValue(ID_FLASH_DRIVER, getData());
		
		StubUtilities target = new StubUtilities(flashInfo.targetConfig);
		String command = super.buildCommand();
		try {
			IPath buildLocation = null;
			
			// Look for the project and it's build location
			IProject project = flashInfo.targetConfig.getProject();
			if (project != null) {
				IManagedBuildInfo bi = ManagedBuildManager.getBuildInfo(project);
				if (bi != null) {
					IConfiguration config = bi.getDefaultConfiguration();
					if (config != null) {
						IFolder folder = project.getFolder(config.getName());
						if (folder.exists())
							buildLocation = folder.getLocation();
					}
				}
				
				// Set the folder
				if (buildLocation==null)
					buildLocation = project.getLocation();
			}
			// buildLocation stays null when the target has no project.
			command = target.configureFlashAndMemory(buildLocation, command, flashDriver, new NullProgressMonitor());
		} catch (Exception ee) {
			Activator.getDefault().reportException(ee);
			// Ignore the flash driver, hopefully it exists in flash directory
		}
		return command;
	}
	
	@Override
	protected GadgetData[] getCommon(FlashInfo info) {
		// Runs inside the base constructor, so the flash group sits after the connection options
		// and is part of the restored settings.
		return GadgetData.mergeGadgets(new GadgetData[][] { super.getCommon(info), getFlashGroup(info) });
	}
}
