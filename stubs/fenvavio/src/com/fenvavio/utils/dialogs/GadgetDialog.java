// Replacement of the maker's library class: a title-area dialog built from a flat list of gadgets
// (groups, tabs, fields); values are read back on every change (then validated) and on OK.
package com.fenvavio.utils.dialogs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class GadgetDialog extends TitleAreaDialog {
	/** The title area's image, if a subclass sets one. */
	protected Image titleImage;
	/** The title area's message. */
	protected String dialogMessage;
	private String dialogTitle;
	private GadgetData[] data = new GadgetData[0];
	private final List<IGadgetValidator> validators = new ArrayList<>();
	private int columns = 2;

	public GadgetDialog(Shell shell) {
		this(shell, null, null);
	}

	public GadgetDialog(Shell shell, String title, String message) {
		super(shell);
		dialogTitle = title;
		dialogMessage = message;
	}

	public void setData(GadgetData[] data) {
		this.data = data == null ? new GadgetData[0] : data;
	}

	/** The gadgets; their values are the defaults until the dialog reads its controls. */
	public GadgetData[] getData() {
		return data;
	}

	public void addValidator(IGadgetValidator validator) {
		validators.add(validator);
	}

	/** Grid columns of the dialog area. */
	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setDialogTitle(String title) {
		dialogTitle = title;
	}

	/** Gives the gadgets the values saved by their ids (a null section holds none). */
	public void loadSettings(IDialogSettings section, GadgetData[] gadgets) {
		if (section != null)
			for (GadgetData g : gadgets)
				if (g.id != null && !g.noLoad && section.get(g.id) != null)
					g.setValue(section.get(g.id));
	}

	/** Saves the gadgets' values by their ids, except those marked setNoLoad(true). */
	public void storeSettings(IDialogSettings section, GadgetData[] gadgets) {
		for (GadgetData g : gadgets)
			if (g.id != null && !g.noLoad && g.getValue() != null)
				section.put(g.id, g.getValue());
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (dialogTitle != null)
			shell.setText(dialogTitle);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	public void create() {
		super.create();
		if (dialogTitle != null)
			setTitle(dialogTitle);
		if (titleImage != null)
			setTitleImage(titleImage);
		if (dialogMessage != null)
			setMessage(dialogMessage);
		checkValues();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite top = new Composite(area, SWT.NONE);
		top.setLayout(new GridLayout(Math.max(1, columns), false));
		top.setLayoutData(new GridData(GridData.FILL_BOTH));
		Deque<Composite> open = new ArrayDeque<>();
		open.push(top);
		TabFolder folder = null; // the folder of the tab closed just before, for a next tab
		for (GadgetData g : data) {
			TabFolder last = folder;
			folder = null;
			Composite into = open.peek();
			if (g instanceof GadgetGroup && g.label == null) { // closes the open group or tab
				if (open.size() > 1 && open.pop().getParent() instanceof TabFolder f && g instanceof GadgetTab)
					folder = f;
			} else if (g instanceof GadgetTab) {
				if (last == null) {
					last = new TabFolder(into, SWT.NONE);
					last.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, GadgetData.cols(into), 1));
					last.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> checkValues()));
				}
				open.push((Composite) g.create(last));
			} else if (g instanceof GadgetGroup)
				open.push((Composite) g.create(into));
			else
				g.create(into);
		}
		for (GadgetData g : data)
			g.dialog = this;
		return area;
	}

	/** Reads the values from the controls and runs the validators: a message keeps OK disabled. */
	void checkValues() {
		readValues(false);
		String message = null;
		for (IGadgetValidator validator : validators)
			if (message == null)
				message = validator.validate(data);
		setErrorMessage(message);
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null)
			ok.setEnabled(message == null);
	}

	private void readValues(boolean ok) {
		for (GadgetData g : data)
			g.read(ok);
	}

	@Override
	protected void okPressed() {
		readValues(true);
		super.okPressed();
	}
}
