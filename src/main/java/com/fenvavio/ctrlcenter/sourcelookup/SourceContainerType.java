package com.fenvavio.ctrlcenter.sourcelookup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainerTypeDelegate;

/**
 * Source container type of the plug-in's containers. A container is saved as its name, which is
 * what createSourceContainer receives back.
 */
public abstract class SourceContainerType extends AbstractSourceContainerTypeDelegate {

	@Override
	public String getMemento(ISourceContainer container) throws CoreException {
		return container.getName();
	}
}
