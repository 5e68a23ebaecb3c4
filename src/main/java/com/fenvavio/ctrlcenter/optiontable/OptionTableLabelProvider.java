package com.fenvavio.ctrlcenter.optiontable;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.config.target.TargetElement;
import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.ctrlcenter.preferences.ICtrlCenterConstants;
import com.fenvavio.utils.xmlparser.IXMLElement;

import java.util.Objects;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The label provider for the Option Table
 */
public class OptionTableLabelProvider extends ColumnLabelProvider
{
	int columnIndex;
	private TargetConfig targetConfig = null;
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
	/**
	 * Loading this class calls Display.getDefault(), so it should first be loaded on the UI
	 * thread. System colors are not disposed here.
	 */
	private static final Color REQUIRED_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_RED);
	
	/**
	 * Constructor
	 * @param columnIndex
	 */
	public OptionTableLabelProvider(int columnIndex)
	{
		this.columnIndex = columnIndex;
	}
	
	public void dispose()
	{
	}
	
	/**
	 * Find the var element below source whose var name matches the name
	 * 
	 * @param source
	 * @param name
	 * @return the matching TargetElement, or null
	 */
	private TargetElement findParentVar(IXMLElement source, String name)
	{
		Object [] elements = TargetElement.findType(source, 5);
		
		for ( int i = 0; i < elements.length; i++ )
		{
			TargetElement el = (TargetElement) elements[i];
			String varName = el.getProperty(TargetElement.sP_VAR);
			if ( name.equals(varName) )
				return el;
		}
		
		return null;
	}

	public Color getBackground(Object element)
	{
		return null;
	}
	
	/**
	 * Get an default value for this option, based on that set for the target 
	 * that is currently open for editing.
	 * 
	 * @param property
	 * @return the default value (or null)
	 */
	private String getDefaultFromTargetConfig(String property)
	{
		  String result = null;
		  
		  if ( targetConfig != null )
		  {
			  // Only "package" is taken from the target config. "speed" and other names give null,
			  // so the definition's default applies.
			  if ( property.equalsIgnoreCase("package") )
				  result = targetConfig.getPackage();
			  else if ( property.equalsIgnoreCase("speed") )
			  {
				  // TODO set default speed
			  }
		  }

		  return result;
	}
	
	/**
	 * Get the default value for this option using the initFrom if
	 * specified or the default provided by the Definition file.
	 * 
	 * @param el
	 * @return the default value (or null)
	 */
	private String getDefaultValue(IXMLElement el)
	{
		String result = null;
		String initFrom = el.getProperty(TargetElement.sP_INITFROM);
		
		// initFrom overrides the definition default only when the target config yields a non-null
		// value.
		if ( initFrom != null )
			result = getDefaultFromTargetConfig(initFrom);
		
		if ( result == null )
			result = el.getProperty(TargetElement.sP_DEFAULT);

		return result;
	}

	public Color getForeground(Object element)
	{
		if ( element instanceof IXMLElement )
		{
			IXMLElement el = (IXMLElement) element;
			if ( isRequired(el) )
			{
				String value = el.getProperty(TargetElement.sP_VALUE);
				// Required options are drawn in red while their value is missing or blank.
				if ( value == null || value.trim().length() == 0 )
					return REQUIRED_COLOR;
			}
		}
		
		return null;
	}

	public Image getImage(Object element)
	{
		// must be column 0
		if (columnIndex != 0)
			return null;
		
		// use icon depending on if env or select type
		String result = ICtrlCenterConstants.sIMG_EDIT;
		// Rows with children get the "choice" icon, and all others get "edit".
		if ( element instanceof IXMLElement )
			if ( ((IXMLElement)element).hasChildren() )
				result = ICtrlCenterConstants.sIMG_CHOICE;
		
		return Activator.getDefault().getImage(result);
	}
	
	/**
	 * Use either the parent var or use this value.
	 * 
	 * @param el
	 * @return the text to use for this element
	 */
	private String getText(IXMLElement el)
	{
		String value = el.getProperty(TargetElement.sP_VALUE);
		
		if ( value == null )
		{
			String parentVar = el.getProperty(TargetElement.sP_PARENT);
			if ( parentVar != null )
			{
				TargetElement parent = findParentVar(el.getParent(), parentVar);
				if ( parent != null )
				{
					String parentProp = el.getProperty(TargetElement.sP_PROPERTY);
					value = parent.getProperty(parentProp);

					el.setProperty(TargetElement.sP_VALUE, value);
				}
			}
		}
		
		// Without a value of its own or from a parent variable, the option shows its default.
		return value == null ? getValue(el) : value;
	}

	public String getText(Object element)
	{
		if ( element instanceof IXMLElement )
		{
			IXMLElement el = (IXMLElement) element;

			String result = EMPTY_STRING;
			// Column 0 shows the name, 1 the value and 2 the description. Any other index shows
			// empty text.
			switch ( columnIndex )
			{
				case 0:	result = el.getProperty(TargetElement.sP_NAME);
						break;
						
				case 1:	result = getText(el);
						break;
						
				case 2:	result = el.getProperty(TargetElement.sP_DESCRIPTION);
						break;
			}
	
			return result;
		}
		
		return null;
	}
	
	@Override
	public String getToolTipText(Object element)
	{
		String result = null;
		
		if ( element instanceof IXMLElement )
		{
			IXMLElement el = (IXMLElement) element;
			// Markers are appended to the description in order, e.g. "Clock rate (required)[Not
			// editable]".
			result = el.getProperty(TargetElement.sP_DESCRIPTION);
			
			if ( isRequired(el) )
				result = Objects.toString(result, EMPTY_STRING).concat(" (required)"); //$NON-NLS-1$
			
			if ( "hidden".equalsIgnoreCase(el.getProperty(TargetElement.sP_MODE)) )
				result = Objects.toString(result, EMPTY_STRING).concat("[Not editable]"); //$NON-NLS-1$
		}
		
		return result;
	}
	
	/**
	 * Get the value for this option, or the Default
	 * @param el
	 * @return the value of this option
	 */
	private String getValue(IXMLElement el)
	{
		String result = el.getProperty(TargetElement.sP_VALUE);
		if ( result == null )
		{
			// Rendering changes the model: a null value is replaced by the default or the empty
			// string.
			result = getDefaultValue(el);
			if ( result == null )
				result = EMPTY_STRING;
			
			el.setProperty(TargetElement.sP_VALUE, result);	// to persist and be auto-refreshed by the table
		}
		
		return result;
	}
	
	/**
	 * Returns true iff the option is required
	 * @param el
	 * @return true if the option is required
	 */
	private boolean isRequired(IXMLElement el)
	{
		return Boolean.parseBoolean(el.getProperty(TargetElement.sP_REQUIRED));
	}
	
	public void setTargetConfig(TargetConfig targetConfig)
	{
		this.targetConfig  = targetConfig;
	}
}
