/*
 * Preference page that edits the command templates in the activator's preference store, with one
 * string editor per key laid out in a grid. Labels come from Messages, and the four editors for
 * the binary, hex, S-record and strip commands override getTextControl to attach the shared
 * tooltip PrefPage_0.
 */
package com.fenvavio.ctrlcenter.preferences;

import com.fenvavio.ctrlcenter.Activator;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PrefPage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage 
{
	/** Initialise the preferences */
	public PrefPage() 
	{
		super(GRID);
		// Set in the constructor so the field editors, created later, load and store their values
		// in the plug-in's store.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	/*
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) 
	{
	}
	/*
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	protected void createFieldEditors() 
	{
		// Eight editors are added; the flag, pause and abort settings from the initializer get
		// none here.
		addField(new StringFieldEditor(ICtrlCenterConstants.P_INFORMATION_COMMAND, Messages.PrefPage_1, getFieldEditorParent()));
		addField(new StringFieldEditor(ICtrlCenterConstants.P_SIZE_CMD, Messages.PrefPage_2, getFieldEditorParent()));
		addField(new StringFieldEditor(ICtrlCenterConstants.P_BINARY_CMD, Messages.PrefPage_3, getFieldEditorParent()) 
		{	
			// Every call sets the same tooltip again, so the text control carries it whether it
			// was just created or reused.
			public Text getTextControl(Composite parent)
			{
				Text txt = super.getTextControl(parent);
				txt.setToolTipText(Messages.PrefPage_0);
				return txt;
			}
		});
	  	addField(new StringFieldEditor(ICtrlCenterConstants.P_HEX_CMD, Messages.PrefPage_4, getFieldEditorParent()) 
	  	{	
				public Text getTextControl(Composite parent)
				{
					Text txt = super.getTextControl(parent);
					txt.setToolTipText(Messages.PrefPage_0);
					return txt;
				}
	  	});
		addField(new StringFieldEditor(ICtrlCenterConstants.P_SREC_CMD, Messages.PrefPage_5,
			getFieldEditorParent()) 
		{	
			public Text getTextControl(Composite parent)
			{
				Text txt = super.getTextControl(parent);
				txt.setToolTipText(Messages.PrefPage_0);
				return txt;
			}
		});
		addField(new StringFieldEditor(ICtrlCenterConstants.P_STRIP_CMD, Messages.PrefPage_6, getFieldEditorParent()) 
		{	
			public Text getTextControl(Composite parent)
			{
				Text txt = super.getTextControl(parent);
				txt.setToolTipText(Messages.PrefPage_0);
				return txt;
			}
		});
		addField(new StringFieldEditor(ICtrlCenterConstants.P_DISASS_CMD, Messages.PrefPage_7, getFieldEditorParent()));
		// Edits the extension, whose default "dis" has no leading dot.
		addField(new StringFieldEditor(ICtrlCenterConstants.P_DISASS_EXT, Messages.PrefPage_8, getFieldEditorParent()));
	}
}
