/*
 * Keys for the plug-in preference store and for its image registry, shared by the initializer, the
 * preference page and the activator.
 */
package com.fenvavio.ctrlcenter.preferences;

/**
 * Constants for the preference names
 * 
 */
public interface ICtrlCenterConstants 
{
	public static final String P_PATH_REPLACE_PATTERN = "pathReplaceRHS";
	public static final String P_SHOW_SUCCESS = "showSuccess";
	public static final String P_SIZE_CMD = "sizeCmd";
	public static final String P_INFORMATION_COMMAND = "infoCmd";
	public static final String P_DISASS_CMD = "disassCmd";
	public static final String P_DISASS_EXT = "disassExt";
	public static final String P_BINARY_CMD = "binaryCmd";
	public static final String P_SREC_CMD = "srecCmd";
	public static final String P_HEX_CMD = "hexCmd";
	public static final String P_STRIP_CMD = "stripCmd";

	/**
	 * Kept lowercase because image lookups lowercase the key before searching.
	 */
	public static final String sIMG_CHOICE = "choice";
	public static final String sIMG_EDIT = "edit";

	/**
	 * These four get defaults in the initializer but no editor on the preference page.
	 */
	public static final String P_ABORT_OP = "abortop";
	public static final String P_LOAD_PAUSE = "loadpause";
	public static final String P_FIND_GDB = "findgdb";
	public static final String P_BUILD_BEFORE_LAUNCH = "buildbeforelaunch";
	
}
