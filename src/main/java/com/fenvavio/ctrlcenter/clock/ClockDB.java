package com.fenvavio.ctrlcenter.clock;

import com.fenvavio.debugcommon.emulator.TargetDiscovery;
import com.fenvavio.utils.xmlparser.AbstractXMLElement;
import com.fenvavio.utils.xmlparser.XMLParser;

import java.util.ArrayList;

/**
 * This class runs the emulator debugger stub to obtain the list of clocks 
 * as XML and provides access to the crystal and PLL values it describes.
 */
public class ClockDB extends XMLParser 
{
	//==========================================================================
	//  Constants
	//==========================================================================

	/**
	 * The string constant indicating current values.
	 */
	public static final String CURRENT_VALUE = "Current value from target"; //$NON-NLS-1$

	/**
	 * The string constant separating 2 clock values.
	 */
	private static final String SEP = ","; //$NON-NLS-1$
	/**
	 * The string constant providing the space needed in the command string.
	 */
	private static final String SPACE = " "; //$NON-NLS-1$
	/**
	 * The string constant providing the parameter needed(package name).
	 */
	private static final String OPT_PACKAGE = "-p";   //$NON-NLS-1$
	/**
	 * The string constant executing the emulator debugger stub to get the 
	 * list of clocks.
	 */
	private static final String OPT_INFO_CLOCK = "-info-clock"; //$NON-NLS-1$

	//==========================================================================
	//  Member Variables
	//==========================================================================
	
	/**
	 * The string containing the command to execute to get the data.
	 */
	private String stubCommand = null;
	/**
	 * The clock database.
	 */
	private Object[] clockDB;

	//==========================================================================
	//  Methods
	//==========================================================================

	public ClockDB(TargetDiscovery targetDiscovery, String pkg)
	{
		// With no stub name the database stays empty, so both tables hold only CURRENT_VALUE.
		stubCommand = targetDiscovery.getEmulatorStubName();
		if (stubCommand != null) {
			StringBuilder sb = new StringBuilder(stubCommand);
			sb.append(SPACE);
			if (pkg != null) {
				// The package follows -p with no space, for example stub "emu" and package "ABC"
				// give "emu -pABC -info-clock".
				sb.append(OPT_PACKAGE).append(pkg).append(SPACE);
			}
			sb.append(OPT_INFO_CLOCK);
			clockDB = createFromCommand(sb.toString());
		} else {
			clockDB = new Object[0];
		}
	}

	/**
	 * Create the clock database from the XML output of a command.
	 * 
	 * @param command the command producing the XML clock description.
	 * @return clock database.
	 */
	private Object[] createFromCommand(String command)
	{
		ClockFactory factory = new ClockFactory();
		return parseXML(command, factory);
	}

	/**
	 * @return the crystal table.
	 */
	public String[] getCrystals()
	{
		return getValues(Clock.iT_CRYSTAL);
	}

	/**
	 * @return the PLL table.
	 */
	public String[] getPLLs()
	{
		return getValues(Clock.iT_PLL);
	}

	/**
	 * @param type the clock element type from which to build the table.
	 * @return the table of values for the given type.
	 */
	private String[] getValues(int type)
	{
		Object[] items = AbstractXMLElement.findType(clockDB, type);
		ArrayList<String> valueList = new ArrayList<String>();
		// CURRENT_VALUE is always entry 0, so the returned table is never empty even when the
		// target reports no values.
		valueList.add(CURRENT_VALUE);
		for (Object item : items) {
			Clock clock = (Clock)item;
			String values = clock.getProperty("characters"); //$NON-NLS-1$
			// Split the list of clock values
			String value[] = values.split(SEP);
			// Each comma-separated piece becomes its own entry, so "12,16" adds "12" and "16".
			// Pieces are not trimmed, so "12, 16" gives " 16". Trailing empty pieces are dropped
			// by split.
			for (String element : value) {
				valueList.add(element);
			}
		}
		String[] valList = new String[valueList.size()];
		valueList.toArray(valList);
		return valList;
	}

}
