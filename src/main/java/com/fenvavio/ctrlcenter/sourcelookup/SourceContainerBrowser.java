/*
 * Sets a fixed policy for source container browsers in the Eclipse source lookup UI: adding
 * containers is always allowed and editing never is. Subclasses supply the containers to add.
 */
package com.fenvavio.ctrlcenter.sourcelookup;

import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.ui.sourcelookup.AbstractSourceContainerBrowser;
import org.eclipse.swt.widgets.Shell;

/**
 * Delegate to source containers
 */
public abstract class SourceContainerBrowser extends AbstractSourceContainerBrowser {

    @Override
    public boolean canAddSourceContainers(ISourceLookupDirector director) {
        return true;
    }

    @Override
    public boolean canEditSourceContainers(ISourceLookupDirector director,
            ISourceContainer[] containers) {
        return false;
    }

    @Override
    public ISourceContainer[] editSourceContainers(Shell shell,
            ISourceLookupDirector director,
            ISourceContainer[] containers) {
        // A zero-length array rather than null, so any caller that iterates the result simply gets
        // nothing back.
        return new ISourceContainer[0];
    }
}
