/*
 * Writes the default values of the preference store: command templates for the GNU ARM binary
 * tools, a disassembly file extension, flags and a pause value.
 */
package com.fenvavio.ctrlcenter.preferences;

import com.fenvavio.ctrlcenter.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PrefInitializer extends AbstractPreferenceInitializer 
{
	/**
	 * ${FileName} and ${FileBaseName} stay unexpanded here; quoting keeps paths with spaces as one
	 * argument, and the output name is the base name plus .s19.
	 */
	private static final String CREATE_SRECORD_COMMAND = "arm-none-eabi-objcopy -O srec \"${FileName}\" \"${FileBaseName}.s19\"";
	private static final String CREATE_BINARY_COMMAND = "arm-none-eabi-objcopy -O binary \"${FileName}\" \"${FileBaseName}.bin\"";
	private static final String CREATE_HEX_COMMAND = "arm-none-eabi-objcopy -O ihex \"${FileName}\" \"${FileBaseName}.hex\"";
	private static final String DISASSEMBLE_COMMAND = "arm-none-eabi-objdump -x -d \"${FileName}\"";
	private static final String SIZE_COMMAND = "arm-none-eabi-size \"${FileName}\"";
	private static final String INFORMATION_COMMAND = "arm-none-eabi-readelf -A \"${FileName}\"";
	/**
	 * With a single file argument objcopy rewrites that file in place, here removing debug
	 * symbols.
	 */
	private static final String STRIP_COMMAND = "arm-none-eabi-objcopy -g \"${FileName}\""; //default to GNU objcopy

	public void initializeDefaultPreferences()
	{
		// Needs the activator to be constructed first, since getDefault returns null until then.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault(ICtrlCenterConstants.P_SHOW_SUCCESS, true);
		store.setDefault(ICtrlCenterConstants.P_SREC_CMD, CREATE_SRECORD_COMMAND);
		store.setDefault(ICtrlCenterConstants.P_BINARY_CMD, CREATE_BINARY_COMMAND);
		store.setDefault(ICtrlCenterConstants.P_HEX_CMD, CREATE_HEX_COMMAND);
		store.setDefault(ICtrlCenterConstants.P_STRIP_CMD, STRIP_COMMAND);
		store.setDefault(ICtrlCenterConstants.P_DISASS_CMD, DISASSEMBLE_COMMAND);
		// Given without a leading dot.
		store.setDefault(ICtrlCenterConstants.P_DISASS_EXT, "dis");
		store.setDefault(ICtrlCenterConstants.P_SIZE_CMD, SIZE_COMMAND);
		store.setDefault(ICtrlCenterConstants.P_INFORMATION_COMMAND, INFORMATION_COMMAND);
		store.setDefault(ICtrlCenterConstants.P_ABORT_OP, "");
		// Stored as an int default; the unit is not stated here.
		store.setDefault(ICtrlCenterConstants.P_LOAD_PAUSE, 250);
		store.setDefault(ICtrlCenterConstants.P_FIND_GDB, false);
		store.setDefault(ICtrlCenterConstants.P_BUILD_BEFORE_LAUNCH, true);
	}
}
