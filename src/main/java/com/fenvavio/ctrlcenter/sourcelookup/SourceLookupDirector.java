package com.fenvavio.ctrlcenter.sourcelookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

/**
 * Source lookup director of the plug-in's launches. Besides the containers of the launch's
 * source path it always searches its own container, which subclasses set.
 */
public class SourceLookupDirector extends AbstractSourceLookupDirector {

	/**
	 * Searched first, before the containers of the source path.
	 */
	protected ISourceContainer container;

	@Override
	public void initializeParticipants() {
		addParticipants(new ISourceLookupParticipant[] { new SourceNameParticipant() });
	}

	@Override
	public ISourceContainer[] getSourceContainers() {
		List<ISourceContainer> containers = new ArrayList<ISourceContainer>(Arrays.asList(super.getSourceContainers()));
		if (container != null && !containers.contains(container))
			containers.add(0, container);
		return containers.toArray(new ISourceContainer[containers.size()]);
	}

	/**
	 * Looks a source file up by its name, as the debugger reports it.
	 */
	static class SourceNameParticipant extends AbstractSourceLookupParticipant {
		public String getSourceName(Object object) throws CoreException {
			return (object instanceof String) ? (String) object : null;
		}
	}
}
