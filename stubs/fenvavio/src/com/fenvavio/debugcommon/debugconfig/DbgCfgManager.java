// Replacement of the maker's library class: the debug configuration files of the install, shipped
// in this bundle's data/debugconfigs folder. Each file's root element names it and gives the
// vendor, package and processor it fits (a package may be a regular expression).
package com.fenvavio.debugcommon.debugconfig;

import com.fenvavio.config.target.TargetElement;
import com.fenvavio.config.target.TargetElementDB;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class DbgCfgManager {
	private static DbgCfgManager instance;

	private final Map<String, URL> urls = new LinkedHashMap<>();
	private final Map<String, TargetElement> roots = new LinkedHashMap<>();

	public static synchronized DbgCfgManager getDefault() {
		if (instance == null)
			instance = new DbgCfgManager();
		return instance;
	}

	private DbgCfgManager() {
		Bundle bundle = FrameworkUtil.getBundle(DbgCfgManager.class);
		Enumeration<URL> files = bundle.findEntries("data/debugconfigs", "*.xml", false); //$NON-NLS-1$ //$NON-NLS-2$
		List<URL> list = files == null ? new ArrayList<>() : Collections.list(files);
		list.sort((a, b) -> a.getPath().compareTo(b.getPath()));
		for (URL url : list) {
			Object[] db = new TargetElementDB().parseConfig(url, null);
			if (db.length > 0) {
				TargetElement root = (TargetElement) db[0];
				urls.put(root.getProperty(TargetElement.sP_NAME), url);
				roots.put(root.getProperty(TargetElement.sP_NAME), root);
			}
		}
	}

	/**
	 * The names of the configurations that fit; a null vendor, package or processor fits any. Those
	 * made for the vendor come before those for any vendor.
	 */
	public String[] getDebugConfigNames(String vendor, String pkg, String processor) {
		List<String> names = new ArrayList<>();
		List<String> anyVendor = new ArrayList<>();
		for (Map.Entry<String, TargetElement> e : roots.entrySet()) {
			TargetElement root = e.getValue();
			if (fits(vendor, root.getProperty("vendor")) && fits(processor, root.getProperty("processor")) //$NON-NLS-1$ //$NON-NLS-2$
					&& (pkg == null || root.getProperty("package") == null || pkg.matches(root.getProperty("package")))) //$NON-NLS-1$ //$NON-NLS-2$
				(vendor != null && root.getProperty("vendor") == null ? anyVendor : names).add(e.getKey()); //$NON-NLS-1$
		}
		names.addAll(anyVendor);
		return names.toArray(new String[0]);
	}

	private static boolean fits(String wanted, String given) {
		return wanted == null || given == null || wanted.equalsIgnoreCase(given);
	}

	public URL getDebugConfigURL(String name) {
		return name == null ? null : urls.get(name);
	}

	/** Whether SWV trace is enabled for the workspace (system property fenvavio.swv, default on). */
	public boolean getSwvEnabled() {
		return Boolean.parseBoolean(System.getProperty("fenvavio.swv", "true")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
