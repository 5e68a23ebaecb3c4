// Replacement of the maker's library class: tells the XML parser which elements to build.
package com.fenvavio.utils.xmlparser;

import org.xml.sax.Attributes;

public abstract class AbstractXMLElementFactory {
	public abstract boolean elementSupported(String elementName);

	public abstract boolean ignoreElement(String elementName, Attributes attributes);

	public abstract String mapElementName(String elementName);

	public abstract AbstractXMLElement newElement(String elementName);

	public abstract AbstractXMLElement postProcess(AbstractXMLElement element);

	public abstract void setRoot(Object[] root);
}
