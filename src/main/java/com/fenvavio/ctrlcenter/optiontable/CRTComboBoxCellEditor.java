/*
 * Option-table combo cell editor that hooks a selection listener onto the CCombo made by the
 * superclass; the listener routes through focusLost, which this class overrides only to call the
 * superclass.
 */
package com.fenvavio.ctrlcenter.optiontable;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CRTComboBoxCellEditor extends ComboBoxCellEditor {
    
    /**
     * No control is built yet; create must be given a parent before use.
     */
    public CRTComboBoxCellEditor(){
        super();
    }
    
    public CRTComboBoxCellEditor(Composite parent, String[] items) {
        super(parent, items);
    }

    public CRTComboBoxCellEditor(Composite parent, String[] items, int style) {
        super(parent, items, style);
    }

    @Override
    protected Control createControl(Composite parent) {
        // The superclass builds a CCombo, which makes the cast hold.
        CCombo combo = (CCombo) super.createControl(parent);
        // selecting an item ends editing like a focus loss
        combo.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e){
                focusLost();
            }       
        });
        
        return combo;
    }

    @Override
    protected void focusLost(){
        super.focusLost();
    }
}
