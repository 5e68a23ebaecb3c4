/*
 * Turns the console text of a finished response into one type string: each console record is
 * trimmed and cleaned, the results are joined with no separator, and the joined text is trimmed
 * into type.
 */
package com.fenvavio.ctrlcenter.misc;

import org.eclipse.cdt.debug.mi.core.output.CLIWhatisInfo;
import org.eclipse.cdt.debug.mi.core.output.MIConsoleStreamOutput;
import org.eclipse.cdt.debug.mi.core.output.MIOOBRecord;
import org.eclipse.cdt.debug.mi.core.output.MIOutput;
import org.eclipse.cdt.debug.mi.core.output.MIStreamRecord;

public class CRTWhatisInfo extends CLIWhatisInfo {

	String type;
	
	public CRTWhatisInfo(MIOutput mioutput) {
		super(mioutput);
		// Runs after the superclass constructor; afterwards type is never null, only empty when
		// nothing matched.
		myParse();
	}

	public String getType() {

		return type;
	}
	
	void myParse() {
		
		StringBuffer buf = new StringBuffer();
		if (isDone()) {
			MIOOBRecord[] oobs = getMIOutput().getMIOOBRecords();
			for (int i = 0; i < oobs.length; i++) {
				if (oobs[i] instanceof MIConsoleStreamOutput) {
					MIStreamRecord console = (MIStreamRecord) oobs[i];
					String stream = console.getString();

					if (stream != null ){
						stream = stream.trim();
						
						//E.g. "type = float" or "type = struct{ int someValue;float someFloat;}"
						if (stream.startsWith("type")) {
	
							final int eq = stream.indexOf('=');
							// A missing '=' leaves the text as is; e.g. "type = unsigned int"
							// becomes "unsigned int".
							if (eq > 0) {
								stream = stream.substring(eq + 1).trim();
							}
						}
						
						// Types ending in "float" are reported as the IEEE double builtin type.
						if (stream.endsWith("float")) {
							stream = "builtin_type_ieee_double";
						}
						
						buf.append(stream);
					}
				}
			}
		}
		
		type = buf.toString();
		type = type.trim();
	}

}
