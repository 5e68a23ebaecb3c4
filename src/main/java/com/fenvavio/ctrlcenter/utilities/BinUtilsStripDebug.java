/*
 * Strips debug data from a selected file with the strip command from the preferences. A command
 * with macros is expanded from the project and the file. Otherwise the preference text is itself
 * the format pattern into which the file path is inserted. Semicolon-separated parts run in order
 * until one returns non-zero, which is reported in a message box. The success status appears only
 * when every part returned 0, and the whole project is refreshed in either case.
 */
package com.fenvavio.ctrlcenter.utilities;

import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.ctrlcenter.preferences.ICtrlCenterConstants;
import com.fenvavio.utils.action.AbstractUtilsObjectActionDelegate;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;

public class BinUtilsStripDebug extends AbstractUtilsObjectActionDelegate {

    /* (non-Javadoc)
     * @see #runAction(org.eclipse.jface.action.IAction, org.eclipse.core.resources.IProject, org.eclipse.core.resources.IResource)
     */
    @Override
    protected void runAction(IAction action, IProject project, IResource resource) {
        if (resource instanceof IFile) {
            IFile targetFile = (IFile) resource;
            IPreferenceStore store = Activator.getDefault().getPreferenceStore();
            final String cmd = store.getString(ICtrlCenterConstants.P_STRIP_CMD);

            // run command
            String command;
            if (containsMacro(cmd)) {
                // macro case
                KeyValuePair[] macros = buildFileMacros(project, targetFile);
                command = Utils.replaceVariables(cmd, macros, true);
            } else {
                // Direct case
                IPath base = project.getLocation();
                IPath targetPath = targetFile.isLinked(IResource.CHECK_ANCESTORS) ? targetFile.getRawLocation() : base.append(targetFile.getProjectRelativePath());
                // The preference string is the format pattern itself, so its %s placeholder
                // receives the target path. The path is added only where the pattern has that
                // placeholder.
                command = String.format(cmd, targetPath.toOSString());
            }
            // run command
            int res = 0;
            // split always yields at least one element, even for empty text, so the loop runs at
            // least once and res reflects a real exec result.
            for (String singleCommand : command.split(";")) {
                // Run the external command
                res = exec(action.getText(), singleCommand.trim(), true);
                // Stops at the first failing part. The exit code is bound into the localized
                // message, and later parts are not run.
                if (res != 0) {
                    Reporter.showMessageBox(action.getText(), NLS.bind(Messages.BinUtilsStripDebug_0, res), 2);
                    break;
                }
            }
            // res keeps the last executed part's code, so it is 0 here only if no part failed.
            if (res == 0) {
                Reporter.statusMessage(Messages.BinUtilsStripDebug_1, false);
            }

            //Refresh the workspace
            try {
                // Refreshes the project to full depth whatever the outcome, so changed files show
                // in the workspace. A CoreException is swallowed.
                resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
            } catch (CoreException e) {
                // a failed refresh is ignored
            }
        }
    }

}
