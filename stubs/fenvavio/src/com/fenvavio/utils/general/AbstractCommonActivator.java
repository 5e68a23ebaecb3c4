// Replacement of the maker's library class: the common base of the maker's plug-in activators
// (plug-in id, tracing to the log, error reports shown to the user and logged, images by key).
package com.fenvavio.utils.general;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public abstract class AbstractCommonActivator extends AbstractUIPlugin {

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		post_start(context);
	}

	/** Called once the bundle has started. */
	public abstract void post_start(BundleContext context);

	public String getPluginID() {
		return getBundle().getSymbolicName();
	}

	public Image getImage(String key) {
		return getImageRegistry().get(key);
	}

	/** Writes the message to the log when tracing is on (the debug option "<plug-in id>/debug"). */
	public void trace(String message) {
		if (isDebugging())
			getLog().log(new Status(IStatus.INFO, getPluginID(), message));
	}

	public void trace(Throwable e) {
		if (isDebugging())
			getLog().log(new Status(IStatus.INFO, getPluginID(), String.valueOf(e.getMessage()), e));
	}

	public void reportError(String message) {
		getLog().log(new Status(IStatus.ERROR, getPluginID(), message));
		Reporter.showMessageBox(getPluginID(), message, Reporter.ERROR);
	}

	public void reportException(Throwable e) {
		reportException(e, String.valueOf(e.getMessage()));
	}

	public void reportException(Throwable e, String message) {
		getLog().log(new Status(IStatus.ERROR, getPluginID(), message, e));
		Reporter.showMessageBox(getPluginID(), message, Reporter.ERROR);
	}

	/** Logs the exception and asks the question with its message; true when the user answers yes. */
	public boolean reportExceptionQuery(Throwable e, String question) {
		getLog().log(new Status(IStatus.ERROR, getPluginID(), String.valueOf(e.getMessage()), e));
		return Reporter.showMessageBox(getPluginID(), e.getMessage() + "\n" + question, Reporter.QUESTION); //$NON-NLS-1$
	}

	public static boolean showMessageBox(String title, String message, int kind) {
		return Reporter.showMessageBox(title, message, kind);
	}
}
