// Replacement of the maker's library class: platform checks, workbench selection, variable
// replacement and the install locations (the install home comes from the system property
// "fenvavio.home" or the environment variable FENVAVIO_HOME).
package com.fenvavio.utils.general;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class Utils {
	public static boolean isWindows() {
		return Platform.OS_WIN32.equals(Platform.getOS());
	}

	public static boolean isMacOSX() {
		return Platform.OS_MACOSX.equals(Platform.getOS());
	}

	/** The views whose selection names the resource an action works on. */
	public static String[] getStandardViewList() {
		return new String[] { "org.eclipse.ui.navigator.ProjectExplorer", //$NON-NLS-1$
				"org.eclipse.ui.views.ResourceNavigator", "org.eclipse.cdt.ui.CView" }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The first selected element, or else the first element selected in one of the views. */
	public static Object getSelection(String[] viewList, IStructuredSelection selection) {
		if (selection != null && !selection.isEmpty())
			return selection.getFirstElement();
		if (!PlatformUI.isWorkbenchRunning())
			return null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		if (window == null)
			return null;
		for (String view : viewList) {
			ISelection s = window.getSelectionService().getSelection(view);
			if (s instanceof IStructuredSelection ss && !ss.isEmpty())
				return ss.getFirstElement();
		}
		return null;
	}

	public static IResource getProjectResource(Object element) {
		if (element instanceof ICElement celement)
			return celement.getResource();
		return Adapters.adapt(element, IResource.class);
	}

	/**
	 * Replaces each ${key} of the pairs by its value; with eclipseVariables the workbench's string
	 * variables (such as ${workspace_loc}) are expanded too, and unknown ones are left as they are.
	 */
	public static String replaceVariables(String text, KeyValuePair[] vars, boolean eclipseVariables) {
		if (text == null)
			return null;
		String result = text;
		for (KeyValuePair var : vars) {
			if (var.getKey() != null)
				result = result.replace("${" + var.getKey() + "}", var.getValue() == null ? "" : var.getValue()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (eclipseVariables) {
			try {
				result = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(result, false);
			} catch (CoreException e) {
				// a variable that cannot be resolved stays in the text
			}
		}
		return result;
	}

	public static IPath getInstallHome() {
		String home = System.getProperty("fenvavio.home"); //$NON-NLS-1$
		if (home == null)
			home = System.getenv("FENVAVIO_HOME"); //$NON-NLS-1$
		if (home == null)
			home = System.getProperty("user.home"); //$NON-NLS-1$
		return new Path(home);
	}

	/** Folder of the startup scripts (*.crs). */
	public static IPath getScriptsHome() {
		return getInstallHome().append("bin").append("Scripts"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Folder of the debug server scripts (*.scp). */
	public static IPath getLinkServerScriptsHome() {
		return getInstallHome().append("bin").append("ServerScripts"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Opens the location with the desktop's file browser: the program named by the system property
	 * "fenvavio.explorer" (default xdg-open); wait blocks until it ends.
	 */
	public static void launch(String location, boolean wait) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of(System.getProperty("fenvavio.explorer", "xdg-open").split(" "))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		command.add(location);
		Process process = new ProcessBuilder(command).inheritIO().start();
		if (wait)
			process.waitFor();
	}

	/**
	 * Splits a command line into its arguments as a shell would: at blanks, keeping quoted parts
	 * (without their quotes) together.
	 */
	public static String[] splitArguments(String command) {
		List<String> args = new ArrayList<>();
		StringBuilder arg = new StringBuilder();
		boolean inArg = false;
		char quote = 0;
		for (char c : command.toCharArray()) {
			if (quote != 0) {
				if (c == quote)
					quote = 0;
				else
					arg.append(c);
			} else if (c == '"' || c == '\'') {
				quote = c;
				inArg = true;
			} else if (Character.isWhitespace(c)) {
				if (inArg)
					args.add(arg.toString());
				arg.setLength(0);
				inArg = false;
			} else {
				arg.append(c);
				inArg = true;
			}
		}
		if (inArg)
			args.add(arg.toString());
		return args.toArray(new String[0]);
	}

	/** Whether diagnostics are added to reports (system property "fenvavio.diagnostics"). */
	public static boolean reportDiagnostics() {
		return Boolean.getBoolean("fenvavio.diagnostics"); //$NON-NLS-1$
	}
}
