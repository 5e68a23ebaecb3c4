package com.fenvavio.ctrlcenter.utilities;

import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.ctrlcenter.preferences.ICtrlCenterConstants;
import com.fenvavio.utils.action.AbstractUtilsObjectActionDelegate;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;

/**
 * Delegate to disassemble the selected AXF file into a file
 */
public class BinUtilsDisassemble extends AbstractUtilsObjectActionDelegate {
    /**
     * Only the input path is passed. The tool's output stream is saved to outputFile by
     * processInput.
     */
    private final static String CMD_FORMAT = Utils.isWindows() ? "%s \"%s\"" : "%s %s";

    /**
     * Set by runAction before exec so that processInput knows where to write. Until then it holds
     * the previous target.
     */
    File outputFile;

    /**
     * Copies the command's output line by line, read as UTF-8, into outputFile, replacing any
     * earlier content.
     */
    @Override
    public void processInput(String cmd, InputStream in, IProgressMonitor pm)
            throws Exception {

        // Copies the content of the input stream to the output location (same path and name as input
        // but with the configured extension)
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(outputFile);
        } catch (IOException e) {
            Activator.getDefault().reportException(e);
            // If the file cannot be opened, the error is reported and the output stream is left
            // unread.
            return; // returns from method processInput()
        }
        BufferedReader buf = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        try {
            while ((line = buf.readLine()) != null) {
                writer.println(line);
            }
        } finally {
            writer.close();
        }
    }

    @Override
    protected void runAction(IAction action, IProject project, IResource resource) {
        if (resource instanceof IFile) {
            String cmd = Activator.getDefault().getPreferenceStore().getString(ICtrlCenterConstants.P_DISASS_CMD);
            // ext replaces the AXF extension, e.g. with ext "dis", Debug/app.axf is written to
            // <project>/Debug/app.dis.
            String ext = Activator.getDefault().getPreferenceStore().getString(ICtrlCenterConstants.P_DISASS_EXT);

            IFile axfFile = (IFile) resource;
            IPath base = project.getLocation();

            // run command
            String command;
            // The whole command runs once and is not split on semicolons. Both forms write to the
            // same destination, since the output is captured.
            if (containsMacro(cmd)) {
                // macro case
                KeyValuePair[] macros = buildFileMacros(project, axfFile);
                command = Utils.replaceVariables(cmd, macros, true);
            } else {
                // direct case: use AXF name to create disassembly
                IPath axfPath = axfFile.isLinked(IResource.CHECK_ANCESTORS) ? axfFile.getRawLocation() : base.append(axfFile.getProjectRelativePath());
                command = String.format(CMD_FORMAT, cmd, axfPath.toOSString());
            }

            // determine destination path
            // Get the name of the current file being used
            IPath outputPath = axfFile.getProjectRelativePath().removeFileExtension().addFileExtension(ext);
            // Now append the output file name
            outputFile = base.append(outputPath).toFile();

            // run disassemble command
            exec(action.getText(), command);

            // Refresh the workspace
            addResource(project, outputFile);

            // open the resulting user file
            openFile(project, outputPath);
        }
    }
}
