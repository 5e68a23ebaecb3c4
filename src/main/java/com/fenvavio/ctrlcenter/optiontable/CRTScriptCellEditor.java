package com.fenvavio.ctrlcenter.optiontable;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This class provides cell editor interface to edit script files
 * 
 */
public class CRTScriptCellEditor extends DialogCellEditor
{
	private final String fInitialValue;
	private final String fTitle;
	private final IProject fProject;

	/**
	 * Constructor
	 * 
	 * @param parent parent control to attach this cell
	 * @param title title to be used for this cell in dialogs
	 * @param project project to browse for scripts
	 * @param value current value of this cell
	 */
	public CRTScriptCellEditor(Composite parent, String title, IProject project, String value)
	{
		super(parent);
		fTitle = title;
		fInitialValue = value;
		fProject = project;
	}

	/**
	 * This method is invoked for the dialog cell editor when the button is selected on this
	 * cell.
	 */
	protected Object openDialogBox(Control cellEditorWindow)
	{
		// The dialog always starts from the value captured at construction, not from any value
		// picked earlier in this editor.
		CRTScriptBrowserDialog dlg = new CRTScriptBrowserDialog(cellEditorWindow.getShell(), fTitle, fProject, fInitialValue);
		
		if (dlg.open() == Dialog.OK)
		{
			return dlg.getPath();
		}
		// When openDialogBox returns null, DialogCellEditor leaves the cell value unchanged, so
		// Cancel keeps the old script.
		return null;
	}
}
