package com.fenvavio.ctrlcenter.optiontable;

import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

/**
 * This class provides cell editor interface to edit server script files
 * 
 */
public class CRTServerScriptCellEditor extends DialogCellEditor
{
	private final String initialValue;
	/**
	 * This is the wildcard pattern "*.scp" used by the FileDialog filter.
	 */
	private final static String SERVER_SCRIPT_EXTENSION = "*" + ".scp"; 
	private final static String SERVER_SCRIPT_NAME = "Server scripts";
	private final static String TITLE = "Choose Server Script";

	/**
	 * Constructor
	 * 
	 * @param parent parent control to attach this cell
	 * @param value current value of this cell
	 */
	public CRTServerScriptCellEditor(Composite parent, String value)
	{
		super(parent);
		
		initialValue = value;
	}

	/**
	 * This method is invoked for the dialog cell editor when the button is selected on this
	 * cell.
	 */
	protected Object openDialogBox(Control cellEditorWindow)
	{
		FileDialog dlg = new FileDialog(cellEditorWindow.getShell(), SWT.OPEN);
		dlg.setText(TITLE);
		dlg.setFilterExtensions(new String[] {SERVER_SCRIPT_EXTENSION});
		dlg.setFilterNames(new String[] { SERVER_SCRIPT_NAME });
		dlg.setFileName(initialValue);
		IPath scripts = Utils.getLinkServerScriptsHome();
		dlg.setFilterPath(scripts.toOSString());
		
		String filename;
		// The dialog reopens after each rejected choice until a file is accepted or the user
		// cancels.
		while ( (filename = dlg.open()) != null)
		{
			IPath path = new Path(filename);
			String file = path.lastSegment();
			// "-" clears the script setting
			if (file.equals("-"))
				return "";
			// Only files directly in the scripts directory are accepted, and they are returned by
			// bare name. Files in subfolders are rejected. The IPath equality is exact.
			if (path.removeLastSegments(1).equals(scripts))
			{
				if (path.toFile().exists())
					return file;
				Reporter.showMessageBox(TITLE, "Script does not exist", 2);
			}
			else
				Reporter.showMessageBox(TITLE, "script not in the Scripts directory", 2);
		}
		// Cancel returns null, so the cell keeps its previous value.
		return null;
	}
}
