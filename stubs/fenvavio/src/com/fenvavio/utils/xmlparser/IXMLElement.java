// Replacement of the maker's library interface: an element of a parsed XML tree, with its
// attributes (and text, under "characters") as properties.
package com.fenvavio.utils.xmlparser;

public interface IXMLElement {
	String getProperty(String name);

	void setProperty(String name, String value);

	boolean hasChildren();

	IXMLElement getParent();

	/** The elements of the given type among these elements and their descendants. */
	static Object[] findType(Object[] elements, int type) {
		return AbstractXMLElement.findType(elements, type);
	}

	/** The elements of the given type below this element. */
	static Object[] findType(IXMLElement element, int type) {
		return AbstractXMLElement.findType(element, type);
	}
}
