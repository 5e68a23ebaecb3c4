// CDT stand-in (org.eclipse.cdt.debug.mi.core.output): the answer to a command, read by its result class.
package org.eclipse.cdt.debug.mi.core.output;

public class MIInfo {
	private final MIOutput output;

	public MIInfo(MIOutput output) {
		this.output = output;
	}

	public MIOutput getMIOutput() {
		return output;
	}

	public boolean isDone() {
		return isResultClass(MIResultRecord.DONE);
	}

	public boolean isError() {
		return isResultClass(MIResultRecord.ERROR);
	}

	/** The "msg" value of an error answer ("" when there is none). */
	public String getErrorMsg() {
		MIResultRecord record = output.getMIResultRecord();
		if (record != null)
			for (MIResult result : record.getMIResults())
				if ("msg".equals(result.getVariable())) //$NON-NLS-1$
					return result.getValue();
		return ""; //$NON-NLS-1$
	}

	private boolean isResultClass(String resultClass) {
		MIResultRecord record = output.getMIResultRecord();
		return record != null && resultClass.equals(record.getResultClass());
	}
}
