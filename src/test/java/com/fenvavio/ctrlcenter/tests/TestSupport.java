package com.fenvavio.ctrlcenter.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Workspace fixtures and dialog handling shared by the tests. */
public final class TestSupport {
	private TestSupport() {
	}

	/** A new open project (an older one of that name is deleted first). */
	public static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists())
			project.delete(true, true, null);
		project.create(null);
		project.open(null);
		return project;
	}

	public static IFile file(IProject project, String path, String content) throws CoreException {
		IFile file = project.getFile(path);
		mkdirs(file.getParent());
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists())
			file.setContents(in, true, false, null);
		else
			file.create(in, true, null);
		return file;
	}

	private static void mkdirs(IContainer container) throws CoreException {
		if (container instanceof IFolder folder && !folder.exists()) {
			mkdirs(folder.getParent());
			folder.create(true, true, null);
		}
	}

	/** Writes the MCU settings that the maker's project wizard keeps in the project. */
	public static void mcu(IProject project, String vendor, String processor, String pkg) throws Exception {
		IEclipsePreferences node = new ProjectScope(project).getNode("com.fenvavio.mcu");
		node.put("vendor", vendor);
		node.put("processor", processor);
		node.put("package", pkg);
		node.flush();
	}

	/** Assembles and links a small ARM Cortex-M image with Debian's binutils-arm-none-eabi. */
	public static IFile armImage(IProject project, String path) throws Exception {
		IFile image = project.getFile(path);
		mkdirs(image.getParent());
		File dir = Files.createTempDirectory("arm").toFile();
		Files.writeString(new File(dir, "start.s").toPath(), ".syntax unified\n.thumb\n.section .text\n.global _start\n.type _start, %function\n"
				+ "_start:\n  movs r0, #1\n  b _start\n.section .data\nvalue: .word 0x12345678\n");
		run(dir, "arm-none-eabi-as", "-g", "-mcpu=cortex-m3", "-o", "start.o", "start.s");
		run(dir, "arm-none-eabi-ld", "-Ttext=0x0", "-o", image.getLocation().toOSString(), "start.o");
		image.refreshLocal(IResource.DEPTH_ZERO, null);
		return image;
	}

	public static String run(File dir, String... command) throws Exception {
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), output);
		return output;
	}

	/** Creates the class that plugin.xml registers under the element of that id (attribute "class"). */
	@SuppressWarnings("unchecked")
	public static <T> T createRegistered(String point, String id) throws CoreException {
		return (T) element(point, id).createExecutableExtension("class");
	}

	public static IConfigurationElement element(String point, String id) {
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(point))
			for (IConfigurationElement candidate : flatten(e))
				if (id.equals(candidate.getAttribute("id")))
					return candidate;
		fail("nothing registered as " + id + " in " + point);
		return null;
	}

	private static List<IConfigurationElement> flatten(IConfigurationElement e) {
		List<IConfigurationElement> all = new ArrayList<>(List.of(e));
		for (IConfigurationElement child : e.getChildren())
			all.addAll(flatten(child));
		return all;
	}

	/**
	 * Runs the code on the UI thread; each shell it opens (a modal dialog) is handed to the handler,
	 * which must close it. A shell that the handler leaves open is closed after a while.
	 */
	public static <T> T withDialogs(Callable<T> code, Consumer<Shell> handler) throws Exception {
		Display display = Display.getCurrent();
		List<Shell> before = List.of(display.getShells());
		boolean[] done = { false };
		Runnable poll = new Runnable() {
			public void run() {
				if (done[0])
					return;
				for (Shell shell : display.getShells())
					if (!before.contains(shell) && shell.isVisible() && !shell.isDisposed()) {
						handler.accept(shell);
						if (!shell.isDisposed())
							display.timerExec(3000, () -> { if (!shell.isDisposed()) shell.close(); });
						break;
					}
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, poll);
		try {
			return code.call();
		} finally {
			done[0] = true;
		}
	}

	/** All controls below the composite, depth first. */
	public static List<Control> controls(Composite composite) {
		List<Control> all = new ArrayList<>();
		for (Control child : composite.getChildren()) {
			all.add(child);
			if (child instanceof Composite c)
				all.addAll(controls(c));
		}
		return all;
	}

	/** Runs pending UI events and waits for the workspace jobs to end. */
	public static void settle() throws InterruptedException {
		Display display = Display.getCurrent();
		while (display.readAndDispatch()) {
			// flush
		}
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		while (display.readAndDispatch()) {
			// flush
		}
	}
}
