// Replacement of the maker's library class: registers an image of another bundle under a key.
package com.fenvavio.utils.icons;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class IconsUtils {
	public static void registerImage(ImageRegistry registry, String key, String bundleId, String path) {
		ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(bundleId, path);
		if (descriptor != null)
			registry.put(key, descriptor);
	}
}
