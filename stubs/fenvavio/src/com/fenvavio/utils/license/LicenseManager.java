// Stand-in for the maker's licence manager (a licence server): it always refuses, by throwing
// UNREGISTERED. No key or setting changes that.
package com.fenvavio.utils.license;

import com.fenvavio.utils.license.types.AbstractLicense;
import com.fenvavio.utils.license.types.UNREGISTERED;

public class LicenseManager {
	public void getLicense() throws AbstractLicense {
		throw new UNREGISTERED();
	}
}
