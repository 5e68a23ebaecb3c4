// Replacement of the maker's library class: a radio button of a GadgetDialog ("true" or "false");
// the radio buttons of one group exclude each other.
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;

public class GadgetRadioButton extends GadgetCheckbox {
	public GadgetRadioButton(String id, int style, String label, int columns) {
		this(id, style, label, Boolean.toString(false), columns);
	}

	public GadgetRadioButton(String id, int style, String label, String value, int columns) {
		super(id, label, null, Boolean.parseBoolean(value), columns);
		this.style = style | SWT.RADIO;
	}
}
