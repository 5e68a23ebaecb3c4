// CDT stand-in (org.eclipse.cdt.managedbuilder.core): reads and writes each project's managed build
// settings in the project's .cproject file, in this stand-in's own format:
// <cproject><configuration id name artifactName artifactExtension outputDirectory default="true">
//   <tool name command flags/>...</configuration>...</cproject>
package org.eclipse.cdt.managedbuilder.core;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICOutputEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses a project's .cproject into a BuildInfo whose Config and Tool objects read and write the
 * parsed DOM elements directly. One BuildInfo is cached per project and reparsed only when the
 * file text differs, carrying the selected configuration over by name. saveBuildInfo serializes
 * that same DOM back to the file. Unlike CDT, which keeps build settings in storage modules of its
 * own .cproject schema, this stub reads only its own layout.
 */
public class ManagedBuildManager {
	private static final String FILE = ".cproject"; //$NON-NLS-1$
	private static final Pattern MACRO = Pattern.compile("\\$\\{([^}]*)\\}"); //$NON-NLS-1$
	private static final Map<IProject, BuildInfo> CACHE = new HashMap<>();

	/**
	 * The build info of the resource's project, or null when the project is not open or its .cproject
	 * is missing, unreadable or has no configuration. Kept per project; re-read when the file changed.
	 */
	public static synchronized IManagedBuildInfo getBuildInfo(IResource resource) {
		IProject project = resource == null ? null : resource.getProject();
		if (project == null || !project.isOpen())
			return null;
		BuildInfo old = CACHE.remove(project);
		IPath location = project.getFile(FILE).getLocation();
		try {
			String text = Files.readString(location.toFile().toPath());
			if (old != null && text.equals(old.text)) {
				CACHE.put(project, old);
				return old;
			}
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
			BuildInfo info = new BuildInfo(project, doc, text);
			if (info.configs.length == 0)
				return null;
			if (old != null && old.selected != null)
				info.selected = info.find(old.selected.getName());
			CACHE.put(project, info);
			return info;
		} catch (Exception e) {
			return null; // no file, or not readable as XML
		}
	}

	/** Writes the project's build info (as held in memory) to its .cproject; false when that fails. */
	public static synchronized boolean saveBuildInfo(IProject project, boolean force) {
		BuildInfo info = CACHE.get(project);
		if (info == null)
			return false;
		try {
			info.doc.setXmlStandalone(true);
			StringWriter out = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(info.doc), new StreamResult(out));
			Files.writeString(project.getFile(FILE).getLocation().toFile().toPath(), out.toString());
			info.text = out.toString();
		} catch (Exception e) {
			return false;
		}
		try {
			project.getFile(FILE).refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (Exception e) {
			// written; the workspace catches up on its next refresh
		}
		return true;
	}

	/**
	 * Only an object that is itself one of this stub's configurations maps to an IConfiguration,
	 * so any other description gives null, whereas CDT looks up the managed configuration behind a
	 * description.
	 */
	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription description) {
		return description instanceof IConfiguration config ? config : null;
	}

	public static IBuildMacroProvider getBuildMacroProvider() {
		return ManagedBuildManager::resolve;
	}

	/**
	 * Unlike CDT's provider, which knows many build and environment macros, this one replaces only
	 * ${ProjName} and ${ConfigName} and leaves every other ${...} as written. contextType is
	 * ignored, and contextData that is not a Config returns the value unchanged. For example,
	 * "${ProjName}.${x}" in project blink gives "blink.${x}".
	 */
	private static String resolve(String value, String nonMacroPrefix, String separator, int contextType,
			Object contextData) {
		if (value == null || !(contextData instanceof Config config))
			return value;
		Matcher m = MACRO.matcher(value);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String v = switch (m.group(1)) {
				case "ProjName" -> config.info.project.getName(); //$NON-NLS-1$
				case "ConfigName" -> config.getName(); //$NON-NLS-1$
				default -> m.group();
			};
			m.appendReplacement(sb, Matcher.quoteReplacement(v));
		}
		return m.appendTail(sb).toString();
	}

	private static String attr(Element el, String name, String dflt) {
		return el.hasAttribute(name) ? el.getAttribute(name) : dflt;
	}

	private static class BuildInfo implements IManagedBuildInfo, IManagedProject, ICProjectDescription {
		final IProject project;
		final Document doc;
		String text;
		final Config[] configs;
		Config selected;

		BuildInfo(IProject project, Document doc, String text) {
			this.project = project;
			this.doc = doc;
			this.text = text;
			NodeList list = doc.getElementsByTagName("configuration"); //$NON-NLS-1$
			configs = new Config[list.getLength()];
			for (int i = 0; i < configs.length; i++)
				configs[i] = new Config(this, (Element) list.item(i));
		}

		Config find(String name) {
			for (Config c : configs)
				if (c.getName().equals(name))
					return c;
			return null;
		}

		@Override
		public IResource getOwner() {
			return project;
		}

		@Override
		public IManagedProject getManagedProject() {
			return this;
		}

		@Override
		public Config[] getConfigurations() {
			return configs.clone();
		}

		@Override
		public IConfiguration getDefaultConfiguration() {
			for (Config c : configs)
				if ("true".equals(c.el.getAttribute("default"))) //$NON-NLS-1$ //$NON-NLS-2$
					return c;
			return configs[0];
		}

		@Override
		public IConfiguration getSelectedConfiguration() {
			return selected;
		}

		@Override
		public void setSelectedConfiguration(IConfiguration configuration) {
			for (Config c : configs)
				if (c == configuration || (configuration != null && c.getId().equals(configuration.getId())))
					selected = c;
		}

		@Override
		public String getConfigurationName() {
			return (selected != null ? selected : getDefaultConfiguration()).getName();
		}

		@Override
		public String[] getConfigurationNames() {
			String[] names = new String[configs.length];
			for (int i = 0; i < names.length; i++)
				names[i] = configs[i].getName();
			return names;
		}
	}

	private static class Config implements IConfiguration, ICConfigurationDescription, IConfiguration.IBuildData,
			IToolChain {
		final BuildInfo info;
		final Element el;
		final ITool[] tools;

		Config(BuildInfo info, Element el) {
			this.info = info;
			this.el = el;
			NodeList list = el.getElementsByTagName("tool"); //$NON-NLS-1$
			tools = new ITool[list.getLength()];
			for (int i = 0; i < tools.length; i++)
				tools[i] = new Tool((Element) list.item(i));
		}

		@Override
		public String getId() {
			return attr(el, "id", getName()); //$NON-NLS-1$
		}

		@Override
		public String getName() {
			return el.getAttribute("name"); //$NON-NLS-1$
		}

		@Override
		public String getArtifactName() {
			return attr(el, "artifactName", "${ProjName}"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public String getArtifactExtension() {
			return attr(el, "artifactExtension", "axf"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public IBuildData getBuildData() {
			return this;
		}

		/** outputDirectory is project-relative (or workspace-absolute when it starts with /); "" gives none. */
		@Override
		public ICOutputEntry[] getOutputDirectories() {
			String dir = attr(el, "outputDirectory", getName()); //$NON-NLS-1$
			if (dir.isEmpty())
				return new ICOutputEntry[0];
			IPath path = new Path(dir);
			IPath full = path.isAbsolute() ? path : info.project.getFullPath().append(path);
			return new ICOutputEntry[] { () -> full };
		}

		@Override
		public ITool[] getFilteredTools() {
			return tools.clone();
		}

		@Override
		public IToolChain getToolChain() {
			return tools.length > 0 ? this : null;
		}
	}

	private static class Tool implements ITool {
		final Element el;

		Tool(Element el) {
			this.el = el;
		}

		@Override
		public String getName() {
			return el.getAttribute("name"); //$NON-NLS-1$
		}

		@Override
		public String getToolCommand() {
			return el.getAttribute("command"); //$NON-NLS-1$
		}

		@Override
		public String getToolCommandFlagsString(IPath inputFileLocation, IPath outputFileLocation) {
			return el.getAttribute("flags"); //$NON-NLS-1$
		}

		@Override
		public void setToolFlags(String flags) {
			el.setAttribute("flags", flags); //$NON-NLS-1$
		}
	}
}
