// Stand-in for the maker's product configuration: the licence is reported expired, the licence is
// UNREGISTERED and every upgrade-checked feature is unsupported. No key or setting changes that.
package com.fenvavio.utils.config;

import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.license.extension.IUpgradeCheck;
import com.fenvavio.utils.license.types.AbstractLicense;
import com.fenvavio.utils.license.types.UNREGISTERED;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ProductConfiguration {
	private static final String PRODUCT = "Control Center (unlicensed)"; //$NON-NLS-1$

	private static final IUpgradeCheck UPGRADE_CHECK = new IUpgradeCheck() {
		public boolean isFeatureSupported(String feature) {
			return false;
		}

		public boolean isFeatureDisallowed(String feature) {
			return true;
		}

		public String getUpgradeMessage(boolean html) {
			return "A licensed edition is needed for this feature."; //$NON-NLS-1$
		}

		public void displayUpgradeMessage(Shell shell, String title, String feature, String message) {
			MessageDialog.openInformation(shell, title, message);
		}
	};

	public static IUpgradeCheck getUpgradeCheck() {
		return UPGRADE_CHECK;
	}

	public static AbstractLicense getLicense() {
		return new UNREGISTERED();
	}

	public static String getProductName(boolean full) {
		return PRODUCT;
	}

	public static ProductConfiguration getConfigurationSettings() {
		return new ProductConfiguration();
	}

	/** The licence has expired: the user is told and true is returned. */
	public boolean checkLicenseExpired(String title) {
		Reporter.showMessageBox(title, PRODUCT + ": the licence has expired.", Reporter.ERROR); //$NON-NLS-1$
		return true;
	}
}
