/*
 * Shows a single-selection list of launch configuration type names in a titled dialog and records
 * which type the user picked, for callers to read with getSelected. The dialog area builds the
 * empty list. Once the button bar exists, the list is filled, its first entry is preselected and
 * OK is enabled only when there is something to pick. Clicking an entry updates the selection, and
 * double-clicking also confirms the dialog.
 */
package com.fenvavio.ctrlcenter.launch;

import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class LaunchConfigSelectionDialog extends TitleAreaDialog {
	
	ILaunchConfigurationType[] types;
	ILaunchConfigurationType selected;
	private List list;

	public LaunchConfigSelectionDialog(Shell parentShell, ILaunchConfigurationType[] types) {
		super(parentShell);
		this.types = types;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	    initializeWidgets();	
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
	    Composite composite = (Composite) super.createDialogArea(parent);
		int columns = 3;

	    /* create a composite with standard margins and spacing */
	    Composite c = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();   
	    layout.makeColumnsEqualWidth = true;
	    layout.numColumns = columns;
	    layout.verticalSpacing = 10;
	    c.setLayout(layout);
	    c.setLayoutData(new GridData(GridData.FILL_BOTH));
	    c.setFont(parent.getFont());
	    
	    SelectionAdapter sa = new SelectionAdapter() {
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				handleSelection(e.widget, true);
			}
			
	    	@Override
	    	public void widgetSelected(SelectionEvent e) {
	    		handleSelection(e.widget, false);
	    	}
	    };

	    list = new List(c, SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE);
	    GridData d = setLayoutData(list, columns);
	    d.heightHint = 100;
	    d.widthHint = 350;
	    list.setLayoutData(d);
	    list.addSelectionListener(sa);

	    return c;
	}
	
	
	public ILaunchConfigurationType getSelected() {return selected;}

	private void handleSelection(Widget source, boolean doubleClick) {
		if (source == list) {
			// List positions match the types array because entries are added in array order, so
			// index 2 selects types[2]; -1 means nothing is selected.
			int idx= list.getSelectionIndex();
			if (idx == -1)
				return;
			selected = types[idx];
			getButton(Dialog.OK).setEnabled(true);
			if (doubleClick)
				okPressed();
		}
	}

	private void initializeWidgets() {
	    setTitle("Launch Configuration Selection"); //$NON-NLS-1$
		
	    for (int i=0; i < types.length; ++i) {
	    	list.add(types[i].getName());
	    }
	    
	    list.select(0);
	    // An empty types array leaves selected null, and OK stays disabled below.
	    if (types.length > 0) {
	    	selected = types[0];
	    }
		
	    int n = list.getItemCount();
	    if (n > 0) {
	        setMessage(String.format("%d Launch configurations found. Select one", n)); //$NON-NLS-1$
	    }
	    getButton(Dialog.OK).setEnabled(n > 0);	
	}    

	private GridData setLayoutData(Control control, int columns) {
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
	    data.horizontalSpan = columns;
	    control.setLayoutData(data);
	    return data;
	}	
}
