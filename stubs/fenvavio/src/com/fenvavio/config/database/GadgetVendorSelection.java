// Replacement of the maker's library class: a GadgetDialog gadget choosing a vendor and one of its
// packages (from the parts list); the dialog's OK writes the choice into the TargetConfig.
package com.fenvavio.config.database;

import com.fenvavio.utils.dialogs.GadgetData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class GadgetVendorSelection extends GadgetData {
	private final TargetConfig cfg;
	private String pkg;
	private Combo vendors;
	private Combo packages;

	/** The value is the vendor; cfg (may be null) gives the first choice and takes the result. */
	public GadgetVendorSelection(TargetConfig cfg) {
		super("vendor", SWT.NONE, "Vendor", null, cfg == null ? null : cfg.getVendor(), 0); //$NON-NLS-1$ //$NON-NLS-2$
		this.cfg = cfg;
		pkg = cfg == null ? null : cfg.getPackage();
	}

	@Override
	protected Control create(Composite parent) {
		vendors = field(new Combo(row(parent, label, 0), SWT.READ_ONLY));
		packages = field(new Combo(row(parent, "Package", 0), SWT.READ_ONLY)); //$NON-NLS-1$
		vendors.setItems(TargetConfig.getVendorNames());
		select(vendors, value);
		fillPackages();
		select(packages, pkg);
		vendors.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			fillPackages();
			changed();
		}));
		packages.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> changed()));
		return packages;
	}

	private void fillPackages() {
		packages.setItems(TargetConfig.getPackageNames(vendors.getText()));
		if (packages.getItemCount() > 0)
			packages.select(0);
	}

	/** Selects the item equal to s ignoring case, else the first one. */
	private static void select(Combo combo, String s) {
		String[] items = combo.getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].equalsIgnoreCase(s)) {
				combo.select(i);
				return;
			}
		if (items.length > 0)
			combo.select(0);
	}

	@Override
	protected void read(boolean ok) {
		if (!alive())
			return;
		value = vendors.getText();
		pkg = packages.getText();
		if (ok && cfg != null && !value.isEmpty()) {
			cfg.setVendor(value);
			if (!pkg.isEmpty())
				cfg.setPackage(pkg);
		}
	}
}
