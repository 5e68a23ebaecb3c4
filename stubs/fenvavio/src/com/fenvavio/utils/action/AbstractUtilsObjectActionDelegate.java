// Replacement of the maker's library class: base of the context-menu actions on resources. It
// collects the selected resources, runs commands (split as a shell would) and waits for them,
// gives the ${FileName}/${FileBaseName} macros of a file, and refreshes and opens results.
package com.fenvavio.utils.action;

import com.fenvavio.utils.general.ExecCommandWithProgress;
import com.fenvavio.utils.general.IExecCommandInputHandler;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.Reporter;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public abstract class AbstractUtilsObjectActionDelegate implements IObjectActionDelegate, IExecCommandInputHandler {
	/** The selected resources, or null when the selection holds none. */
	protected IResource[] resources;
	private IWorkbenchPart part;
	private boolean capture;
	private String output = ""; //$NON-NLS-1$

	protected abstract void runAction(IAction action, IProject project, IResource resource);

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		List<IResource> selected = new ArrayList<>();
		if (selection instanceof IStructuredSelection structured) {
			for (Object element : structured.toList()) {
				IResource resource = com.fenvavio.utils.general.Utils.getProjectResource(element);
				if (resource != null)
					selected.add(resource);
			}
		}
		resources = selected.isEmpty() ? null : selected.toArray(new IResource[0]);
		action.setEnabled(resources != null);
	}

	@Override
	public void run(IAction action) {
		if (resources == null)
			return;
		for (IResource resource : resources)
			runAction(action, resource.getProject(), resource);
	}

	/** Runs the command, waits for it and returns its exit code (-1 when it cannot run). */
	protected int exec(String title, String command) {
		return exec(title, command, false);
	}

	/** As exec(title, command); with capture, getOutput() then gives what the command printed. */
	protected int exec(String title, String command, boolean capture) {
		this.capture = capture;
		output = ""; //$NON-NLS-1$
		try {
			return new ExecCommandWithProgress(this, true).exec(command, title);
		} catch (Exception e) {
			Reporter.log("com.fenvavio.common", String.format("%s: %s", command, e.getMessage()), e); //$NON-NLS-1$ //$NON-NLS-2$
			return -1;
		}
	}

	protected String getOutput() {
		return output;
	}

	/** Receives the command's output; kept for getOutput() when capturing. */
	@Override
	public void processInput(String command, InputStream in, IProgressMonitor monitor) throws Exception {
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		if (capture)
			output = text;
	}

	protected boolean containsMacro(String command) {
		return command.contains("${"); //$NON-NLS-1$
	}

	/** ${FileName}: the file's absolute path; ${FileBaseName}: that path without its extension. */
	protected KeyValuePair[] buildFileMacros(IProject project, IFile file) {
		IPath location = file.getLocation();
		return new KeyValuePair[] { new KeyValuePair("FileName", location.toOSString()), //$NON-NLS-1$
				new KeyValuePair("FileBaseName", location.removeFileExtension().toOSString()) }; //$NON-NLS-1$
	}

	/** Refreshes the project so that new output files appear. */
	protected void addResource(IProject project) {
		try {
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			Reporter.log(project.getName(), e.getMessage(), e);
		}
	}

	/** Refreshes the workspace file at that location, or the project when it lies outside. */
	protected void addResource(IProject project, File file) {
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(file.toURI());
		if (files.length == 0) {
			addResource(project);
			return;
		}
		try {
			files[0].refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (CoreException e) {
			Reporter.log(project.getName(), e.getMessage(), e);
		}
	}

	/** Opens a file of the project, given by its project-relative path, in an editor. */
	protected void openFile(IProject project, IPath path) {
		try {
			IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), project.getFile(path));
		} catch (PartInitException e) {
			Reporter.log(project.getName(), e.getMessage(), e);
		}
	}

	/** The folder of a file, or the container itself (the project when there is no resource). */
	protected File getDirectory(IResource resource, IProject project) {
		IResource folder = resource == null ? project : resource instanceof IContainer ? resource : resource.getParent();
		IPath location = folder.getLocation();
		return location != null ? location.toFile() : folder.getFullPath().toFile();
	}

	protected Shell getShell() {
		if (part != null)
			return part.getSite().getShell();
		return Display.getDefault().getActiveShell();
	}
}
