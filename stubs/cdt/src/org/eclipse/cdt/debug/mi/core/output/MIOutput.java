// CDT stand-in (org.eclipse.cdt.debug.mi.core.output): gdb's whole answer to a command.
package org.eclipse.cdt.debug.mi.core.output;

public class MIOutput {
	private final MIResultRecord resultRecord;
	private final MIOOBRecord[] oobRecords;

	public MIOutput(MIResultRecord resultRecord, MIOOBRecord... oobRecords) {
		this.resultRecord = resultRecord;
		this.oobRecords = oobRecords;
	}

	public MIResultRecord getMIResultRecord() {
		return resultRecord;
	}

	public MIOOBRecord[] getMIOOBRecords() {
		return oobRecords;
	}
}
