/*
 * Reads strings from the properties messages bundle, loaded once when the class initializes.
 */
package com.fenvavio.ctrlcenter.properties;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.fenvavio.ctrlcenter.properties.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {}

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key is returned wrapped in exclamation marks, e.g. "!title!", instead of
            // throwing.
            return '!' + key + '!';
        }
    }
}
