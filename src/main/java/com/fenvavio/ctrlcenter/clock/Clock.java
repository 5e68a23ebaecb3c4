package com.fenvavio.ctrlcenter.clock;

import com.fenvavio.utils.xmlparser.AbstractXMLElement;

/**
 * An XML element for one clock, crystal or PLL entry, created by ClockFactory for each supported
 * element name.
 */
class Clock 
	extends AbstractXMLElement
{
	//========================================================================
	//  Constants
	//========================================================================
	protected static final long serialVersionUID = -1L;

	/**
	 * Clock type
	 */
	private static final String sTYPE_CLOCK = "clock";   //$NON-NLS-1$
	/**
	 * Crystal type
	 */
	private static final String sTYPE_CRYSTAL = "crystal";   //$NON-NLS-1$
	/**
	 * PLL type
	 */
	private static final String sTYPE_PLL = "pll";   //$NON-NLS-1$

	/**
	 * List of supported element types
	 */
	public static final String[] supportedElements = {
		sTYPE_CLOCK,
		sTYPE_CRYSTAL,
		sTYPE_PLL,
	};
	
	/**
	 * Element type for Clock
	 */
	public static final int iT_CLOCK = 0;
	/**
	 * Element type for Crystal
	 */
	public static final int iT_CRYSTAL = 1;
	/**
	 * Element type for PLL
	 */
	public static final int iT_PLL = 2;

	//========================================================================
	//  Methods
	//========================================================================
	
	static public boolean isSupported(String typeString)
	{
		return isSupported(supportedElements, typeString);
	}

	/**
	 * Construct a Clock element of the given type.
	 */
	public Clock(String typeString)
	{
		super(typeString);
	}

	/**
	 * The iT_ values equal the positions of their names in supportedElements, so keep both in the
	 * same order. Reordering the array without the constants would mix up crystals and PLLs.
	 */
	public int getType()
	{
		return getType(supportedElements);
	}	
}
