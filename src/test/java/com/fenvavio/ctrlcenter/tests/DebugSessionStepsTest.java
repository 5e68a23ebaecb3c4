/*
 * Tests single private steps of CRTMCUDebugger's session start against an MISession that records
 * every posted command and replies from answers queued per command prefix with
 * MISession.queueAnswer. Steps builds a launch and calls createSession, whose call of
 * doStartSession only captures the MISession and sets the event manager, and then registers the
 * launch with CRTDebugManager. Each test then runs a step by name through the reflective call
 * helper and checks the posted commands, the dialog texts or the returned value.
 * DebugLaunchTest.fixture must run first, because the image, the config helper and the dialogs and
 * field helpers come from it, and reset clears the queued answers and ports before every test.
 */
package com.fenvavio.ctrlcenter.tests;

import static com.fenvavio.ctrlcenter.tests.DebugLaunchTest.dialogs;
import static com.fenvavio.ctrlcenter.tests.DebugLaunchTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.config.target.TargetElement;
import com.fenvavio.config.target.TargetElementDB;
import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.ctrlcenter.launch.CRTDebugReservedHandler;
import com.fenvavio.ctrlcenter.launch.CRTMCUDebugger;
import com.fenvavio.ctrlcenter.misc.CLIInfoLineInfo2;
import com.fenvavio.debugcommon.debugconfig.DbgCfgManager;
import com.fenvavio.debugcommon.emulator.TargetDiscovery;
import com.fenvavio.debugcommon.utils.LaunchScriptUtils;
import com.fenvavio.debugmgr.debug.LaunchListener;
import com.fenvavio.debugmgr.mi.CRTDebugManager;
import com.fenvavio.debugmgr.mi.MICommandData;
import com.fenvavio.utils.general.KeyValuePair;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.debug.mi.core.command.CLICommand;
import org.eclipse.cdt.debug.mi.core.command.CommandFactory;
import org.eclipse.cdt.debug.mi.core.command.MITargetDownload;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Behind the expiry check: the steps of doStartSession, on the session that the CDI stand-in creates. */
public class DebugSessionStepsTest {
	/**
	 * JUnit creates a new test instance for each method, so each test starts with an uncancelled
	 * monitor; the stub test resets the cancel flag itself between cases.
	 */
	final IProgressMonitor none = new NullProgressMonitor();
	/**
	 * LPC names a debug configuration known to DbgCfgManager; INFO_ADDRESS is the answer to info
	 * address from which 0x10007fe0 is expected to be taken.
	 */
	static final String LPC = "LPC17xx over SWD/JTAG", INFO_ADDRESS = "Symbol \"__crt_debug_reserved\" is at 0x10007fe0 in a file compiled without debugging.\n";
	/** What the stub command ends with: the flash driver and memory folder of the project's part. */
	static String dir, tail;

	/** Keeps the session that the stand-in created instead of starting it. */
	static class Steps extends CRTMCUDebugger {
		/**
		 * Null until createSession reaches doStartSession inside the constructor.
		 */
		MISession mi;
		ILaunch launch;

		/**
		 * The order matters: createSession fills mi through doStartSession, so startLaunch must
		 * come after it or it would get a null session.
		 */
		Steps(ILaunchConfigurationWorkingCopy config) throws Exception {
			super(config, new NullProgressMonitor());
			launch = new Launch(config, "debug", null);
			createSession(launch, DebugLaunchTest.image.getLocation().toFile(), new NullProgressMonitor());
			CRTDebugManager.getDefault().startLaunch(mi, launch, false);
		}

		@Override
		protected void doStartSession(ILaunch l, Session s, IProgressMonitor m) {
			mi = getMISession(s);
			try {
				field(CRTMCUDebugger.class, "eventManager").set(this, s.getEventManager());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Matches on name and argument count only, not on parameter types, and looks only at
		 * methods declared on CRTMCUDebugger; the cause of an InvocationTargetException is
		 * rethrown so tests see the step's own exception.
		 */
		Object call(String name, Object... args) throws Exception {
			for (Method m : CRTMCUDebugger.class.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					try {
						return m.invoke(this, args);
					} catch (InvocationTargetException e) {
						throw (Exception) e.getCause();
					}
				}
			throw new NoSuchMethodException(name);
		}

		String stub(boolean swv, String command, boolean ports, IProgressMonitor monitor) throws Exception {
			// stubCommandSetup takes the launch, the SWV flag, the base command, whether ports are
			// added, and the monitor it may cancel.
			return (String) call("stubCommandSetup", launch, swv, command, ports, monitor);
		}

		List<String> posted() {
			// String form of each command the session recorded, in the order posted.
			return mi.getPostedCommands().stream().map(Object::toString).toList();
		}
	}

	/** Probe values as discovery gives them. */
	static class Probe extends TargetDiscovery {
		/**
		 * The values stubCommandSetup reads back through the getters below; -1 is the starting
		 * index.
		 */
		int index = -1;
		String additional;
		File jtag;

		Probe(Steps steps) throws Exception {
			super(null, false);
			// Puts this probe into the scriptUtils of the given Steps, replacing its discovery, so
			// that the stub command of those steps reads these values.
			field(LaunchScriptUtils.class, "discovery").set(field(CRTMCUDebugger.class, "scriptUtils").get(steps), this);
		}

		public int getEmulatorIndex() { return index; }
		public String getEmulatorAdditional() { return additional; }
		/**
		 * JTAG counts as enabled exactly when a config file is set.
		 */
		public boolean isJtagEnabled() { return jtag != null; }
		public File getJtagConfigFile() { return jtag; }
	}

	@BeforeAll
	public static void fixture() throws Exception {
		DebugLaunchTest.fixture();
		// The folder holding the image, which is also where gdb.txt is logged.
		dir = DebugLaunchTest.image.getParent().getLocation().toOSString();
		tail = " -flash-driver=LPC175x_6x_512.cfx -x" + dir;
	}

	@BeforeEach
	public void reset() {
		MISession.clearAnswers();
		CRTDebugManager.getDefault().setPorts(0, 0);
	}

	/** Steps of a launch of the debug configuration (its text edited from/to), the package option taken from the project. */
	static Steps steps(String debugConfig, String from, String to) throws Exception {
		// Passing the same text as from and to leaves the configuration unchanged; otherwise every
		// occurrence of from is replaced before parsing.
		ILaunchConfigurationWorkingCopy wc = DebugLaunchTest.config("steps");
		try (InputStream in = DbgCfgManager.getDefault().getDebugConfigURL(debugConfig).openStream()) {
			TargetElementDB db = new TargetElementDB();
			db.parseConfig(new String(in.readAllBytes()).replace(from, to), "test", debugConfig, TargetConfig.findTargetConfig("dbg"));
			// The parsed target elements are stored as XML in the launch attribute, which is what
			// the Steps constructor then reads.
			wc.setAttribute(DebugLaunchTest.TARGETCONFIG, TargetElement.toXML(db.getDB()));
		}
		return new Steps(wc);
	}

	@Test
	public void stubCommandTakesProbeArgumentsOrWireJtagFileAndPorts() throws Exception {
		Steps steps = steps(LPC, "", "");
		Probe probe = new Probe(steps);
		probe.index = 2;
		// Index 2 gives -e2 with -wire=swd, and the -e7 already in the given command is dropped.
		assertEquals("crt_emu_stub -g  -e2 -wire=swd" + tail, steps.stub(false, "crt_emu_stub -g -e7", true, none));
		assertFalse(none.isCanceled());
		// Index -3 cancels the monitor directly, without a question being asked.
		probe.index = -3;
		steps.stub(false, "crt_emu_stub -g", true, none);
		assertTrue(none.isCanceled());
		// no device: the user is asked, and cancels
		probe.index = -2;
		none.setCanceled(false);
		List<String> texts = new ArrayList<>();
		// The helper records each dialog as title|message and answers Yes, which cancels the
		// launch.
		dialogs(() -> steps.stub(false, "crt_emu_stub -g", true, none), texts, "Yes");
		assertTrue(none.isCanceled());
		assertEquals(List.of("Debug error|No debug probe found\n\nCommand: crt_emu_stub -g \n\nCancel the launch?"), texts);
		probe.index = -1;
		// Extra probe text is inserted as given, and then no -wire option is added.
		probe.additional = " -probe=hid ";
		String command = steps.stub(false, "crt_emu_stub -g", true, none);
		assertTrue(command.startsWith("crt_emu_stub -g  -probe=hid") && !command.contains("-wire="), command);
		probe.additional = null;
		probe.jtag = new File("/tmp/my probe/jtag.cfg");
		// The path holds a space, so it is quoted in -scan.
		assertEquals("crt_emu_stub  -wire=swd -scan=\"/tmp/my probe/jtag.cfg\"" + tail, steps.stub(false, "crt_emu_stub", true, none));
		probe.jtag = null;
		CRTDebugManager.getDefault().setPorts(2332, 2333);
		// With SWV on, both ports follow the wire option: -swv-port=2332 then -msg-port=2333.
		assertEquals("crt_emu_stub  -wire=swd -swv-port=2332 -msg-port=2333" + tail, steps.stub(true, "crt_emu_stub", true, none));
		assertEquals("crt_emu_stub  -wire=swd -msg-port=2333" + tail, steps.stub(false, "crt_emu_stub", true, none));
		// A %d already in the command is filled with the SWV port even when SWV is off.
		assertEquals("crt_emu_stub -swv-port=2332  -wire=swd -msg-port=2333" + tail, steps.stub(false, "crt_emu_stub -swv-port=%d", true, none));
		// the pre-launch command gets no ports
		assertEquals("crt_emu_stub  -wire=swd" + tail, steps.stub(true, "crt_emu_stub", false, none));
	}

	@Test
	public void initScriptRunsLoggingFirstThenExpandedLinesAndLoad() throws Exception {
		// Inserts a set line before load whose value is the internal.crt_debug_reserved variable,
		// expanded from the queued info address answer.
		Steps steps = steps(LPC, "\nload", "\nset $reserved = ${internal.crt_debug_reserved}\nload");
		MISession.queueAnswer("info address", INFO_ADDRESS, false);
		MISession.queueAnswer("mon ondisconnect", "Unknown monitor command", true);
		MISession.queueAnswer("-target-download", "Load failed", true);
		List<String> texts = new ArrayList<>();
		// Extended logging adds the set log and set debug lines; the property is cleared in
		// finally so other tests don't get them.
		System.setProperty("fenvavio.debug.extendedLogging", "true");
		try {
			steps.call("startLaunch", steps.mi, steps.launch, none);
			// Answering No to each cancel question lets the script go on, which is why the lines
			// after the failed ones are still posted.
			dialogs(() -> steps.call("executeStartupScript", steps.mi, steps.launch, "init", none), texts, "No");
		} finally {
			System.clearProperty("fenvavio.debug.extendedLogging");
		}
		// info address is posted during startLaunch, before any script line; the set line is
		// posted with the address already in place of the variable.
		assertEquals(List.of("info address __crt_debug_reserved", "set log on " + dir + "/gdb.txt", "set debug serial 1", "set debug remote 1",
				"show log", "set remotetimeout 60000", "target extended-remote | crt_emu_stub -g -2 -vendor=NXP -pLPC1768 -s250  -wire=swd" + tail,
				"set mem inaccessible-by-default off", "mon ondisconnect cont", "set $reserved = 0x10007fe0", "-target-download"), steps.posted());
		// the stub's start is followed by the licence notice; the failed line and load ask whether to cancel
		assertEquals(3, texts.size(), texts.toString());
		assertTrue(texts.get(0).startsWith("Licence|"), texts.get(0));
		assertEquals("Debug error|Unknown monitor command\n\nCommand: mon ondisconnect cont\n\nCancel the launch?", texts.get(1));
		// The load failure is shown with the Error: prefix followed by the raw answer.
		assertEquals("Debug error|Error: Load failed\nLoad failed\n\nCommand: load\n\nCancel the launch?", texts.get(2));
	}

	@Test
	public void loadPausesDownloadsProgramAndShowsTime() throws Exception {
		Steps steps = steps(LPC, "", "");
		// A pause of 500 ms before the download, restored to default in finally; the elapsed-time
		// check below relies on it.
		Activator.getDefault().getPreferenceStore().setValue("loadpause", 500);
		long start = System.currentTimeMillis();
		try {
			assertTrue(((MICommandData) steps.call("miLoad", steps.mi, "load", none)).getStatus().isOK());
			assertTrue(System.currentTimeMillis() - start >= 500);
		} finally {
			Activator.getDefault().getPreferenceStore().setToDefault("loadpause");
		}
		// The download is posted with the image's full OS path.
		assertEquals(DebugLaunchTest.image.getLocation().toOSString(), ((MITargetDownload) steps.mi.getPostedCommands().get(0)).getFile());
		TestSupport.settle();
		// Pending UI events are processed first so the status label with the download time can be
		// found.
		assertTrue(TestSupport.controls(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).stream()
				.anyMatch(c -> c instanceof CLabel l && String.valueOf(l.getText()).matches("Downloaded in \\d+ms")));
		MISession.queueAnswer("-target-download", "Load failed", true);
		IStatus status = ((MICommandData) steps.call("miLoad", steps.mi, "load", none)).getStatus();
		// A failed download gives an ERROR status carrying the prefixed message.
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("Error: Load failed", status.getMessage());
	}

	@Test
	public void reservedAddressReadWithInfoAddress() throws Exception {
		MISession mi = steps(LPC, "", "").mi;
		MISession.queueAnswer("info address", INFO_ADDRESS, false);
		// The address is taken from the answer's is at text.
		assertEquals("0x10007fe0", new CRTDebugReservedHandler(mi).getReservedAddress());
		MISession.queueAnswer("info address", "No symbol \"__crt_debug_reserved\" in current context.", true);
		assertNull(new CRTDebugReservedHandler(mi).getReservedAddress());
		// Index 1 because the first handler posted the same command at index 0.
		assertEquals("info address __crt_debug_reserved", mi.getPostedCommands().get(1).toString());
		// a session without the plug-in's command factory is not asked
		assertNull(new CRTDebugReservedHandler(new MISession(new CommandFactory("mi"))).getReservedAddress());
	}

	@Test
	public void semihostingAutoOnOff() throws Exception {
		Steps steps = steps(LPC, "", "");
		KeyValuePair semihost = null;
		// The value of internal.semihost is changed in place for each round below.
		for (KeyValuePair kvp : (KeyValuePair[]) steps.call("getReplacementVars"))
			if (kvp.getKey().equals("internal.semihost"))
				semihost = kvp;
		String symbol = "-data-evaluate-expression __CR_SEMIHOST", fallback = "-data-evaluate-expression fclose";
		// each setting with the expressions that do not evaluate: auto tries the fallback symbol after the first
		for (String[] setting : new String[][] { { "off" }, { "auto", symbol, fallback }, { "auto", symbol }, { "on" } }) {
			for (int i = 1; i < setting.length; i++)
				MISession.queueAnswer(setting[i], "No symbol", true);
			semihost.setValue(setting[0]);
			steps.call("setupSemihosting", steps.mi, none);
		}
		// the enabled installers send the command on the first change event only
		Semaphore seen = new Semaphore(0);
		IDebugEventSetListener listener = events -> {
			// Only events whose source is this semaphore release it, so unrelated debug events are
			// ignored.
			if (events[0].getSource() == seen)
				seen.release();
		};
		DebugPlugin.getDefault().addDebugEventListener(listener);
		try {
			for (int i = 0; i < 2; i++) {
				DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(seen, DebugEvent.CHANGE) });
				// Debug events are delivered asynchronously, so each one is waited for, up to 10
				// seconds, before the posted commands are read.
				assertTrue(seen.tryAcquire(10, TimeUnit.SECONDS));
			}
		} finally {
			DebugPlugin.getDefault().removeDebugEventListener(listener);
		}
		// Two installers, from the successful auto round and the on round, with two events fired,
		// give only two enable commands: each sends once.
		assertEquals(List.of(symbol, fallback, symbol, fallback, "mon semihost enable", "mon semihost enable"), steps.posted());
	}

	@Test
	public void serverCommandStartedInLaunch() throws Exception {
		Steps steps = steps("Cortex-M with debug server", "", "");
		List<String> texts = new ArrayList<>();
		// the server's startup message is waited for
		dialogs(() -> steps.call("launchServerProcess", steps.launch, new LaunchListener(steps.launch), steps.launch.getLaunchConfiguration(), none), texts,
				null);
		assertEquals(List.of(), texts);
		assertEquals(1, steps.launch.getProcesses().length);
		assertEquals("Debug server", steps.launch.getProcesses()[0].getLabel());
		// Terminating the launch ends the server process.
		steps.launch.terminate();
	}

	@Test
	public void infoLineAnswerParsed() throws Exception {
		MISession.queueAnswer("info line", "Line 347 of \"main2-gen.c\" starts at address 0x41f8 <main> and ends at 0x4214 <main+28>.\n", false);
		CLICommand command = new CLICommand("info line main2-gen.c:347");
		new MISession(new CommandFactory("mi")).postCommand(command);
		// The parser reads the CLI output the session stored on the command.
		CLIInfoLineInfo2 info = new CLIInfoLineInfo2(command.getMIOutput());
		// The end location keeps the answer's trailing period.
		assertEquals(List.of("main2-gen.c", 347, BigInteger.valueOf(0x41f8), "<main>", BigInteger.valueOf(0x4214), "<main+28>."),
				List.of(info.getFileName(), info.getLineNumber(), info.getStartAddress(), info.getStartLocation(), info.getEndAddress(), info.getEndLocation()));
	}
}
