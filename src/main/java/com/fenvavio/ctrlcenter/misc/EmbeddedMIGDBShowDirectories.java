/*
 * Show-directories command built from a factory that supplies its MI version and is kept so the
 * response is parsed into an EmbeddedMIGDBShowDirectoriesInfo given that same factory.
 */
package com.fenvavio.ctrlcenter.misc;

import org.eclipse.cdt.debug.mi.core.command.MIGDBShowDirectories;
import org.eclipse.cdt.debug.mi.core.command.factories.StandardCommandFactory;
import org.eclipse.cdt.debug.mi.core.output.MIGDBShowDirectoriesInfo;
import org.eclipse.cdt.debug.mi.core.output.MIOutput;

public class EmbeddedMIGDBShowDirectories extends MIGDBShowDirectories {
    private StandardCommandFactory factory;
    public EmbeddedMIGDBShowDirectories(StandardCommandFactory factory) {
    	super(factory.getMIVersion());
		this.factory = factory;
    }
    /**
     * Replaces the superclass's info type.
     */
    protected MIGDBShowDirectoriesInfo createMIGDBShowDirectoriesInfo(
			MIOutput output) {
		return new EmbeddedMIGDBShowDirectoriesInfo(factory, output);
	}    
}
