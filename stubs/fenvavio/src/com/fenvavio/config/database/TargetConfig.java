// Replacement of the maker's library class: the MCU settings of a project (vendor, processor,
// package, flash driver). They are kept in the project's own settings, the preference node
// "com.fenvavio.mcu" (file .settings/com.fenvavio.mcu.prefs), which the maker's project wizard
// writes; the parts list (data/parts.csv of this bundle) gives the packages of a vendor.
package com.fenvavio.config.database;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.framework.FrameworkUtil;

public class TargetConfig {
	public static final String NODE = "com.fenvavio.mcu"; //$NON-NLS-1$

	private String vendor = ""; //$NON-NLS-1$
	private String processor = ""; //$NON-NLS-1$
	private String pkg = ""; //$NON-NLS-1$
	private String flashDriver;
	private IProject project;

	public TargetConfig() {
	}

	public static TargetConfig findTargetConfig(String projectName) {
		return findTargetConfig(projectName, false);
	}

	/**
	 * The settings of the project, or null for a missing project or one without MCU settings. The
	 * settings are read from the project each time, so reload changes nothing here.
	 */
	public static TargetConfig findTargetConfig(String projectName, boolean reload) {
		if (projectName == null || projectName.isEmpty())
			return null;
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (!project.isAccessible())
			return null;
		IEclipsePreferences node = new ProjectScope(project).getNode(NODE);
		String vendor = node.get("vendor", null); //$NON-NLS-1$
		if (vendor == null)
			return null;
		TargetConfig config = new TargetConfig();
		config.project = project;
		config.vendor = vendor;
		config.processor = node.get("processor", ""); //$NON-NLS-1$ //$NON-NLS-2$
		config.pkg = node.get("package", ""); //$NON-NLS-1$ //$NON-NLS-2$
		config.flashDriver = node.get("flashDriver", null); //$NON-NLS-1$
		return config;
	}

	/** The packages of the vendor in the parts list. */
	public static String[] getPackageNames(String vendor) {
		List<String> names = new ArrayList<>();
		for (String[] part : getParts())
			if (vendor == null || part[0].equalsIgnoreCase(vendor))
				names.add(part[2]);
		return names.toArray(new String[0]);
	}

	/** The vendors of the parts list, each once. */
	public static String[] getVendorNames() {
		List<String> names = new ArrayList<>();
		for (String[] part : getParts())
			if (!names.contains(part[0]))
				names.add(part[0]);
		return names.toArray(new String[0]);
	}

	/**
	 * The rows of the parts list: vendor; processor; package; flash driver; flash base; flash size;
	 * RAM base; RAM size.
	 */
	public static List<String[]> getParts() {
		List<String[]> parts = new ArrayList<>();
		URL url = FileLocator.find(FrameworkUtil.getBundle(TargetConfig.class), new Path("data/parts.csv")); //$NON-NLS-1$
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null)
				if (!line.isBlank() && !line.startsWith("#")) //$NON-NLS-1$
					parts.add(line.trim().split("\\s*;\\s*")); //$NON-NLS-1$
		} catch (Exception e) {
			// no parts list: no packages
		}
		return parts;
	}

	/** The row of the parts list for the package, or null. */
	public static String[] getPart(String pkg) {
		for (String[] part : getParts())
			if (part[2].equalsIgnoreCase(pkg))
				return part;
		return null;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getProcessor() {
		return processor;
	}

	public String getPackage() {
		return pkg;
	}

	/** Sets the package and, from the parts list, its processor. */
	public void setPackage(String pkg) {
		this.pkg = pkg;
		String[] part = getPart(pkg);
		if (part != null)
			processor = part[1];
	}

	/** The project's flash driver, else the one the parts list gives for its package. */
	public String getFlashDriver() {
		if (flashDriver != null)
			return flashDriver;
		String[] part = getPart(pkg);
		return part == null ? null : part[3];
	}

	public IProject getProject() {
		return project;
	}
}
