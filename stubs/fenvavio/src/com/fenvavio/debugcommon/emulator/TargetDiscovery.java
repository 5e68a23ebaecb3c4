// Replacement of the maker's library class: finds the debug probe through the debug stub program
// (crt_emu_stub in the bin folder of the install home) and keeps the JTAG state of a target.
// Emulator index: -1 none chosen (the stub picks), -2 no device, -3 cancelled, else the probe.
package com.fenvavio.debugcommon.emulator;

import com.fenvavio.config.target.TargetElementDB;
import com.fenvavio.utils.general.RunCommand;
import com.fenvavio.utils.general.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ListDialog;

public class TargetDiscovery {
	public static final String STUB = "crt_emu_stub"; //$NON-NLS-1$

	private final IProject project;
	private boolean jtag;
	private int emulatorIndex = -1;
	private String additional;
	private String targetName;

	public TargetDiscovery(IProject project, boolean jtag) {
		this.project = project;
		this.jtag = jtag;
	}

	public static String getProgressName() {
		return "Debug probe discovery"; //$NON-NLS-1$
	}

	public static String getStubPath() {
		return Utils.getInstallHome().append("bin").append(STUB).toOSString(); //$NON-NLS-1$
	}

	/** The stub program, quoted, followed by the arguments. */
	public static String stubCommand(String arguments) {
		return "\"" + getStubPath() + "\" " + arguments; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getEmulatorStubName() {
		return getStubPath();
	}

	/**
	 * Lists the connected probes (stub -info-emu: one "index|name|serial|additional arguments" line
	 * each) and picks one, asking the user when there are several.
	 */
	public void probeDiscovery(IProgressMonitor monitor) {
		List<String[]> probes = new ArrayList<>();
		try {
			RunCommand run = new RunCommand();
			run.setProgressMonitor(monitor);
			run.setNewlines(true);
			for (String line : run.run(stubCommand("-info-emu")).split("\n")) //$NON-NLS-1$ //$NON-NLS-2$
				if (line.contains("|")) //$NON-NLS-1$
					probes.add(line.trim().split("\\|", -1)); //$NON-NLS-1$
		} catch (Exception e) {
			// no stub program: no probes
		}
		if (monitor.isCanceled()) {
			emulatorIndex = -3;
			return;
		}
		String[] probe = null;
		if (probes.size() == 1)
			probe = probes.get(0);
		else if (probes.size() > 1)
			probe = choose(probes);
		if (probes.isEmpty())
			emulatorIndex = -2;
		else if (probe == null)
			emulatorIndex = -3;
		else {
			emulatorIndex = Integer.parseInt(probe[0].trim());
			targetName = probe[1] + " " + probe[2]; //$NON-NLS-1$
			additional = probe.length > 3 && !probe[3].isBlank() ? probe[3].trim() : null;
		}
	}

	private static String[] choose(List<String[]> probes) {
		String[][] chosen = new String[1][];
		Display.getDefault().syncExec(() -> {
			ListDialog dialog = new ListDialog(Display.getDefault().getActiveShell());
			dialog.setTitle(getProgressName());
			dialog.setMessage("Several debug probes are connected. Select one"); //$NON-NLS-1$
			dialog.setContentProvider(ArrayContentProvider.getInstance());
			dialog.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return ((String[]) element)[1] + " (" + ((String[]) element)[2] + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			});
			dialog.setInput(probes);
			if (dialog.open() == Window.OK && dialog.getResult().length == 1)
				chosen[0] = (String[]) dialog.getResult()[0];
		});
		return chosen[0];
	}

	public void setForceJtag(boolean force) {
		if (force)
			jtag = true;
	}

	/** With JTAG, makes sure there is a scan-chain file (the stub writes a first one). */
	public void jtagDiscovery(boolean requestTarget, IProgressMonitor monitor) {
		if (jtag && getJtagConfigFile() == null)
			jtagConfigure(monitor);
	}

	/** Runs the stub's JTAG configuration on the project's scan-chain file (.settings/jtag.cfg). */
	public void jtagConfigure(IProgressMonitor monitor) {
		File file = jtagFile();
		if (file == null)
			return;
		try {
			file.getParentFile().mkdirs();
			RunCommand run = new RunCommand();
			run.setProgressMonitor(monitor);
			run.run(stubCommand("-jtag-config=\"" + file.getAbsolutePath() + "\"")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			// the file stays as it was
		}
	}

	private File jtagFile() {
		return project == null || project.getLocation() == null ? null : project.getLocation().append(".settings").append("jtag.cfg").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The scan-chain file, when JTAG is used and the file exists. */
	public File getJtagConfigFile() {
		File file = jtagFile();
		return jtag && file != null && file.exists() ? file : null;
	}

	public boolean isJtagEnabled() {
		return jtag;
	}

	/** Takes the JTAG state from the options (internal.debug.interface). */
	public void update(TargetElementDB options) {
		jtag = "jtag".equalsIgnoreCase(com.fenvavio.debugcommon.utils.LaunchScriptUtils.getVariable(options.getReplaceProperties(), "internal.debug.interface")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public int getEmulatorIndex() {
		return emulatorIndex;
	}

	public String getEmulatorAdditional() {
		return additional;
	}

	/** The probe found, or the project's name before discovery. */
	public String getTargetName() throws CoreException {
		if (targetName != null)
			return targetName;
		return project == null ? null : project.getName();
	}

	/** SWV trace is available over SWD, not JTAG. */
	public boolean getSupportsSwv() {
		return !jtag;
	}
}
