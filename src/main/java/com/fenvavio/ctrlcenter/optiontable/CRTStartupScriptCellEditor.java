/*
 * A dialog-backed cell editor lets a user pick a startup script file. Its button opens an SWT open
 * dialog filtered to *.crs and pointed at the scripts home directory, with the value given at
 * construction preselected. The dialog reopens until the user cancels or picks an existing .crs
 * file directly inside that directory. The picked file's bare name becomes the cell's value.
 */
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
 * The CellEditor iff the option is a StartupScript
 */
public class CRTStartupScriptCellEditor extends DialogCellEditor
{
	private String initialValue;						// Initially stored value to be shown by File Dialog
	
	private final static String STARTUP_SCRIPT_EXTENSION	= "*.crs";	// Allow Startups Scripts to be selected
	private final static String TITLE						= "Choose Startup Script";
	
	public CRTStartupScriptCellEditor(Composite parent, String value)
	{
		super(parent);
		
		initialValue = value;
	}
	
	/**
	 * Show a FileDialog focused on the scripts folder and return the script name (if valid).
	 */
	@Override
	protected Object openDialogBox(Control cellEditorWindow)
	{
		FileDialog dialog = new FileDialog(cellEditorWindow.getShell(), SWT.OPEN);
		dialog.setText(TITLE);
		dialog.setFilterExtensions(new String []{ STARTUP_SCRIPT_EXTENSION });
        dialog.setFileName(initialValue);
        
        IPath scripts = Utils.getScriptsHome();
        dialog.setFilterPath(scripts.toOSString());
        
        String res;
        // Each rejected pick shows a message and loops back to reopen the dialog; only cancel, a
        // null from open, ends the loop.
        while ( (res = dialog.open()) != null )
        {
        	IPath path = new Path(res);
        	// The parent path must equal the scripts directory exactly, so a file such as
        	// scripts/sub/a.crs is rejected.
        	if ( path.removeLastSegments(1).equals(scripts) )
        	{
        		if ( path.toFile().exists() )
        		{
	        		// Only the last segment is kept, for example start.crs rather than its full
	        		// path.
	        		String script = path.lastSegment();
	                if ( script.matches(".*\\.crs") )
	                	return script;
	                
	                Reporter.showMessageBox(TITLE, "Script file must match " + STARTUP_SCRIPT_EXTENSION, 2);
	                continue;
        		}
        		
                Reporter.showMessageBox(TITLE, "Script does not exist", 2);
        		continue;
        	}
        	
            Reporter.showMessageBox(TITLE, "script not in the Scripts directory", 2);
        }
        
        // A null result on cancel leaves the cell's existing value unchanged.
        return null;
	}
}
