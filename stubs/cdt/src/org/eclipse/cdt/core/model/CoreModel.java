// CDT stand-in (org.eclipse.cdt.core.model): gives the C model elements of workspace resources;
// a project's binaries are its files with extension axf or elf.
package org.eclipse.cdt.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class CoreModel {
	private static final CoreModel DEFAULT = new CoreModel();

	public static CoreModel getDefault() {
		return DEFAULT;
	}

	/** Returns null when the resource is not in an open project; a project gives its ICProject. */
	public ICElement create(IResource resource) {
		IProject project = resource == null ? null : resource.getProject();
		if (project == null || !project.isOpen())
			return null;
		// In this stub any open project gives an ICProject, whereas CDT's CoreModel gives null for
		// a project without the C or C++ nature.
		if (resource instanceof IProject)
			return new CProject(project);
		return isBinary(resource) ? new Binary(resource) : new Element(resource);
	}

	private static boolean isBinary(IResource resource) {
		String ext = resource instanceof IFile ? resource.getFileExtension() : null;
		return "axf".equalsIgnoreCase(ext) || "elf".equalsIgnoreCase(ext); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static class Element implements ICElement {
		final IResource resource;

		Element(IResource resource) {
			this.resource = resource;
		}

		@Override
		public IResource getResource() {
			return resource;
		}

		@Override
		public IResource getUnderlyingResource() {
			return resource;
		}

		@Override
		public boolean exists() {
			return resource.exists();
		}
	}

	private static class Binary extends Element implements IBinary {
		Binary(IResource resource) {
			super(resource);
		}
	}

	private static class CProject extends Element implements ICProject, IBinaryContainer {
		CProject(IProject project) {
			super(project);
		}

		@Override
		public boolean exists() {
			return getProject().isOpen();
		}

		@Override
		public IProject getProject() {
			return (IProject) resource;
		}

		@Override
		public IBinaryContainer getBinaryContainer() {
			return this;
		}

		@Override
		public IBinary[] getBinaries() throws CModelException {
			List<IBinary> binaries = new ArrayList<>();
			try {
				resource.accept(r -> {
					if (isBinary(r))
						binaries.add(new Binary(r));
					return true;
				});
			} catch (CoreException e) {
				throw new CModelException(e.getStatus());
			}
			return binaries.toArray(new IBinary[0]);
		}
	}
}
