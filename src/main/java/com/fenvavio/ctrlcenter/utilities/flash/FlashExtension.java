/*
 * Wraps each configuration element contributed to the flash extension point, reading its vendor
 * and chip attributes once when constructed and creating the contributed dialog factory only when
 * a dialog is requested. getEntries reads every contribution from the Eclipse extension registry
 * and puts vendor-specific entries first. Entries whose vendor is the catch-all pattern are
 * appended last, and only when the product license allows the generic feature and is not an
 * evaluation license. Callers that take the first match therefore reach specific entries before
 * generic ones.
 */
package com.fenvavio.ctrlcenter.utilities.flash;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.license.types.EVALUATION;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;

public class FlashExtension {

	
	private static final String EXTENSION_ID = "com.fenvavio.ctrlcenter.flash"; //$NON-NLS-1$
	private static final String ATTRIBUTE_VENDOR = "vendor"; //$NON-NLS-1$
	private static final String ATTRIBUTE_FLASH_HANDLER = "flashHandler"; //$NON-NLS-1$
	private static final String ATTRIBUTE_CHIP = "chip"; //$NON-NLS-1$
	/**
	 * Used as a regex that matches any vendor, but isGenericVendor compares with exact string
	 * equality, so only this literal counts as generic.
	 */
	private static final String GENERIC_VENDOR = ".*"; //$NON-NLS-1$
	private String vendor;
	private String chip;
	private IConfigurationElement element;
    
	/**
	 * Builds a new array on every call, and it is empty when nothing is contributed.
	 */
	public static FlashExtension[] getEntries() {

		ArrayList<FlashExtension> fe = new ArrayList<FlashExtension>();
		// we make this list to keep all global entries at the end
		ArrayList<FlashExtension> globalList = new ArrayList<FlashExtension>(); 
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();

		IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_ID);

		for(int i = 0; i <elements.length; i++) {
			IConfigurationElement e = elements[i];
			
			FlashExtension newElem = new FlashExtension(e);
			
			if(newElem.isGenericVendor()) 
				globalList.add(newElem);
			else
				fe.add(newElem);
		}

		// only add the global flashes if the generic feature isn't disallowed and it isn't an evaluation license
		if(!ProductConfiguration.getUpgradeCheck().isFeatureDisallowed("generic") && //$NON-NLS-1$
		   (!(ProductConfiguration.getLicense() instanceof EVALUATION))) {
			// For contributions A (vendor X), G (".*") and B (vendor Y), the result is [A, B, G]
			// when the check passes and [A, B] otherwise.
			fe.addAll(globalList);
		}
		
		FlashExtension[] array = new FlashExtension[fe.size()];
		fe.toArray(array);
		return array;
	}
	
	
	public FlashExtension(IConfigurationElement element) {
		super();
		this.element = element;
		// getAttribute returns null when the contribution leaves the attribute out.
		vendor = element.getAttribute(ATTRIBUTE_VENDOR);
		chip = element.getAttribute(ATTRIBUTE_CHIP);
	}

	public boolean isGenericVendor() {
		return GENERIC_VENDOR.equals(vendor);
	}
	
	public String getChip() {
		return chip;
	}
	
	public CommonFlashDialog getFlashDialog(Shell shell, TargetConfig cfg, IResource resource) {
		CommonFlashDialog dialog = null;
		try {
			// Instantiates a new object of the class named in the flashHandler attribute on every
			// call; on CoreException the error is reported and null is returned.
			IFlashDialogFactory factory = (IFlashDialogFactory) element.createExecutableExtension(ATTRIBUTE_FLASH_HANDLER);
			dialog = factory.create(shell, cfg, resource);
		} catch (CoreException e) {
			Activator.getDefault().reportException(e);
		}
		return dialog;
	}
	
	public String getVendor() {
		return vendor;
	}
}
