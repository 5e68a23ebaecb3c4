/*
 * Checks how the CRT launch type plugs into Eclipse's debug source lookup: its source path
 * computer, its source locator director, and the container browser that adds a CRT container which
 * can be saved and restored. One test makes a launch working copy that names a fresh project. It
 * then checks the computed default path, the director's defaults and a file lookup, and finally a
 * memento round trip into a second director.
 */
package com.fenvavio.ctrlcenter.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvavio.ctrlcenter.sourcelookup.crt.CRTSourceLookupDirector;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;
import org.eclipse.debug.ui.DebugUITools;
import org.junit.jupiter.api.Test;

/** Source lookup of the CRT launch type, as its registrations join it. */
public class SourceLookupTest {

	/**
	 * Collects the display names in order, so container arrays can be compared as lists.
	 */
	private static List<String> names(ISourceContainer[] containers) {
		List<String> names = new ArrayList<>();
		for (ISourceContainer c : containers)
			names.add(c.getName());
		return names;
	}

	@Test
	public void crtContainerIsOnTheSourcePathAddedAndRestored() throws Exception {
		IProject project = TestSupport.project("Sources");
		IFile main = TestSupport.file(project, "src/main.c", "int main(void) { return 0; }\n");
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager.getLaunchConfigurationType("com.fenvavio.ctrlcenter.launchType");
		// A null container keeps the working copy local; it is never saved here.
		ILaunchConfigurationWorkingCopy config = type.newInstance(null, "sources");
		// This names the project whose ProjectSourceContainer is expected first on the computed
		// path.
		config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "Sources");

		// the default source path: the project, then the CRT container
		ISourceContainer[] path = type.getSourcePathComputer().computeSourceContainers(config, null);
		assertTrue(path[0] instanceof ProjectSourceContainer);
		assertEquals("CRT source path lookup", path[1].getName());
		assertEquals("com.fenvavio.ctrlcenter.containerType.crt", path[1].getType().getId());

		// the launch's locator is the CRT director, which always searches its own container
		AbstractSourceLookupDirector director = (AbstractSourceLookupDirector) manager.newSourceLocator(type.getSourceLocatorId());
		// This passes only if the type's registered locator id creates the CRT director class.
		assertTrue(director instanceof CRTSourceLookupDirector);
		// The defaults replace any containers; the CRT container is expected first, then
		// "Default".
		director.initializeDefaults(config);
		assertEquals(List.of("CRT source container", "Default"), names(director.getSourceContainers()));
		// The array must hold the created IFile exactly once, so the lookup returns no duplicate
		// across the two containers.
		assertArrayEquals(new Object[] { main }, director.findSourceElements("src/main.c"));
		// The director must accept the CRT container type, or a source path containing it could
		// not be set.
		assertTrue(director.supportsSourceContainerType(path[1].getType()));

		// the Source tab adds one through the registered presentation; a saved path restores it
		ISourceContainer[] added = DebugUITools.getSourceContainerBrowser("com.fenvavio.ctrlcenter.containerType.crt")
				.addSourceContainers(null, director);
		// Narrowing the path to the single added container leaves the memento holding only that
		// container.
		director.setSourceContainers(new ISourceContainer[] { added[0] });
		String memento = director.getMemento();
		AbstractSourceLookupDirector restored = (AbstractSourceLookupDirector) manager.newSourceLocator(type.getSourceLocatorId());
		// The restored list has no "Default" entry, so restoring from a memento does not add the
		// director's defaults.
		restored.initializeFromMemento(memento);
		assertEquals(List.of("CRT source container"), names(restored.getSourceContainers()));
		// This is reached only when every assertion passes; after a failure TestSupport.project
		// deletes the leftover project on the next run.
		project.delete(true, true, null);
	}
}
