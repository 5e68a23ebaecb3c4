// Replacement of the maker's library class: one entry of a GadgetDialog (id, label, tooltip, a String
// value, style, grid columns); each kind creates its controls and reads its value back from them.
package com.fenvavio.utils.dialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class GadgetData {
	protected String id;
	protected String label;
	protected String tooltip;
	protected String value;
	protected int style;
	/** Grid cells the gadget takes in its container; 0 takes the whole row. */
	protected int columns;
	protected boolean noLoad;
	/** The main control, once created: values are read from the gadget while it is not disposed. */
	protected Control control;
	/** Set by the dialog once its controls are built; changes are then reported to it. */
	GadgetDialog dialog;
	private int fieldSpan;

	protected GadgetData(String id, int style, String label, String tooltip, String value, int columns) {
		this.id = id;
		this.style = style;
		this.label = label;
		this.tooltip = tooltip;
		this.value = value;
		this.columns = columns;
	}

	/** The first gadget with this id, or null. */
	public static GadgetData findName(String name, GadgetData[] gadgets) {
		if (gadgets != null)
			for (GadgetData g : gadgets)
				if (g.id != null && g.id.equals(name))
					return g;
		return null;
	}

	/** The lists one after the other, as one list. */
	public static GadgetData[] mergeGadgets(GadgetData[][] lists) {
		List<GadgetData> all = new ArrayList<>();
		for (GadgetData[] list : lists)
			if (list != null)
				all.addAll(Arrays.asList(list));
		return all.toArray(new GadgetData[0]);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** A gadget marked so is neither loaded from nor stored into the dialog settings. */
	public void setNoLoad(boolean noLoad) {
		this.noLoad = noLoad;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	/** The value the control shows now (called only while the control exists). */
	public String getWidgetValue() {
		return value;
	}

	/** Creates the controls in the parent (a composite with a GridLayout); returns the main one. */
	protected Control create(Composite parent) {
		return null;
	}

	/** Takes the value from the controls; ok is true when the dialog's OK reads it. */
	protected void read(boolean ok) {
		if (alive())
			value = getWidgetValue();
	}

	protected boolean alive() {
		return control != null && !control.isDisposed();
	}

	/** Tells the dialog that the user changed something, so it validates again. */
	protected void changed() {
		if (dialog != null)
			dialog.checkValues();
	}

	protected static int cols(Composite parent) {
		return ((GridLayout) parent.getLayout()).numColumns;
	}

	/**
	 * Puts a label with the text (none for null or "") and returns the composite for the field and
	 * its extra controls: the parent when the gadget's cells hold them all, else a row of their own.
	 */
	protected Composite row(Composite parent, String text, int extras) {
		boolean labelled = text != null && !text.isEmpty();
		int parts = (labelled ? 1 : 0) + 1 + extras;
		int span = columns > 0 ? Math.min(columns, cols(parent)) : cols(parent);
		Composite row = parent;
		fieldSpan = span - parts + 1;
		if (fieldSpan < 1) {
			row = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(parts, false);
			layout.marginWidth = layout.marginHeight = 0;
			row.setLayout(layout);
			row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
			fieldSpan = 1;
		}
		if (labelled) {
			Label l = new Label(row, SWT.NONE);
			l.setText(text);
			l.setToolTipText(tooltip);
		}
		return row;
	}

	/** Lays out the field made after row() over its cells and makes it the main control. */
	protected <T extends Control> T field(T c) {
		c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, fieldSpan, 1));
		c.setToolTipText(tooltip);
		control = c;
		return c;
	}
}
