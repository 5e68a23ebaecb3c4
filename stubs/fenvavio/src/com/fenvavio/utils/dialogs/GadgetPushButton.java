// Replacement of the maker's library class: a push button of a GadgetDialog that calls
// buttonPushed(id) when pressed.
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class GadgetPushButton extends GadgetData {
	public GadgetPushButton(String id, String label, String tooltip) {
		super(id, SWT.PUSH, label, tooltip, null, 0);
	}

	@Override
	protected Control create(Composite parent) {
		Button button = field(new Button(row(parent, null, 0), style));
		button.setText(label);
		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> buttonPushed(id)));
		return button;
	}

	/** Called with the gadget's id when the button is pressed. */
	public void buttonPushed(String id) {
	}
}
