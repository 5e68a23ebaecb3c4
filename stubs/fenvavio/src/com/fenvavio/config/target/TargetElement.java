// Replacement of the maker's library class: an element of a debug configuration file. The
// elements are <debugConfiguration> (its attributes name, vendor, package, processor, swv),
// <script type="init|run|server"> (its text is the script; server scripts have name, timeout
// and wait), <var> (an option: var, name, description, default, value, required, mode="hidden",
// validate, content, initFrom, parent, property) and the <enum value display> choices of a var.
package com.fenvavio.config.target;

import com.fenvavio.utils.xmlparser.AbstractXMLElement;
import com.fenvavio.utils.xmlparser.IXMLElement;

public class TargetElement extends AbstractXMLElement {
	public static final String[] supportedElements = { "debugConfiguration", "script", "memory", "flash", "description", "var", "enum" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	public static final int iT_SCRIPT = 1;
	public static final int iT_VAR = 5;
	public static final int iT_ENUM = 6;

	public static final String sP_NAME = "name"; //$NON-NLS-1$
	public static final String sP_TYPE = "type"; //$NON-NLS-1$
	public static final String sP_SCRIPT = CHARACTERS;
	public static final String sP_WAIT = "wait"; //$NON-NLS-1$
	public static final String sP_TIMEOUT = "timeout"; //$NON-NLS-1$
	public static final String sP_SWV = "swv"; //$NON-NLS-1$
	public static final String sP_VAR = "var"; //$NON-NLS-1$
	public static final String sP_VALUE = "value"; //$NON-NLS-1$
	public static final String sP_DEFAULT = "default"; //$NON-NLS-1$
	public static final String sP_DESCRIPTION = "description"; //$NON-NLS-1$
	public static final String sP_DISPLAY = "display"; //$NON-NLS-1$
	public static final String sP_REQUIRED = "required"; //$NON-NLS-1$
	public static final String sP_MODE = "mode"; //$NON-NLS-1$
	public static final String sP_VALIDATE = "validate"; //$NON-NLS-1$
	public static final String sP_CONTENT = "content"; //$NON-NLS-1$
	public static final String sP_DIRECTORY = "directory"; //$NON-NLS-1$
	public static final String sP_INITFROM = "initFrom"; //$NON-NLS-1$
	public static final String sP_PARENT = "parent"; //$NON-NLS-1$
	public static final String sP_PROPERTY = "property"; //$NON-NLS-1$
	public static final String sP_VENDOR = "vendor"; //$NON-NLS-1$
	public static final String sP_SELECTED = "selected"; //$NON-NLS-1$

	public TargetElement(String name) {
		super(name);
	}

	public static boolean isSupported(String name) {
		return isSupported(supportedElements, name);
	}

	@Override
	public int getType() {
		return getType(supportedElements);
	}

	/**
	 * Marks the enum choice whose value or display text is the given one as selected (and the
	 * others not); with setValue the var then holds that choice's value.
	 */
	public void setEnumValues(String value, boolean setValue) {
		for (Object o : findType(this, iT_ENUM)) {
			TargetElement choice = (TargetElement) o;
			boolean match = value.equalsIgnoreCase(choice.getProperty(sP_VALUE)) || value.equalsIgnoreCase(choice.getProperty(sP_DISPLAY));
			choice.setProperty(sP_SELECTED, Boolean.toString(match));
			if (match && setValue)
				setProperty(sP_VALUE, choice.getProperty(sP_VALUE));
		}
	}

	/** The vendor of the chip: this element's, else that of the nearest ancestor giving one. */
	public String getChipVendor() {
		for (IXMLElement e = this; e != null; e = e.getParent())
			if (e.getProperty(sP_VENDOR) != null)
				return e.getProperty(sP_VENDOR);
		return null;
	}
}
