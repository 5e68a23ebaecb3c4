/*
 * Reads strings from the flash utilities' messages bundle, which is loaded once at class
 * initialization.
 */
package com.fenvavio.ctrlcenter.utilities.flash;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.fenvavio.ctrlcenter.utilities.flash.messages";

    /**
     * If the bundle is absent, getBundle throws here and the class fails to initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {}

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
