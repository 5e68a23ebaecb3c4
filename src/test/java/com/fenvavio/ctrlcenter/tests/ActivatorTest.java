package com.fenvavio.ctrlcenter.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.fenvavio.ctrlcenter.Activator;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** The workbench starts the plug-in; its images and preference defaults are in place. */
public class ActivatorTest {

	@Test
	public void startRegistersImagesAndPreferenceDefaults() {
		// the preference service runs the initializer that plugin.xml registers
		assertEquals("arm-none-eabi-size \"${FileName}\"",
				Platform.getPreferencesService().getString("com.fenvavio.ctrlcenter", "sizeCmd", null, null));
		Bundle bundle = Platform.getBundle("com.fenvavio.ctrlcenter");
		assertEquals(Bundle.ACTIVE, bundle.getState());
		Activator activator = Activator.getDefault();
		assertEquals(250, activator.getPreferenceStore().getInt("loadpause"));
		assertEquals("com.fenvavio.ctrlcenter", activator.getPluginID());
		assertNotNull(activator.getImage("edit"));
		assertNotNull(activator.getImage("choice"));
		// keys are looked up in lower case
		assertNotNull(activator.getImageDescriptor("Edit"));
	}
}
