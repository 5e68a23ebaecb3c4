/*
 * Shows information about a selected AXF file by running the information command from the
 * preferences on it. A command with macros is expanded from the project and the file; a plain one
 * gets the AXF path as its single argument. When exec returns 0, the captured output from
 * getOutput is shown in a text dialog whose message is the command. Any other result opens no
 * dialog.
 */
package com.fenvavio.ctrlcenter.utilities;

import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.ctrlcenter.preferences.ICtrlCenterConstants;
import com.fenvavio.utils.action.AbstractUtilsObjectActionDelegate;
import com.fenvavio.utils.dialogs.DisplayTextDialog;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.Utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Delegate to show information about the selected AXF file
 */
public class BinUtilsInfo extends AbstractUtilsObjectActionDelegate {

    /**
     * One placeholder for the tool and one for the AXF path. The path is quoted on Windows only.
     */
    private final static String CMD_FORMAT = Utils.isWindows() ? "%s \"%s\"" : "%s %s";

    /**
     * Constructor
     */
    public BinUtilsInfo() {
        super();
    }

    @Override
    protected void runAction(IAction action, IProject project, IResource resource) {
        if (resource instanceof IFile) {
            IFile axfFile = (IFile) resource;
            IPreferenceStore store = Activator.getDefault().getPreferenceStore();
            final String cmd =store.getString(ICtrlCenterConstants.P_INFORMATION_COMMAND);

            // run command
            String command;
            if (containsMacro(cmd)) {
                // macro case
                KeyValuePair[] macros = buildFileMacros(project, axfFile);
                command = Utils.replaceVariables(cmd, macros, true);
            } else {
                // Direct case
                IPath base = project.getLocation();
                // A linked file takes its raw location, any other file its path under the project
                // location: Debug/app.axf in /w/p becomes /w/p/Debug/app.axf.
                IPath axfPath = axfFile.isLinked(IResource.CHECK_ANCESTORS) ? axfFile.getRawLocation() : base.append(axfFile.getProjectRelativePath());
                command = String.format(CMD_FORMAT, cmd, axfPath.toOSString());
            }
            // The whole command runs as one call, because no semicolon split is done here. The
            // returned code decides whether getOutput is shown.
            int res = exec(action.getText(), command, true);
            if (res == 0) {
                // display info in a dialog
                new DisplayTextDialog(
                        getShell(),
                        action.getText(),
                        command,
                        getOutput(),
                        100, -1, -1, -1, false, null, DisplayTextDialog.ShowButtons.SHOW_OK)
                        .open();
            }
        }
    }
}
