package com.fenvavio.ctrlcenter.optiontable;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.config.target.TargetElement;
import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.utils.xmlparser.IXMLElement;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class provides a way to modify the contents of Table Cell(s)
 */
public class OptionTableCellModifier implements ICellModifier
{
	TableViewer viewer;
	IOptionTableModifierCallback callback;
	TargetConfig targetConfig = null;
	
	/**
     * The constructor.
	 * @param tableViewer
	 * @param callback 
	 */
	public OptionTableCellModifier(TableViewer tableViewer, IOptionTableModifierCallback callback)
	{
		this.viewer = tableViewer;
		this.callback = callback;
	}

	/**
	 * @see ICellModifier#canModify
	 */
	public boolean canModify(Object element, String property)
	{
		int column = callback.getColumnNumber(property);
		if ( callback.isModifiable(column) )
		{
			if ( element instanceof TargetElement )
				if ( "hidden".equalsIgnoreCase( ((TargetElement)element).getProperty(TargetElement.sP_MODE) ) )
					return false;
			
			// Starting an edit also swaps this column's editor to suit the row. This must happen
			// before getValue and modify run for the row.
			switchCellEditor((TargetElement) element, property);
			return true;
		}

		return false;
	}
	
	private Object[] getEnums(TargetElement element)
	{
		 return IXMLElement.findType(element, 6);
	}
	
	private String [] getEnumValues(TargetElement element)
	{
		Object[] result = getEnums(element);
		String[] list = null;
		// Returns null rather than an empty array when there are no entries, so switchCellEditor
		// then passes null as the new editor.
		if ( result.length > 0 )
		{
			list = new String [result.length];

			for ( int i = 0; i < result.length; i++ )
			{
				TargetElement e = (TargetElement) result[i];
				String value = e.getProperty(TargetElement.sP_DISPLAY);
				// Display text is preferred, and the raw value is used when there is none.
				if ( value == null ) value = e.getProperty(TargetElement.sP_VALUE);
				
				list[i] = value;
			}
		}
		
		return list;
	}
	
	/**
	 * Get integer 'index' of the value specified
	 * 
	 * @param property
	 * @param value
	 * @return null if the value does not exist
	 */
	private Integer getIndex(String property, Object value)
	{
		String [] list = getItems(property);
		for ( int i = 0; i < list.length; i++ )
		{
			// Strings match ignoring case, e.g. "on" finds item "ON". The equals check covers
			// non-string values. The result is null when nothing matches.
			if ( value instanceof String && list[i].equalsIgnoreCase((String)value) )
				return i;
			
			if ( list[i].equals(value) )
				return i;
		}
		
		return null;
	}
	
	/**
	 * Find the items used for the CellEditor
	 * 
	 * @param property
	 * @return a list of items (String[]) 
	 */
	private String[] getItems(String property)
	{
		String [] items = new String [0];
		
		int column = callback.getColumnNumber(property);
		CellEditor [] editors = viewer.getCellEditors();
		// The column number must be a valid index into the viewer's editor array.
		CellEditor editor = editors[column];
		if ( editor instanceof ComboBoxCellEditor )
		{
			ComboBoxCellEditor e = (ComboBoxCellEditor) editor;
			items = e.getItems();
		}
		
		return items;
	}

	/**
	 * @see ICellModifier#getValue
	 */
	public Object getValue(Object element, String property)
	{
		Object result = null;
		
		if ( element instanceof TargetElement )
		{
			TargetElement el = (TargetElement) element;
			String value = el.getProperty(TargetElement.sP_VALUE);
			if ( value == null ) value = el.getProperty(TargetElement.sP_DEFAULT);
			
			// List options are edited by position, so the value here is an Integer index into the
			// combo items. For example, items {"A","B"} and value "b" give 1. modify turns the
			// index back into text with getValueFromIndex.
			if ( isList(el) )
				result = getIndex(property, value);
			else
				result = value;
		}
		
		return result;
	}
	
	/**
	 * Return the value if using an ComboBox, from the Index
	 * 
	 * @param property
	 * @param value
	 * @return the value at the Index specified 
	 */
	private String getValueFromIndex(String property, Object value)
	{
		String result = null;
		String [] list = getItems(property);
		
		if ( value instanceof Integer )
		{
			int index = (Integer) value;
			// An out-of-range index such as -1 gives null. modify then writes no property but
			// still notifies and refreshes.
			if ( index >= 0 && index < list.length )
				result = list[index];
		}
		
		return result;
	}
	
	/**
	 * Return true if this option should be a list (edited using a ComboBox)
	 *  
	 * @param el
	 * @return true if a list
	 */
	private boolean isList(TargetElement el)
	{
		if ( isPackage(el) )
			return true;
		
		if ( el.hasChildren() )
			return true;
		
		return false;
	}
	
	/**
	 * Returns true iff the option type is 'package'
	 * @param el
	 * @return true if this option is a package
	 */
	private boolean isPackage(TargetElement el)
	{
		String content = el.getProperty(TargetElement.sP_CONTENT);
		if ( content != null )
			return content.equalsIgnoreCase("package");
		
		// With no content property, the directory flag alone decides whether the option is a
		// package.
		return Boolean.parseBoolean(el.getProperty(TargetElement.sP_DIRECTORY));
	}
	
	/**
	 * Returns true iff the option type is 'startupScript'
	 * 
	 * @param el
	 * @return true if this option is a StartupScript
	 */
	private boolean isStartupScript(TargetElement el)
	{
		String content = el.getProperty(TargetElement.sP_CONTENT);
		if ( content != null )
			return content.equalsIgnoreCase("startupScript");
		
		return false;
	}

	/**
	 * @see ICellModifier#modify
	 */
	public void modify(Object item, String property, Object value)
	{
		if (!(item instanceof TableItem))
  			return;
		
		// A null value means the editor's validator rejected the input. Its error message is shown
		// and the element is left unchanged.
		if ( value == null )
		{
			int column = callback.getColumnNumber(property);
			String msg = callback.getCellEditor(column).getErrorMessage();
			if ( msg != null )
				Activator.showMessageBox(Messages.getString("OptionTableCellModifier.0"), msg, 2); //$NON-NLS-1$
			
			return;
		}

		TargetElement element = null;
		Object data = ((TableItem) item).getData();
		if ( data instanceof TargetElement )
			element = (TargetElement) data;
		
		if ( element == null )
			return;	// we should not update elements which are not vars

		if ( value instanceof Integer )	// must be the combo editor
			value = getValueFromIndex(property, value);

		if ( value instanceof String )	// arriving from combobox, or via dialog
		{
			element.setProperty(TargetElement.sP_VALUE, (String) value);
			element.setEnumValues((String) value, true);
		}

		// notify the viewer the data has changed
		callback.tableDataModified();
		viewer.refresh();
	}

	public void setTargetConfig(TargetConfig targetConfig)
	{
		this.targetConfig = targetConfig;
	}
	
	/**
	 * Change the Cell Editor used by this column
	 * 
	 * @param element
	 * @param property
	 */
	private void switchCellEditor(TargetElement element, String property)
	{
		CellEditor newCellEditor = null;
		
		if ( isPackage(element) )
		{
			// Package choices are the package names for the element's chip vendor.
			String [] list = TargetConfig.getPackageNames(element.getChipVendor());
			newCellEditor = new CRTComboBoxCellEditor(viewer.getTable(), list);
		}
		else if (isStartupScript(element))
		{
			// The script dialog opens on the current value of the edited property.
			String value = element.getProperty(property);
			newCellEditor = new CRTStartupScriptCellEditor(viewer.getTable(), value);
		}
		else
		{ // general list, used the list function
			String [] list = getEnumValues(element);
			if ( list != null )
				newCellEditor = new CRTComboBoxCellEditor(viewer.getTable(), list);
		}

		// remember the new Editor and attach a validator to the returned one
		int column = callback.getColumnNumber(property);
		CellEditor existingCellEditor = callback.setCellEditor(column, newCellEditor);
		// The validator goes on the editor returned by the callback, not necessarily
		// newCellEditor. With no validate property, no validator is attached.
		String validator = element.getProperty(TargetElement.sP_VALIDATE);		
		if ( existingCellEditor != null && validator != null )
			existingCellEditor.setValidator(new OptionTableCellValidator(validator));
	}
}
