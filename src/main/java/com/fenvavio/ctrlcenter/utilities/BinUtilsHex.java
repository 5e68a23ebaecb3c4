/*
 * Converts a selected AXF file to an Intel-style hex file by running the preference command for
 * hex output. A command with macros is expanded from the project and the file. A plain command
 * gets the AXF path and a .hex path beside it as its two arguments. The result is split on
 * semicolons, each part is executed in order, the project is refreshed, and the full command text
 * goes to the status line.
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
 * Delegate to create a hex file from the selected AXF file
 */
public class BinUtilsHex extends AbstractUtilsObjectActionDelegate {

    /**
     * Only the Windows pattern quotes the two paths. Elsewhere the pattern is bare space-separated
     * text.
     */
    private final static String CMD_FORMAT = Utils.isWindows() ? "%s \"%s\" \"%s\"" : "%s %s %s";

    /**
     * Constructor
     */
    public BinUtilsHex() {
        super();
    }

    @Override
    protected void runAction(IAction action, IProject project, IResource resource) {
        if (resource instanceof IFile) {
            IPreferenceStore store = Activator.getDefault().getPreferenceStore();
            final String cmd = store.getString(ICtrlCenterConstants.P_HEX_CMD);

            // run command
            final IFile axfFile = (IFile) resource;
            String command;
            if (containsMacro(cmd)) {
                // macro case
                KeyValuePair[] macros = buildFileMacros(project, axfFile);
                command = Utils.replaceVariables(cmd, macros, true);
            } else {
                // Direct case: use AXF to create hex file
                IPath hexPath = axfFile.getProjectRelativePath().removeFileExtension().addFileExtension("hex");
                IPath base = project.getLocation();
                // For a linked resource the raw filesystem location is used instead of the project
                // location. For example, a linked file stored at /ext/app.axf stays /ext/app.axf,
                // while the .hex output is still placed under the project location.
                IPath axfPath = axfFile.isLinked(IResource.CHECK_ANCESTORS) ? axfFile.getRawLocation() : base.append(axfFile.getProjectRelativePath());
                command = String.format(CMD_FORMAT,
                            cmd,
                            axfPath.toOSString(),
                            base.append(hexPath).toOSString());
            }
            // Splitting happens after macro expansion, so semicolons that come from expanded
            // values also divide the command.
            for (String singleCommand : command.split(";")) {
                exec(action.getText(), singleCommand.trim());
            }
            addResource(project);
            Reporter.statusMessage(command, false);
        }
    }
}
