package com.fenvavio.ctrlcenter.optiontable;

import com.fenvavio.config.target.TargetElementDB;
import com.fenvavio.utils.xmlparser.IXMLElement;
import com.fenvavio.utils.xmlparser.XMLElementContentProvider;

/**
 * This class implements an IContentProvider for the Options Table.
 * 
 * it provides a method to return the set of TargetElements that are Var(s)
 */
public class OptionTableContentProvider extends XMLElementContentProvider
{

	/**
	 * Gets all the configurationParams from the TargetElement Array
	 * 
	 * @param parent
	 * @return Array of Object, containing only TargetElement(s)
	 */
	private Object[] getConfigurationParams(Object[] parent)
	{
		return IXMLElement.findType(parent, 5);
	}
	
	/**
	 * Gets the configurationParams from the DB root and return them as an array
	 * 
	 * @param parent
	 * @return array of Objects
	 */
	@Override
	public Object[] getElements(Object parent)
	{
		// A DB root and a plain array are filtered the same way. Any other input gives an empty
		// array, never null, so the viewer shows no rows.
		if (parent instanceof TargetElementDB)
			return getConfigurationParams(((TargetElementDB) parent).getDB());
		else if ( parent instanceof Object [] )
			return getConfigurationParams((Object [])parent);
		
		return new Object [0];
	}
}
