/*
 * Tests start debug launches of the plug-in's launch type on an LPC1768 project with an ARM image,
 * and check how each start ends early. The starts end at the licence expiry check, while another
 * start holds the launch lock, on a failing pre-launch command, or on an empty debug
 * configuration. The dialogs helper records each dialog's title and label texts joined by | and
 * answers or closes the dialog. Each launch must end with no children and must no longer be in the
 * launch manager. Private delegate state is reached through reflection.
 */
package com.fenvavio.ctrlcenter.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvavio.config.target.TargetElement;
import com.fenvavio.config.target.TargetElementDB;
import com.fenvavio.ctrlcenter.launch.CRTMCUDebugger;
import com.fenvavio.ctrlcenter.launch.CRTMCULaunchConfigurationDelegate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Debug on a CRT configuration, through the launch manager, up to the expiry check. */
public class DebugLaunchTest {
	/**
	 * This is the attribute that holds the debug configuration XML; initialiseWorkingCopy fills it
	 * and some tests edit it.
	 */
	static final String TARGETCONFIG = "com.fenvavio.ctrlcenter.targetconfig";
	static IProject project;
	/**
	 * Created once in fixture and shared by every test; the configurations refer to it by the
	 * project-relative path Debug/app.axf.
	 */
	static IFile image;

	@BeforeAll
	public static void fixture() throws Exception {
		project = TestSupport.project("dbg");
		TestSupport.mcu(project, "NXP", "Cortex-M3", "LPC1768");
		image = TestSupport.armImage(project, "Debug/app.axf");
	}

	/** A configuration of the plug-in's launch type, as the target tab makes it. */
	static ILaunchConfigurationWorkingCopy config(String name) throws CoreException {
		// The working copy is not saved; it is launched directly, with its unsaved attributes.
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.fenvavio.ctrlcenter.launchType").newInstance(null, name);
		CRTMCUDebugger.initialiseWorkingCopy(wc, project.getName());
		wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "Debug/app.axf");
		return wc;
	}

	/** The debug configuration's XML with the option's value set (the option added when missing). */
	static String withVar(String xml, String var, String value) {
		// The XML is parsed into a TargetElement tree, and the last var element whose name matches
		// is the one changed before the tree is serialised again.
		TargetElementDB db = new TargetElementDB();
		db.parseConfig(xml, "test", null);
		TargetElement option = null;
		for (Object o : TargetElement.findType(db.getDB(), TargetElement.iT_VAR))
			if (var.equals(((TargetElement) o).getProperty(TargetElement.sP_VAR)))
				option = (TargetElement) o;
		// A missing option is added as a child of the first top-level element.
		if (option == null) {
			option = new TargetElement("var");
			option.setProperty(TargetElement.sP_VAR, var);
			((TargetElement) db.getDB()[0]).addChild(option);
		}
		option.setProperty(TargetElement.sP_VALUE, value);
		return TargetElement.toXML(db.getDB());
	}

	static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Runs the code; each dialog's title and texts go to texts, and it is answered with the button so labelled (else closed). */
	static <T> T dialogs(Callable<T> code, List<String> texts, String answer) throws Exception {
		return TestSupport.withDialogs(code, shell -> {
			StringBuilder text = new StringBuilder(shell.getText());
			Button press = null;
			for (Control c : TestSupport.controls(shell)) {
				// Non-empty labels follow the title, each after a |, for example Starting debug
				// session|Control Center (unlicensed): the licence has expired.
				if (c instanceof Label l && !l.getText().isEmpty())
					text.append('|').append(l.getText());
				// Button texts are compared without & mnemonics; with a null answer no button
				// matches, and the shell is closed.
				if (c instanceof Button b && b.getText().replace("&", "").equals(answer))
					press = b;
			}
			texts.add(text.toString());
			// Notifying Selection listeners acts like a click on the button.
			if (press != null)
				press.notifyListeners(SWT.Selection, null);
			else
				shell.close();
		});
	}

	/** Launches the configuration; the launch is cancelled: it ends with nothing in it and is removed. */
	static void launchCancelled(ILaunchConfiguration config, List<String> texts) throws Exception {
		// A null answer means every dialog is closed rather than answered.
		ILaunch launch = dialogs(() -> config.launch("debug", new NullProgressMonitor()), texts, null);
		// A cancelled launch must hold no targets or processes and must no longer be listed by the
		// launch manager.
		assertFalse(launch.hasChildren());
		assertFalse(Arrays.asList(DebugPlugin.getDefault().getLaunchManager().getLaunches()).contains(launch));
	}

	@Test
	public void launchStopsQuietlyAtExpiryCheck() throws Exception {
		ILaunchConfigurationWorkingCopy wc = config("expiry");
		assertTrue(wc.getAttribute(TARGETCONFIG, "").contains("<script type=\"init\""));
		List<String> texts = new ArrayList<>();
		launchCancelled(wc, texts);
		// only the expiry message: a cancelled start shows no error
		assertEquals(List.of("Starting debug session|Control Center (unlicensed): the licence has expired."), texts);
	}

	@Test
	public void launchRefusedWhileAnotherStarts() throws Exception {
		// The delegate's static start lock is taken on another thread, so the launches in this
		// test find it held.
		ReentrantLock lock = (ReentrantLock) field(CRTMCULaunchConfigurationDelegate.class, "launchLock").get(null);
		Field name = field(CRTMCULaunchConfigurationDelegate.class, "previousLaunchName");
		// held signals that the thread owns the lock; release lets the thread unlock once the
		// checks are done.
		Semaphore held = new Semaphore(0), release = new Semaphore(0);
		Thread other = new Thread(() -> {
			lock.lock();
			held.release();
			release.acquireUninterruptibly();
			lock.unlock();
		});
		other.start();
		held.acquire();
		List<String> texts = new ArrayList<>();
		// the shared delegate's debugger is that of the launch holding the lock: it is not disposed
		Object delegate = config("A").getType().getDelegates(Set.of("debug"))[0].getDelegate();
		List<ILaunch> disposed = new ArrayList<>();
		field(CRTMCULaunchConfigurationDelegate.class, "debugger").set(delegate, new CRTMCUDebugger(config("B"), new NullProgressMonitor()) {
			@Override
			public void dispose(ILaunch launch) {
				disposed.add(launch);
			}
		});
		try {
			// previousLaunchName names the launch holding the lock: B is named in the message,
			// while A, this launch's own name, makes the message say previous session.
			name.set(null, "B");
			launchCancelled(config("A"), texts);
			name.set(null, "A");
			launchCancelled(config("A"), texts);
			assertEquals(List.of(), disposed);
		} finally {
			// Restores the delegate's debugger and the name, then lets the thread unlock, so later
			// launches are not refused.
			field(CRTMCULaunchConfigurationDelegate.class, "debugger").set(delegate, null);
			name.set(null, null);
			release.release();
			other.join();
		}
		assertEquals(List.of("A|Cannot start debug of A until startup of B has completed",
				"A|Cannot start debug of A until startup of previous session has completed"), texts);
	}

	@Test
	public void failingPreLaunchCommandEndsLaunchWithItsOutput() throws Exception {
		ILaunchConfigurationWorkingCopy wc = config("prelaunch");
		// The command prints two lines and then exits with code 3; the test expects those lines
		// back as child statuses of the logged error.
		String command = "sh -c 'echo first; echo second; exit 3'";
		wc.setAttribute(TARGETCONFIG, withVar(wc.getAttribute(TARGETCONFIG, ""), "internal.prelaunch.command", command));
		List<IStatus> logged = new ArrayList<>();
		// The listener captures the logged error and is removed in finally, so it cannot see other
		// tests' log entries.
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		List<String> texts = new ArrayList<>();
		try {
			launchCancelled(wc, texts);
		} finally {
			Platform.removeLogListener(listener);
		}
		String message = "Non-zero return code (3) from pre-launch command: " + command;
		// The dialog shows Error launching Debug/app.axf, then the message followed by a colon and
		// a space.
		assertEquals(List.of("com.fenvavio.ctrlcenter|Error launching Debug/app.axf\n" + message + ": "), texts);
		// The first logged status that wraps a CoreException gives the multi-status that holds the
		// message and the output lines.
		IStatus multi = logged.stream().filter(s -> s.getException() instanceof CoreException).map(s -> ((CoreException) s.getException()).getStatus())
				.findFirst().orElseThrow();
		assertEquals(message, multi.getMessage());
		assertEquals(List.of("first", "second"), Arrays.stream(multi.getChildren()).map(IStatus::getMessage).toList());
	}

	@Test
	public void emptyDebugConfigurationReportedAndCancelled() throws Exception {
		ILaunchConfigurationWorkingCopy wc = config("empty");
		// With an empty attribute, the first dialog reports an internal error and the launch is
		// cancelled.
		wc.setAttribute(TARGETCONFIG, "");
		List<String> texts = new ArrayList<>();
		launchCancelled(wc, texts);
		assertEquals("com.fenvavio.ctrlcenter|Internal error: debug configuration is empty", texts.get(0));
	}
}
