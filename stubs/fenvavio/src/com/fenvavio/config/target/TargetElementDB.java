// Replacement of the maker's library class: a parsed debug configuration (see TargetElement), read
// from a file or from its XML text, with its scripts and option values.
package com.fenvavio.config.target;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.xmlparser.AbstractXMLElement;
import com.fenvavio.utils.xmlparser.AbstractXMLElementFactory;
import com.fenvavio.utils.xmlparser.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TargetElementDB extends XMLParser {
	private Object[] db = new Object[0];

	private static final AbstractXMLElementFactory FACTORY = new AbstractXMLElementFactory() {
		public boolean elementSupported(String elementName) {
			return TargetElement.isSupported(elementName);
		}

		public boolean ignoreElement(String elementName, Attributes attributes) {
			return false;
		}

		public String mapElementName(String elementName) {
			return elementName;
		}

		public AbstractXMLElement newElement(String elementName) {
			return new TargetElement(elementName);
		}

		public AbstractXMLElement postProcess(AbstractXMLElement element) {
			return element;
		}

		public void setRoot(Object[] root) {
		}
	};

	public Object[] getDB() {
		return db;
	}

	/** Reads the configuration file; name (when given) becomes the configuration's name. */
	public Object[] parseConfig(URL url, String name) {
		if (url == null)
			return db = new Object[0];
		try (InputStream in = url.openStream()) {
			return parse(in, name);
		} catch (Exception e) {
			Reporter.log("com.fenvavio.common", String.format("%s: %s", url, e.getMessage()), e); //$NON-NLS-1$ //$NON-NLS-2$
			return db = new Object[0];
		}
	}

	/** Reads the configuration from its XML text (id names the reader in error reports). */
	public Object[] parseConfig(String xml, String id, String name) {
		if (xml == null || xml.isBlank())
			return db = new Object[0];
		try {
			return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), name);
		} catch (Exception e) {
			Reporter.log(id, e.getMessage(), e);
			return db = new Object[0];
		}
	}

	/** As parseConfig(xml, id, name); the package option of the target takes its package. */
	public Object[] parseConfig(String xml, String id, String name, TargetConfig target) {
		parseConfig(xml, id, name);
		if (target != null)
			for (Object o : AbstractXMLElement.findType(db, TargetElement.iT_VAR)) {
				TargetElement var = (TargetElement) o;
				if ("package".equalsIgnoreCase(var.getProperty(TargetElement.sP_INITFROM)) && var.getProperty(TargetElement.sP_VALUE) == null) //$NON-NLS-1$
					var.setProperty(TargetElement.sP_VALUE, target.getPackage());
			}
		return db;
	}

	private Object[] parse(InputStream in, String name) throws Exception {
		db = parseXML(in, FACTORY);
		if (name != null && db.length > 0)
			((TargetElement) db[0]).setProperty(TargetElement.sP_NAME, name);
		return db;
	}

	private TargetElement findScript(String type) {
		for (Object o : AbstractXMLElement.findType(db, TargetElement.iT_SCRIPT))
			if (type.equals(((TargetElement) o).getProperty(TargetElement.sP_TYPE)))
				return (TargetElement) o;
		return null;
	}

	/** The non-blank lines of the script of that type (none when there is no such script). */
	public String[] getScript(String type) {
		TargetElement script = findScript(type);
		List<String> lines = new ArrayList<>();
		if (script != null && script.getProperty(TargetElement.sP_SCRIPT) != null)
			for (String line : script.getProperty(TargetElement.sP_SCRIPT).split("\\r?\\n")) //$NON-NLS-1$
				if (!line.isBlank())
					lines.add(line.trim());
		return lines.toArray(new String[0]);
	}

	/** A property of the script of that type, or of the configuration itself when type is null. */
	public String getPropertyFromScript(String type, String property) {
		TargetElement element = type == null ? (db.length > 0 ? (TargetElement) db[0] : null) : findScript(type);
		return element == null ? null : element.getProperty(property);
	}

	/** Each option's name (its var) and value (its value, else its default, else ""). */
	public KeyValuePair[] getReplaceProperties() {
		List<KeyValuePair> pairs = new ArrayList<>();
		for (Object o : AbstractXMLElement.findType(db, TargetElement.iT_VAR)) {
			TargetElement var = (TargetElement) o;
			String value = var.getProperty(TargetElement.sP_VALUE, var.getProperty(TargetElement.sP_DEFAULT, "")); //$NON-NLS-1$
			pairs.add(new KeyValuePair(var.getProperty(TargetElement.sP_VAR), value));
		}
		return pairs.toArray(new KeyValuePair[0]);
	}
}
