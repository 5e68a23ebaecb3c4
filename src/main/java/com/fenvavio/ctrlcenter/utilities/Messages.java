/*
 * Localized strings for the strip action. NLS fills each public static String field from the
 * bundle entry with the same key.
 */
package com.fenvavio.ctrlcenter.utilities;

import org.eclipse.osgi.util.NLS;

/**
 * Messages class
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle. Its keys must match the field names below, or those
     * fields get no value from the bundle.
     */
    private static final String BUNDLE_NAME = "com.fenvavio.ctrlcenter.utilities.messages"; //$NON-NLS-1$
    public static String BinUtilsStripDebug_0;
    public static String BinUtilsStripDebug_1;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is used only through its static fields.
     */
    private Messages() {
    }
}
