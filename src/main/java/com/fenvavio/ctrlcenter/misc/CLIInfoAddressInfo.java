/*
 * Finds a hexadecimal address in the console text of a finished gdb response; parsing runs in the
 * constructor, and address stays null when nothing qualifies.
 */
package com.fenvavio.ctrlcenter.misc;

import org.eclipse.cdt.debug.mi.core.output.MIConsoleStreamOutput;
import org.eclipse.cdt.debug.mi.core.output.MIInfo;
import org.eclipse.cdt.debug.mi.core.output.MIOOBRecord;
import org.eclipse.cdt.debug.mi.core.output.MIOutput;
import org.eclipse.cdt.debug.mi.core.output.MIStreamRecord;

public class CLIInfoAddressInfo extends MIInfo {

	String address;
	/**
	 * The whole token must match, ignoring case: "0x1000BD8C" qualifies, "0x41f8," does not.
	 */
	private static final String HEX_STRING = "(?i)0x[0-9a-f]+";
	
	public CLIInfoAddressInfo(MIOutput mioutput) {
		super(mioutput);
		parse();
	}

	/**
	 * @return address
	 */
	public String getAddress() {
		if(address != null && address.startsWith("No symbol")){
			return null;
		}
		return address;

	}
	
	void parse() {
		String[] spt;
		if (isDone()) {
			MIOOBRecord[] oobs = getMIOutput().getMIOOBRecords();
			for (int i = 0; i < oobs.length; i++) {
				if (oobs[i] instanceof MIConsoleStreamOutput) {
					MIStreamRecord stream = (MIStreamRecord)oobs[i];
					spt = stream.getString().split(" ");
					for (int j = 0; j < spt.length; j++)
					{
						if(spt[j].matches(HEX_STRING))
						{
							address = spt[j];
							// Only the inner loop ends, so each record offers its first hex token
							// and a later record replaces an earlier one.
							break;
						}	
					}
				}
			}
		}
		if(address != null && address.isEmpty()){
			address = null;
		}
	}

}
