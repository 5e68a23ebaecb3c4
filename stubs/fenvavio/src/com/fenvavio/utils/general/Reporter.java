// Replacement of the maker's library class: logging, message boxes and status-line messages.
package com.fenvavio.utils.general;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPageSite;

public class Reporter {
	/** Message box kinds: 1 asks yes/no, 2 warns, 3 informs, 4 (IStatus.ERROR) reports an error. */
	public static final int QUESTION = 1;
	public static final int WARNING = 2;
	public static final int INFORMATION = 3;
	public static final int ERROR = 4;

	private static final String ID = "com.fenvavio.common"; //$NON-NLS-1$

	public static void log(String pluginId, String msg, Throwable e) {
		log(new Status(e == null ? IStatus.INFO : IStatus.ERROR, pluginId, msg, e));
	}

	static void log(IStatus status) {
		ILog.of(Reporter.class).log(status);
	}

	/** Shows the message box of the kind on the UI thread; true when the user answered yes or OK. */
	public static boolean showMessageBox(String title, String msg, int kind) {
		final boolean[] answer = new boolean[1];
		Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
		display.syncExec(() -> {
			Shell shell = display.getActiveShell();
			switch (kind) {
			case QUESTION:
				answer[0] = MessageDialog.openQuestion(shell, title, msg);
				break;
			case WARNING:
				MessageDialog.openWarning(shell, title, msg);
				answer[0] = true;
				break;
			case ERROR:
				MessageDialog.openError(shell, title, msg);
				answer[0] = true;
				break;
			default:
				MessageDialog.openInformation(shell, title, msg);
				answer[0] = true;
			}
		});
		return answer[0];
	}

	/** The first argument was the display mode; every box is shown on the UI thread. */
	public static boolean showMessageBox(int mode, String title, String msg, int kind) {
		return showMessageBox(title, msg, kind);
	}

	public static void reportError(String title, String message) {
		log(new Status(IStatus.ERROR, ID, message));
		showMessageBox(title, message, ERROR);
	}

	/** Shows the message on the status line of the active part (the window's when there is none). */
	public static void statusMessage(String message, boolean isError) {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			IStatusLineManager manager = getStatusLineManager();
			if (manager == null)
				return;
			if (isError)
				manager.setErrorMessage(message);
			else
				manager.setMessage(message);
		});
	}

	private static IStatusLineManager getStatusLineManager() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null)
			return null;
		IWorkbenchPage page = window.getActivePage();
		IWorkbenchPart part = page == null ? null : page.getActivePart();
		if (part != null && part.getSite() instanceof IViewSite site)
			return site.getActionBars().getStatusLineManager();
		if (part != null && part.getSite() instanceof IPageSite site)
			return site.getActionBars().getStatusLineManager();
		if (window instanceof org.eclipse.ui.internal.WorkbenchWindow workbenchWindow)
			return workbenchWindow.getStatusLineManager();
		return null;
	}
}
