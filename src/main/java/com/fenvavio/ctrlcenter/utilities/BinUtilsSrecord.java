/*
 * Converts a selected AXF file to an S-record file by running the S-record command from the
 * preferences. If the command contains macros, they are filled from the project and the file.
 * Otherwise it gets the AXF path and a .s19 path beside it. The final text is split on semicolons
 * and each trimmed part is executed in order. Afterwards the project is refreshed and the full
 * command is reported in the status line.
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
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Delegate to create an S-record file from the selected AXF file
 */
public class BinUtilsSrecord extends AbstractUtilsObjectActionDelegate {
    /**
     * Three slots: tool, input AXF, output S19. Only Windows quotes the two paths.
     */
    private final static String CMD_FORMAT = Utils.isWindows() ? "%s \"%s\" \"%s\"" : "%s %s %s";

    @Override
    protected void runAction(IAction action, IProject project, IResource resource) {
        if (resource instanceof IFile) {
            IPreferenceStore store = Activator.getDefault().getPreferenceStore();
            final String cmd = store.getString(ICtrlCenterConstants.P_SREC_CMD);

            // run command
            final IFile axfFile = (IFile) resource;
            String command;
            if (containsMacro(cmd)) {
                // macro case
                KeyValuePair[] macros = buildFileMacros(project, axfFile);
                command = Utils.replaceVariables(cmd, macros, true);
            } else {
                // Direct case: use AXF to create S19 file
                IPath srecPath = axfFile.getProjectRelativePath().removeFileExtension().addFileExtension("s19");
                IPath base = project.getLocation();
                // Example: Debug/app.axf in a project at /w/p reads /w/p/Debug/app.axf and writes
                // /w/p/Debug/app.s19. A linked AXF keeps its raw location as input.
                IPath axfPath = axfFile.isLinked(IResource.CHECK_ANCESTORS) ? axfFile.getRawLocation() : base.append(axfFile.getProjectRelativePath());
                command = String.format(CMD_FORMAT,
                            cmd,
                            axfPath.toOSString(),
                            base.append(srecPath).toOSString());
            }
            // "a;b" runs as two separate exec calls, "a" and then "b". The status line still shows
            // the unsplit text.
            for (String singleCommand : command.split(";")) {
                exec(action.getText(), singleCommand.trim());
            }
            addResource(project);
            Reporter.statusMessage(command, false);
        }
    }
}
