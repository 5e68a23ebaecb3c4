/*
 * Supplies the XML parser hooks that ClockDB passes to parseXML, so the stub's clock output
 * becomes a tree of Clock elements. Element names are accepted only when Clock lists them as
 * clock, crystal or pll, and each accepted name becomes a new Clock of that name. The other hooks
 * pass data through unchanged or report nothing: no file streams, no caching, no attribute
 * expansion and parser flags of 0. The only state is the root array, which getRoot returns exactly
 * as setRoot last stored it.
 */
package com.fenvavio.ctrlcenter.clock;

import com.fenvavio.utils.xmlparser.AbstractXMLElement;
import com.fenvavio.utils.xmlparser.AbstractXMLElementFactory;

import java.io.InputStream;

import org.xml.sax.Attributes;

class ClockFactory
	extends AbstractXMLElementFactory
{
	//========================================================================
	//  Constants
	//========================================================================

	private static final String factoryID = "com.fenvavio.ctrlcenter.clock"; //$NON-NLS-1$

	//========================================================================
	//  Variables
	//========================================================================

	private Object[] root;

	//========================================================================
	//  Methods
	//========================================================================

	public boolean elementSupported(String elementName)
	{
		// Accepts only the names in Clock.supportedElements, so "crystal" passes and any other tag
		// is refused.
		return Clock.isSupported(elementName);
	}

	public boolean expandAttribute(String name, AbstractXMLElement element,
			AbstractXMLElement parent)
	{
		return false;
	}

	public InputStream filterStream(InputStream source)
	{
		return source;
	}

	public String getCurrentFile()
	{
		return null;
	}

	public String getID()
	{
		return factoryID;
	}

	/**
	 * Input comes from a command's output rather than from files, so there is no stream to open by
	 * name and null is returned.
	 */
	public InputStream getStream(String filename)
	{
		return null;
	}

	public boolean ignoreElement(String elementName, Attributes attributes)
	{
		return false;
	}

	public boolean ignoreUnsupported(String elementName)
	{
		return false;
	}

	public int getParserFlags()
	{
		return 0;
	}

	public Object[] getRoot()
	{
		return root;
	}

	/**
	 * Holds the array unchanged; getRoot returns null until this has been called.
	 */
	public void setRoot(Object[] root)
	{
		this.root = root;
	}

	public String mapElementName(String elementName) 
	{
		return elementName;
	}

	/**
	 * The element name is also the Clock's type, which Clock.getType later matches against
	 * supportedElements to give iT_CLOCK, iT_CRYSTAL or iT_PLL.
	 */
	public AbstractXMLElement newElement(String elementName) 
	{
		return new Clock(elementName);
	}

	public AbstractXMLElement postProcess(AbstractXMLElement element) 
	{
		return element;
	}

	public void setCurrentFile(String filename)
	{
	}

	public boolean useCache()
	{
		return false;
	}
}
