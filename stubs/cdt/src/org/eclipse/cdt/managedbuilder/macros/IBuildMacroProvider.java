// CDT stand-in (org.eclipse.cdt.managedbuilder.macros): resolves ${ProjName} and ${ConfigName} in
// values for a configuration; unknown macros are left as they are.
package org.eclipse.cdt.managedbuilder.macros;

public interface IBuildMacroProvider {
	int CONTEXT_CONFIGURATION = 1;

	/** contextData is the IConfiguration; nonMacroPrefix and separator do not apply to single values. */
	String resolveValueToMakefileFormat(String value, String nonMacroPrefix, String separator, int contextType,
			Object contextData) throws BuildMacroException;
}
