/*
 * Gadget dialog holding a single vendor selection gadget built from the given target config. The
 * constructor assigns the config before calling getDialogData, because the gadget is built from
 * it. getTargetConfig returns that same config reference.
 */
package com.fenvavio.ctrlcenter.utilities.flash;

import com.fenvavio.config.database.GadgetVendorSelection;
import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetDialog;

import org.eclipse.swt.widgets.Shell;

public class VendorSelectionDialog extends GadgetDialog {
	private TargetConfig targetConfig;
	private GadgetVendorSelection vendorSelector;
	

	public VendorSelectionDialog(Shell parentShell, TargetConfig cfg) {
		super(parentShell);
		this.targetConfig = cfg;
		setData(getDialogData());
	}

	
	private GadgetData[] getDialogData() {
		vendorSelector = new GadgetVendorSelection(targetConfig);
		return new GadgetData[] { vendorSelector };
	}
	
	public TargetConfig getTargetConfig() {
		return targetConfig;
	}
}
