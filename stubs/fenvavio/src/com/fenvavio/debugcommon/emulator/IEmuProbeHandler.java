// Replacement of the maker's library interface: a kind of debug probe the install supports.
package com.fenvavio.debugcommon.emulator;

public interface IEmuProbeHandler {
	String getName();
}
