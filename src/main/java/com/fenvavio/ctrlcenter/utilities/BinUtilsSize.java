/*
 * Runs the size command from the preferences on a selected AXF file and shows what it prints. A
 * command with macros is expanded from the project and the file. A plain command gets the AXF path
 * added as its only argument. A return value of 0 from exec opens a text dialog with the command
 * as message and getOutput as body. A non-zero value shows nothing from this method.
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
 * Delegate to perform the configured size command
 */
public class BinUtilsSize extends AbstractUtilsObjectActionDelegate {

    /**
     * The Windows pattern puts double quotes around the path so it stays one token; other systems
     * get the path unquoted.
     */
    private final static String CMD_FORMAT = Utils.isWindows() ? "%s \"%s\"" : "%s %s";

    /**
     * Constructor
     */
    public BinUtilsSize() {
        super();
    }

    @Override
    protected void runAction(IAction action, IProject project, IResource resource) {
        if (resource instanceof IFile) {
            IFile axfFile = (IFile) resource;
            IPreferenceStore store = Activator.getDefault().getPreferenceStore();
            final String cmd = store.getString(ICtrlCenterConstants.P_SIZE_CMD);

            // run command
            String command;
            if (containsMacro(cmd)) {
                // macro case
                KeyValuePair[] macros = buildFileMacros(project, axfFile);
                command = Utils.replaceVariables(cmd, macros, true);
            } else {
                // Direct case
                IPath base = project.getLocation();
                // Linked files resolve through getRawLocation, others through the project location
                // plus the project-relative path.
                IPath axfPath = axfFile.isLinked(IResource.CHECK_ANCESTORS) ? axfFile.getRawLocation() : base.append(axfFile.getProjectRelativePath());
                command = String.format(CMD_FORMAT, cmd, axfPath.toOSString());
            }
            int res = exec(action.getText(), command, true);
            // The dialog is opened only on a zero result. It reads getOutput, which is filled by
            // the exec call just above.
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
