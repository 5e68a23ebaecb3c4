/*
 * Lets the user edit the init, run and server scripts of a target configuration held as XML.
 * setData parses the XML into configDB and must run before the dialog opens, because
 * createDialogArea fills the widgets from configDB through initContents. From then on every text
 * edit and every click on the wait check box is written at once into the matching element of
 * configDB by saveChanges and saveScript, and getData turns the edited tree back into XML. Only
 * the first element of each script type is shown and updated.
 */
package com.fenvavio.ctrlcenter.gui;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.config.target.TargetElement;
import com.fenvavio.config.target.TargetElementDB;
import com.fenvavio.utils.xmlparser.AbstractXMLElement;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class EditScriptsDialog extends TitleAreaDialog 
{
	//========================================================================
	//  Member Variables
	//========================================================================

	// Dialog title and message
	static String dialogMessage = Messages.getString("EditScriptsDialog.4"); //$NON-NLS-1$
	static String dialogTitle = Messages.getString("EditScriptsDialog.5"); //$NON-NLS-1$

	// Command Widgets
	private Text initCommandText;
	private Text runCommandText;
	private Text serverText;
	private Text timeoutText;
	private Text serverName;
	private Button waitButton;

	private Group serverGroup;

	// Data
	private final TargetElementDB targetDB = new TargetElementDB();
	/**
	 * Parsed configuration set by setData; every read and write of script properties goes through
	 * this array.
	 */
	private Object[] configDB;

	//========================================================================
	//  Dialog methods
	//========================================================================

	public EditScriptsDialog(Shell parentShell) 
	{
		super(parentShell);
	}

	@Override
	public Control createContents(Composite parent) {
		// The title and message are set after the super call, since that call builds the title
		// area they are shown in.
		Control control = super.createContents(parent);
		setTitle(dialogTitle);
		setMessage(dialogMessage);
		return control;
	}

	private void createDebuggerGroup(Composite comp)
	{
		Group cmdGroup = new Group(comp, SWT.NONE);
		cmdGroup.setText(Messages.getString("EditScriptsDialog.0")); //$NON-NLS-1$
		// Each label takes the first of three columns and the text after it spans all three, so
		// the text wraps onto its own full-width row under its label.
		cmdGroup.setLayout(new GridLayout(3, false));
		cmdGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmdGroup.setFont(comp.getFont());

		Label label;
		
		label = new Label(cmdGroup, SWT.NONE);
		label.setText(Messages.getString("EditScriptsDialog.6"));  //$NON-NLS-1$
		
		initCommandText = new Text(cmdGroup, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.heightHint = 75;
		initCommandText.setLayoutData(gd);

		label = new Label(cmdGroup, SWT.NONE);
		label.setText(Messages.getString("EditScriptsDialog.7"));  //$NON-NLS-1$
		
		runCommandText = new Text(cmdGroup, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.heightHint = 75;
		runCommandText.setLayoutData(gd);
	}

	@Override
	protected Control createDialogArea(Composite parent) 
	{
		Composite main = (Composite) super.createDialogArea(parent);

		Composite comp = new Composite(main, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 1;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		comp.setFont(parent.getFont());

		// Both groups must be built before the listeners are added and initContents runs, because
		// those steps use the widget fields these methods assign.
		createDebuggerGroup(comp);
		createServerGroup(comp);
		ModifyListener ml = new ModifyListener() 
		{
			public void modifyText(ModifyEvent evt)
			{
				saveChanges(evt.widget);
			}
		};

		// The listeners are in place before initContents fills the fields, so each setText there
		// also fires saveChanges and writes the shown text, already trimmed, back into its script.
		initCommandText.addModifyListener(ml);
		runCommandText.addModifyListener(ml);
		serverText.addModifyListener(ml);
		timeoutText.addModifyListener(ml);
		serverName.addModifyListener(ml);

		initContents();
		return comp;
	}

	private void createServerGroup(Composite comp)
	{
		serverGroup = new Group(comp, SWT.NONE);
		serverGroup.setText(Messages.getString("EditScriptsDialog.8")); //$NON-NLS-1$
		// Six columns fit one row of name label, name field, timeout label, timeout field, empty
		// label and check box; serverText spans all six and so gets a row of its own.
		serverGroup.setLayout(new GridLayout(6, false));
		serverGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		serverGroup.setFont(comp.getFont());

		Label label;
		label = new Label(serverGroup, SWT.NONE);
		label.setText(Messages.getString("EditScriptsDialog.1")); //$NON-NLS-1$
		
		serverName = new Text(serverGroup, SWT.BORDER);

		label = new Label(serverGroup, SWT.NONE);
		label.setText(Messages.getString("EditScriptsDialog.2")); //$NON-NLS-1$
		timeoutText = new Text(serverGroup, SWT.BORDER);

		label = new Label(serverGroup, SWT.NONE);
		// Empty label fills the cell before the check box so the row keeps its six cells.
		label.setText(""); //$NON-NLS-1$
		waitButton = new Button(serverGroup, SWT.CHECK);
		waitButton.setText(Messages.getString("EditScriptsDialog.3")); //$NON-NLS-1$
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		waitButton.setLayoutData(gd);
		// Saves the selection as the string "true" or "false" in the wait property of the first
		// server script.
		waitButton.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) {
			saveScript("server", TargetElement.sP_WAIT, Boolean.toString(waitButton.getSelection()));}});

		serverText = new Text(serverGroup, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 6;
		gd.heightHint = 50;
		serverText.setLayoutData(gd);
	}

	//========================================================================
	//  Public interface
	//========================================================================
	
	public String getData()
	{
		// Serializes configDB, which already holds every edit made in the dialog, since changes
		// are stored as they are typed.
		return AbstractXMLElement.toXML(configDB);
	}

	//========================================================================
	//  Private interface
	//========================================================================

	private void initContents()
	{
		boolean needServerGroup = false;
		// Script elements of the configuration
		Object[] scripts = AbstractXMLElement.findType(configDB, 1);
		Set<String> shown = new HashSet<>();
		for (Object scriptObj : scripts) {
			TargetElement script = (TargetElement)scriptObj;
			String type = script.getProperty(TargetElement.sP_TYPE);
			// Only the first script of a type is shown, as saveScript only updates that one.
			if (!shown.add(type))
				continue;
			Text text = null;
			if (type.equals("init")) { //$NON-NLS-1$
				text = initCommandText;
			} else if (type.equals("run")) { //$NON-NLS-1$
				text = runCommandText;
			} else if (type.equals("server")) { //$NON-NLS-1$
				text = serverText;
				needServerGroup = true;
				// A missing wait property reads as "false", leaving the box unchecked.
				boolean serverWait = Boolean.parseBoolean(script.getProperty(TargetElement.sP_WAIT, Boolean.toString(false)));
				waitButton.setSelection(serverWait);
				String timeout = script.getProperty(TargetElement.sP_TIMEOUT);
				// With no timeout or name property the field stays empty rather than showing a
				// placeholder.
				if (timeout != null) {
					timeoutText.setText(timeout);
				}
				String name = script.getProperty(TargetElement.sP_NAME);
				if (name != null) {
					serverName.setText(name);
				}
			}
			if (text != null) {
				String scriptText = script.getProperty(TargetElement.sP_SCRIPT);
				if (scriptText != null) {
					// Script text is shown without leading or trailing whitespace.
					text.setText(scriptText.trim());
				}
			}
		}
		// The server controls stay hidden unless a server script was found.
		serverGroup.setVisible(needServerGroup);
	}

	/**
	 * Store the contents of the modified widget in the matching script.
	 */
	private void saveChanges(Widget widget)
	{
		// Picks the script type and property from which widget fired, comparing by identity; for
		// example an edit in timeoutText sets the timeout property of the server script.
		if (widget == runCommandText) {
			saveScript("run", TargetElement.sP_SCRIPT, runCommandText.getText());  //$NON-NLS-1$
		} else if (widget == initCommandText) {
			saveScript("init", TargetElement.sP_SCRIPT, initCommandText.getText()); //$NON-NLS-1$
		} else if (widget == serverText) {
			saveScript("server", TargetElement.sP_SCRIPT, serverText.getText());  //$NON-NLS-1$
		} else if (widget == timeoutText) {
			saveScript("server", TargetElement.sP_TIMEOUT, timeoutText.getText());  //$NON-NLS-1$
		} else if (widget == serverName) {
			saveScript("server", TargetElement.sP_NAME, serverName.getText());  //$NON-NLS-1$
		}
	}

	/**
	 * Set a property on the first script of the given type.
	 */
	private void saveScript(String scriptType, String property, String text)
	{
		// Walks the same type-1 elements as initContents and stops at the first whose type
		// matches; if none matches, the edit is not stored anywhere.
		Object[] scripts = AbstractXMLElement.findType(configDB, 1);
		for (Object scriptObj : scripts) {
			TargetElement script = (TargetElement)scriptObj;
			String type = script.getProperty(TargetElement.sP_TYPE);
			if (type.equals(scriptType)) { 
				// A null text leaves the property as it was, though the loop still stops at this
				// script.
				if (text != null) {
					script.setProperty(property, text);
				}
				break;
			}
		}
	}

	/**
	 * Set the config data to edit
	 */
	public void setData(String configXML, TargetConfig targetConfig)
	{
		// Replaces configDB with a fresh parse of the given XML; call this before opening the
		// dialog so initContents has data to show.
		configDB = targetDB.parseConfig(configXML, "EditScriptsDialog", null, targetConfig); //$NON-NLS-1$
	}
}
