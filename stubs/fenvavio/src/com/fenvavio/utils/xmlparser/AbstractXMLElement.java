// Replacement of the maker's library class: base of the elements the XML parser builds. The
// element's type is the index of its name in the subclass's list of supported names.
package com.fenvavio.utils.xmlparser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractXMLElement implements IXMLElement {
	/** Property holding the element's text. */
	public static final String CHARACTERS = "characters"; //$NON-NLS-1$

	private final String name;
	private final Map<String, String> properties = new LinkedHashMap<>();
	private final List<AbstractXMLElement> children = new ArrayList<>();
	private AbstractXMLElement parent;

	protected AbstractXMLElement(String name) {
		this.name = name;
	}

	public abstract int getType();

	protected int getType(String[] supportedElements) {
		for (int i = 0; i < supportedElements.length; i++)
			if (supportedElements[i].equals(name))
				return i;
		return -1;
	}

	protected static boolean isSupported(String[] supportedElements, String name) {
		for (String element : supportedElements)
			if (element.equals(name))
				return true;
		return false;
	}

	public String getName() {
		return name;
	}

	public String getProperty(String property) {
		return properties.get(property);
	}

	public String getProperty(String property, String defaultValue) {
		String value = properties.get(property);
		return value == null ? defaultValue : value;
	}

	/** A null value removes the property. */
	public void setProperty(String property, String value) {
		if (value == null)
			properties.remove(property);
		else
			properties.put(property, value);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public Object[] getChildren() {
		return children.toArray();
	}

	public IXMLElement getParent() {
		return parent;
	}

	public void addChild(AbstractXMLElement child) {
		child.parent = this;
		children.add(child);
	}

	public static Object[] findType(Object[] elements, int type) {
		List<Object> found = new ArrayList<>();
		collect(elements, type, found);
		return found.toArray();
	}

	public static Object[] findType(IXMLElement element, int type) {
		return element instanceof AbstractXMLElement e ? findType(e.getChildren(), type) : new Object[0];
	}

	private static void collect(Object[] elements, int type, List<Object> found) {
		if (elements == null)
			return;
		for (Object o : elements) {
			if (o instanceof AbstractXMLElement e) {
				if (e.getType() == type)
					found.add(e);
				collect(e.getChildren(), type, found);
			}
		}
	}

	/** Writes the elements, their properties as attributes and their text, as XML. */
	public static String toXML(Object[] elements) {
		StringBuilder sb = new StringBuilder();
		if (elements != null)
			for (Object o : elements)
				if (o instanceof AbstractXMLElement e)
					e.write(sb, ""); //$NON-NLS-1$
		return sb.toString();
	}

	private void write(StringBuilder sb, String indent) {
		sb.append(indent).append('<').append(name);
		for (Map.Entry<String, String> p : properties.entrySet())
			if (!CHARACTERS.equals(p.getKey()))
				sb.append(' ').append(p.getKey()).append("=\"").append(escape(p.getValue())).append('"'); //$NON-NLS-1$
		String text = properties.get(CHARACTERS);
		if (children.isEmpty() && text == null) {
			sb.append("/>\n"); //$NON-NLS-1$
			return;
		}
		sb.append('>');
		if (text != null)
			sb.append(escape(text));
		if (!children.isEmpty()) {
			sb.append('\n');
			for (AbstractXMLElement child : children)
				child.write(sb, indent + "  "); //$NON-NLS-1$
			sb.append(indent);
		}
		sb.append("</").append(name).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
