/*
 * Runs one flash operation from a UI action. It checks that the product allows the feature,
 * resolves the project (asking the user if none was given) and its target config, then picks a
 * dialog from the contributed flash extensions. It runs the command that dialog builds through
 * ExecCommandWithProgress, repeating on request. As the exec's input handler, processInput
 * accumulates the tool output in flashProgress, feeds each line to a progress handler and leaves
 * lastMessage for process to report. logFlag and flashProgress must be set by process before exec
 * starts, because processInput reads them.
 */
package com.fenvavio.ctrlcenter.utilities.flash;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.ctrlcenter.preferences.ICtrlCenterConstants;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.dialogs.DisplayTextDialog;
import com.fenvavio.utils.general.ExecCommandWithProgress;
import com.fenvavio.utils.general.IExecCommandInputHandler;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.StubProgressHandler;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.license.extension.IUpgradeCheck;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class FlashUtility implements IExecCommandInputHandler
{
	public static final String[] sViewList = Utils.getStandardViewList();
	public final static String title = Messages.getString("FlashUtility.0"); //$NON-NLS-1$

	String lastMessage = null;
	boolean logFlag = false;

	Shell shell;
	IProject project;
	IResource resource;
	
	/**
	 * Loaded once, when the class is initialised, so generic entries are filtered by the license
	 * as it stood at that moment.
	 */
	static FlashExtension[] flashExtensions = FlashExtension.getEntries();

	StringBuilder flashProgress;
	
	public FlashUtility(Shell shell, IProject prj, IResource rsrc) {
		this.shell = shell;
		this.project = prj;
		this.resource = rsrc;
	}

	
	/**
	 * Returns the first extension whose vendor and chip patterns fully match, via String.matches,
	 * the config's vendor and package; for example, vendor "Acme" matches both ".*" and "Ac.*". An
	 * invalid pattern is reported and skipped. If no extension matches,
	 * CommonFlashDialogWithFlashDriver is used instead.
	 */
	private CommonFlashDialog getFlashDialog(TargetConfig cfg) {
		CommonFlashDialog dialog = null;
		if(flashExtensions != null) {
			String vendor = null;
			String chip = null;
			
			if(cfg != null) {
				vendor = cfg.getVendor();
				chip = cfg.getPackage();
			}
			
			for(int i = 0; i < flashExtensions.length; i++) {
				String flashVendor = flashExtensions[i].getVendor();
				String flashChip = flashExtensions[i].getChip();

				try {
					if(vendor.matches(flashVendor) &&
					   chip.matches(flashChip)) {
						// The break runs even if the factory returned null, and in that case the
						// fallback below supplies the dialog.
						dialog = flashExtensions[i].getFlashDialog(shell, cfg, (resource == null ? project : resource));
						break;
					}
				}
				catch (PatternSyntaxException pse) {
					String description = String.format("Internal: %s on %s/%s", pse.getMessage(), flashVendor, flashChip); //$NON-NLS-1$
					Activator.getDefault().reportError(description);
				}
			}
		}
		if(dialog == null)
			dialog = new CommonFlashDialogWithFlashDriver(shell, cfg, (resource == null ? project : resource));
		return dialog;
	}
	
	/*
	 * Lets the user pick the project to flash when none was given.
	 */
	private void getProject()
	{
		// A cancel, a selection of anything other than exactly one item, a non-project choice or
		// any exception leaves project null, and process treats that as an abort.
		if(project == null)
		{
			try
			{
				 ListDialog dlg = new ListDialog(shell);
				 dlg.setAddCancelButton(true);
				 dlg.setContentProvider(new BaseWorkbenchContentProvider());
				 dlg.setLabelProvider(new WorkbenchLabelProvider());
				 dlg.setInput(ResourcesPlugin.getWorkspace());
				 if(title != null)
					 dlg.setTitle(title);
				 dlg.setMessage("Select project for flash target"); //$NON-NLS-1$
				 if(dlg.open() != ListDialog.OK)
					 return;

				 Object[] result = dlg.getResult();
				 if(result == null || result.length != 1)
					 return;
				 if(result[0] instanceof IProject)
					 project = (IProject)result[0];
			}
			catch (Exception e)
			{
				return;
			}
		}
	}
	
	private boolean upgradeCheck() {
		// if we've disallowed the feature then we block and warn the user
		IUpgradeCheck upgrade = ProductConfiguration.getUpgradeCheck();
		// The feature is looked up by the simple class name, "FlashUtility".
		boolean result = upgrade.isFeatureSupported(this.getClass().getSimpleName());
		if(!result) {
			String feature1 = String.format("The Flash Utilities are not supported in %1$s", ProductConfiguration.getProductName(true)); //$NON-NLS-1$
			String feature2 = String.format("%1$s.\n%2$s", feature1, upgrade.getUpgradeMessage(false)); //$NON-NLS-1$
			
			upgrade.displayUpgradeMessage(shell, title, feature1, feature2);
		}
		
		return result;
	}
	
	/**
	 * Returns the dialog's reopen choice, and false on every early exit or when the dialog is not
	 * confirmed with OK.
	 */
	public boolean process() {
		boolean reopen = false;

		// check if the action is allowed for this product
		if(!upgradeCheck()) 
			return reopen;

		getProject();
		if(project == null)
			return reopen;

		TargetConfig cfg = TargetConfig.findTargetConfig(project.getName());
		if (cfg == null) {
			String msg = String.format("Project %s has no MCU information", project.getName()); //$NON-NLS-1$
			Reporter.showMessageBox(title, msg, 2);
			return reopen;
		}

		boolean repeat = false;

		CommonFlashDialog dialog = getFlashDialog(cfg);

		if(dialog.open() == Window.OK) {
			logFlag = dialog.getLogFlag();
			reopen = dialog.getReopen();
			repeat = dialog.getRepeat();
			
			// Commands run only when discovery returns 0.
			if(dialog.discovery() == 0) {
				do {
					String cmd = dialog.buildCommand();
					ExecCommandWithProgress exec = new ExecCommandWithProgress(this, true);
					exec.setUnknownProgress(dialog.isEraseCommand());
					int result;
					
					try {
						int MAX_SIZE = 1024;
						// A new buffer for each pass means the log dialog shows only this run's
						// output; 1024 is only the initial capacity.
						flashProgress = new StringBuilder(MAX_SIZE);
						result = exec.exec(cmd, title);
					}
					catch(Exception e) {
						// Any exception from exec, including the InterruptedException that
						// processInput throws on cancel if it propagates, is treated as exit code
						// -1 with the exception's message.
						result = -1;
						lastMessage = e.getMessage();
					}
					// On success, lastMessage goes to the status line, and also to a message box
					// when the show-success preference is set.
					if (result == 0) {
						Reporter.statusMessage(lastMessage, false); // show on status line only
						boolean showOnSuccess = Activator.getDefault().getPreferenceStore().getBoolean(ICtrlCenterConstants.P_SHOW_SUCCESS);
						if(showOnSuccess && lastMessage != null)
							Reporter.showMessageBox(title, lastMessage, 3);
					} else {
						String message = lastMessage;
						if(message == null)
							message = String.format("Command failed with exit code %d", result); //$NON-NLS-1$
						Reporter.reportError(title, message);
					}
					
					if (logFlag)
						new DisplayTextDialog(shell, title, cmd, flashProgress.toString(), 150, false).open();

					// The loop continues only when repeat is enabled and showMessageBox returns
					// true, and the command is rebuilt on each pass.
					boolean repeatFlag = true;
					if(repeat) {
						repeatFlag = !Reporter.showMessageBox(title, "Repeat the same action?", //$NON-NLS-1$
																1);
					}

					if(repeatFlag)
						break;
				} while(true);
			}
		}
		
		return reopen;
	}


	/**
	 * Each output line is buffered before it is checked. When processMessage returns true or the
	 * monitor is cancelled, an InterruptedException aborts the run. lastMessage is updated only
	 * when the stream ends normally.
	 */
	public void processInput(String action, InputStream stdin, IProgressMonitor monitor) throws Exception {
		StubProgressHandler processor = new StubProgressHandler(monitor, logFlag);
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(stdin));
		String line;
		while((line = reader.readLine())!=null) {
			flashProgress.append(line);
			flashProgress.append('\n');
			if(processor.processMessage(line) ||
			   monitor.isCanceled()) {
				throw new InterruptedException();
			}
		}
		
		lastMessage = processor.getLastMessage();
	}
}
