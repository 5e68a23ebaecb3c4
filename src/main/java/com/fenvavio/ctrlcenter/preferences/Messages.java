/*
 * NLS message holder: each public static String is filled from the entry of the same name in the
 * package's messages bundle.
 */
package com.fenvavio.ctrlcenter.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Messages support for the package
 */
public class Messages extends NLS 
{
	private static final String BUNDLE_NAME = "com.fenvavio.ctrlcenter.preferences.messages"; //$NON-NLS-1$

	public static String PrefPage_0;
	public static String PrefPage_1;
	public static String PrefPage_2;
	public static String PrefPage_3;
	public static String PrefPage_4;
	public static String PrefPage_5;
	public static String PrefPage_6;
	public static String PrefPage_7;
	public static String PrefPage_8;

	/**
	 * Runs once, before any field is first read.
	 */
	static 
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() 
	{
	}
}
