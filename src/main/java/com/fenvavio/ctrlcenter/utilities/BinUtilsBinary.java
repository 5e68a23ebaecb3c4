/*
 * Converts a selected AXF file to a binary image by running the command stored in the plug-in
 * preferences. If that command contains macros, they are filled from the project and the file.
 * Otherwise the AXF path and a sibling .bin path are appended as arguments. The resulting text is
 * split on semicolons and each part is run in turn. The project is then refreshed through
 * addResource, and the whole command is shown in the status line.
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
 * Delegate to create a binary file from the selected AXF file
 */
public class BinUtilsBinary extends AbstractUtilsObjectActionDelegate {
    /**
     * On Windows both paths are wrapped in double quotes; on other systems the three parts are
     * joined with single spaces and no quoting.
     */
    private final static String CMD_FORMAT = Utils.isWindows() ? "%s \"%s\" \"%s\"" : "%s %s %s";

    @Override
    protected void runAction(IAction action, IProject project, IResource resource) {
        if (resource instanceof IFile) {
            IPreferenceStore store = Activator.getDefault().getPreferenceStore();
            final String cmd = store.getString(ICtrlCenterConstants.P_BINARY_CMD);

            // run command
            final IFile axfFile = (IFile) resource;
            String command;
            if (containsMacro(cmd)) {
                // macro case
                KeyValuePair[] macros = buildFileMacros(project, axfFile);
                command = Utils.replaceVariables(cmd, macros, true);
            } else {
                // Direct case: use AXF to create BIN file
                IPath binPath = axfFile.getProjectRelativePath().removeFileExtension().addFileExtension("bin");
                IPath base = project.getLocation();
                // A linked file, or one under a linked folder, can sit outside the project tree,
                // so its raw location is used. Other files resolve against the project location.
                // Example: Debug/app.axf in a project at /w/p gives /w/p/Debug/app.axf as input
                // and /w/p/Debug/app.bin as output.
                IPath axfPath = axfFile.isLinked(IResource.CHECK_ANCESTORS) ? axfFile.getRawLocation() : base.append(axfFile.getProjectRelativePath());
                command = String.format(CMD_FORMAT,
                            cmd,
                            axfPath.toOSString(),
                            base.append(binPath).toOSString());
            }
            // Lets one preference run several tools: "a ; b" runs "a" and then "b", each trimmed
            // of surrounding spaces.
            for (String singleCommand : command.split(";")) {
                exec(action.getText(), singleCommand.trim());
            }
            addResource(project);
            Reporter.statusMessage(command, false);
        }
    }
}
