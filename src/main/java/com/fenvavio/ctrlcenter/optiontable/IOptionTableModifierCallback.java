/*
 * A callback lets the cell modifier map property names to columns, check editability, swap column
 * editors and report table changes.
 */
package com.fenvavio.ctrlcenter.optiontable;

import org.eclipse.jface.viewers.CellEditor;

public interface IOptionTableModifierCallback
{
	public boolean isModifiable(int column);
	public CellEditor setCellEditor(int column, CellEditor editor);
	
	public int getColumnNumber(String name);
	public CellEditor getCellEditor(int columnNumber);
	
	public void tableDataModified();
}
