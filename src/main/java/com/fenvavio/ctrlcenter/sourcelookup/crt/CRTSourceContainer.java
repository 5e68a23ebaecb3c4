package com.fenvavio.ctrlcenter.sourcelookup.crt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;

/**
 * Named source container of the CRT type. It finds a source file given by its absolute path, or by
 * its path within any open project of the workspace.
 */
public class CRTSourceContainer extends AbstractSourceContainer {

	public static final String TYPE_ID = "com.fenvavio.ctrlcenter.containerType.crt"; //$NON-NLS-1$

	private final String name;

	public CRTSourceContainer(String name) {
		this.name = name;
	}

	public Object[] findSourceElements(String sourceName) throws CoreException {
		List<Object> found = new ArrayList<Object>();
		File file = new File(sourceName);
		if (file.isAbsolute()) {
			if (file.isFile())
				found.add(new LocalFileStorage(file));
		} else {
			for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
				IResource member = project.isAccessible() ? project.findMember(sourceName) : null;
				if (member != null && member.getType() == IResource.FILE)
					found.add(member);
			}
		}
		// Only the first match is wanted unless the director asks for duplicates.
		if (!isFindDuplicates() && found.size() > 1)
			return new Object[] { found.get(0) };
		return found.toArray();
	}

	public String getName() {
		return name;
	}

	public ISourceContainerType getType() {
		return DebugPlugin.getDefault().getLaunchManager().getSourceContainerType(TYPE_ID);
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof CRTSourceContainer) && name.equals(((CRTSourceContainer) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
