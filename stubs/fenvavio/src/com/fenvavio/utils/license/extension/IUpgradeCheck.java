// Replacement of the maker's interface: tells which product features the installed edition has.
package com.fenvavio.utils.license.extension;

import org.eclipse.swt.widgets.Shell;

public interface IUpgradeCheck {
	boolean isFeatureSupported(String feature);

	boolean isFeatureDisallowed(String feature);

	String getUpgradeMessage(boolean html);

	void displayUpgradeMessage(Shell shell, String title, String feature, String message);
}
