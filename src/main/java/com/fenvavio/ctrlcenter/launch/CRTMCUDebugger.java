/*
 * Drives an embedded GDB/MI debug launch from a parsed target configuration. The constructor reads
 * the target XML from the launch configuration and decides whether SWV is wanted. createSession
 * records the executable and runs an optional pre-launch command. doStartSession then starts any
 * server processes, opens a console, and starts launch recording on the shared debug manager. It
 * next runs the "init" script, in which stub-starter lines connect to the target and "load" lines
 * download the image, and finally sets up semihosting. targetElementDB, scriptUtils, executable
 * and eventManager are shared between these steps, so createSession must have stored the
 * executable before the script and load steps read it.
 */
package com.fenvavio.ctrlcenter.launch;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.config.target.TargetElement;
import com.fenvavio.config.target.TargetElementDB;
import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.ctrlcenter.misc.CRTEmbeddedCommandFactory;
import com.fenvavio.ctrlcenter.preferences.ICtrlCenterConstants;
import com.fenvavio.debugcommon.debugconfig.DbgCfgManager;
import com.fenvavio.debugcommon.emulator.TargetDiscovery;
import com.fenvavio.debugcommon.utils.CRTDebugUtils;
import com.fenvavio.debugcommon.utils.LaunchScriptUtils;
import com.fenvavio.debugmgr.debug.LaunchListener;
import com.fenvavio.debugmgr.mi.CRTDebugManager;
import com.fenvavio.debugmgr.mi.DebugProgressHandler;
import com.fenvavio.debugmgr.mi.MICommandData;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.RunCommand;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.license.LicenseManager;
import com.fenvavio.utils.license.types.AbstractLicense;
import com.fenvavio.utils.license.types.UNREGISTERED;

import java.io.File;
import java.net.URL;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.AbstractGDBCDIDebugger;
import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.MIPlugin;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.cdi.EventManager;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;
import org.eclipse.cdt.debug.mi.core.command.CommandFactory;
import org.eclipse.cdt.debug.mi.core.command.MIGDBSetNewConsole;
import org.eclipse.cdt.debug.mi.core.command.MITargetDownload;
import org.eclipse.cdt.debug.mi.core.output.MIInfo;
import org.eclipse.cdt.debug.mi.core.output.MIOutput;
import org.eclipse.cdt.debug.mi.core.output.MIResult;
import org.eclipse.cdt.debug.mi.core.output.MIResultRecord;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;

/**
 * Per-launch state is kept in instance fields, while the debug manager, progress handler and
 * configuration manager are shared defaults reached through getDefault().
 */
public class CRTMCUDebugger extends AbstractGDBCDIDebugger 
{
	//==============================================================================================
	// Strings
	
	private static final String	CANCELLED_NO_TARGETS =			Messages.getString( "CRTMCUDebugger.1" ); //$NON-NLS-1$
	/**
	 * getTargetName strips this marker from the end of the stored target base name.
	 */
	private static final String	CURRENT =						"(*)";
	private static final String	EMPTY_STRING =					"";
	/**
	 * Matched with String.matches, so a whole token must be "-e" followed by digits, such as "-e0"
	 * or "-e12"; "-ex" or "-e" alone is kept.
	 */
	private static final String	EMULATOR_OPTION_PATTERN =		"-e[0-9]+"; //$NON-NLS-1$
	private static final String	EMULATOR_OPTION =				"-e"; //$NON-NLS-1$
	private static final String	LAUNCH_CANCELLED =				Messages.getString( "CRTMCUDebugger.0" ); //$NON-NLS-1$
	/**
	 * A script line counts as a load when it starts with this text, so it goes to miLoad rather
	 * than to the generic command path; it also names the MICommandData that miLoad returns.
	 */
	private static final String	LOAD_COMMAND =					"load"; //$NON-NLS-1$
	/**
	 * Appended with the debug manager's message port, and only when that port is positive.
	 */
	private static final String	MSG_PORT =						"-msg-port="; //$NON-NLS-1$
	/**
	 * These keys are looked up among the launch replacement variables; when a key is absent, its
	 * feature keeps its default behaviour.
	 */
	private static final String VAR_SWV_ENABLE =				"swv.enable"; //$NON-NLS-1$
	private static final String VAR_INTERNAL_SEMIHOST =			"internal.semihost"; //$NON-NLS-1$
	
	private static final String VAR_PRE_LAUNCH_COMMAND =        "internal.prelaunch.command"; //$NON-NLS-1$

	/**
	 * Compared without regard to case against the internal.semihost value in setupSemihosting.
	 */
	private static final String VAR_SEMIHOST_AUTO = 			"auto"; //$NON-NLS-1$
	private static final String VAR_SEMIHOST_ON = 				"on"; //$NON-NLS-1$
	
	private static final String VAR_CRT_DEBUG_RESERVED =        "internal.crt_debug_reserved"; //$NON-NLS-1$
	
	/**
	 * Parsed with Long.decode, and used as the server startup wait unless the server script sets
	 * its own timeout property.
	 */
	private static final String serverTimeout = 				"30"; //$NON-NLS-1$
	
	private static final String SPACE =							" "; //$NON-NLS-1$
	private static final String QUOTE =							"\""; //$NON-NLS-1$

	/**
	 * Any command that contains this text anywhere is treated as the command that starts the
	 * target stub.
	 */
	private static final String STUB_PREFIX =					"crt_emu_"; //$NON-NLS-1$
	/**
	 * When a command already holds this option followed by "%d", the port is put in place of the
	 * placeholder; otherwise the option may be appended.
	 */
	private static final String SWV_PORT =						"-swv-port="; //$NON-NLS-1$
	private static final String WIRE =							"-wire="; //$NON-NLS-1$
	private static final String SCAN =							"-scan="; //$NON-NLS-1$
	/**
	 * The name of the MI result variable whose presence in the download reply makes miLoad report
	 * the elapsed time.
	 */
	private static final String LOAD_SIZE =						"load-size"; //$NON-NLS-1$

	//==============================================================================================
	// Progress monitor ticks
	private static final int PROGRESS_TICKS = 100;
	private static final int PROGRESS_INIT_SCRIPT = 95;
	private static final int PROGRESS_START_CONNECT = 25;
	private static final int PROGRESS_START_LOAD = 70;
	/**
	 * Split across the script lines with integer division: 5 / 3 gives 1 tick per line, while 5 /
	 * 10 gives 0, so long scripts report no per-line progress.
	 */
	private static final int PROGRESS_START_LINES = 5;
	private static final int PROGRESS_TARGET_CONNECT = 95;
	private static final int PROGRESS_TARGET_INTERNAL = 5;

	private static final int PROGRESS_SERVER = 5;


	//==============================================================================================
	private CRTDebugManager debugManager = CRTDebugManager.getDefault();
	
	/**
	 * Set in createSession and read by extendedLogging and miLoad to build the log path and the
	 * download image path.
	 */
	private File executable = null;
	
	// Target from model selected
	private TargetElementDB targetElementDB = new TargetElementDB();

	/**
	 * Assigned at the start of doStartSession; executeStartupScript turns its event processing off
	 * while a stub starts and back on for loads and afterwards.
	 */
	private EventManager eventManager;

	/**
	 * Stays null when the constructor fails before creating it, in which case getReplacementVars
	 * returns an empty array.
	 */
	private LaunchScriptUtils scriptUtils;

	String	projectName;
	boolean	startSwv;

	// GDB commands prepended to the startup script when extended logging is enabled
	private String[] extendedLoggingCommands =
	{
		"set log on ${logfile}",
		"set debug serial 1",
		"set debug remote 1",
		"show log",
	};

	/**
	 * Populates a launch configuration working copy with default debugger and target settings
	 */
	public static void initialiseWorkingCopy(ILaunchConfigurationWorkingCopy configuration, String projectName)
	{
		// Any exception is swallowed, so attributes set before the failure stay in the working
		// copy and the rest keep their previous values.
		try
		{
			DbgCfgManager debugCfgManager = DbgCfgManager.getDefault();

			// Populate basic settings
			configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, projectName);
			configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_USE_TERMINAL, false);
			configuration.setAttribute( ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID, "" ); //$NON-NLS-1$
			String debugger = CRTDebugUtils.getDebuggerName();
			configuration.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, debugger);
			String init = CRTDebugUtils.getDebuggerInit();
			configuration.setAttribute(IMILaunchConfigurationConstants.ATTR_GDB_INIT, init);
			// set options to stop at main
			configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, true);
			configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN_SYMBOL, "main");
			
			// The first debug configuration offered for the project's vendor, package and
			// processor becomes the default target.
			TargetConfig config = TargetConfig.findTargetConfig(projectName, true);
			
			String vendor = null;
			String processor = null;
			String packge = null;

			if (config != null)	{
				vendor = config.getVendor();
				processor = config.getProcessor();
				packge = config.getPackage();
			}

			// When no vendor is known, the array keeps its single null element, so selectedTarget
			// stays null and no target configuration XML is stored.
			String[] targets = new String[1];
			if (vendor != null) {
				targets = debugCfgManager.getDebugConfigNames(vendor, packge, processor);
			}	
			String selectedTarget = null;
			if ((targets != null) && (targets.length > 0)) {
				selectedTarget = targets[0];
			}	
			URL targetFileURL = debugCfgManager.getDebugConfigURL(selectedTarget);
			
			configuration.setAttribute( "com.fenvavio.ctrlcenter.targetbase", selectedTarget );
			if (selectedTarget != null) {
				// The chosen configuration is parsed and written back as XML under the
				// targetconfig attribute, which the constructor later requires to be non-empty.
				TargetElementDB element = new TargetElementDB();
				element.parseConfig(targetFileURL, selectedTarget);
				configuration.setAttribute( "com.fenvavio.ctrlcenter.targetconfig", TargetElement.toXML( element.getDB() ) );
			}
		}
		catch (Exception ex)
		{
		}
	}

	// variables used for script replacement
	KeyValuePair[] getReplacementVars()
	{
		// Returns an empty array rather than null, so findVariable and replaceVariables can always
		// iterate it.
		if (scriptUtils == null)
			return new KeyValuePair[0];
		return scriptUtils.getReplacementVars();
	}
		
	/**
	 * A failure here is reported and cancels the supplied monitor instead of throwing, so the
	 * object still exists with whatever fields were set before the failure.
	 */
	public CRTMCUDebugger( ILaunchConfiguration config, IProgressMonitor monitor ) 
	{
		super();

		String property = "com.fenvavio.ctrlcenter.targetconfig";
		String xml = EMPTY_STRING;

		try
		{
			// An empty or blank attribute means no target configuration was ever stored, and the
			// CoreException below turns that into a cancelled launch.
			xml = config.getAttribute( property, new String() );
			// If there is no target configuration data/information, then error
			if ( xml == null || xml.trim().length() == 0 )
				throw new CoreException( new Status( IStatus.ERROR, Activator.getDefault().getPluginID(), "Internal error: debug configuration is empty" ) );

			// Open Target Configuration
			targetElementDB.parseConfig( xml, property, null /*no target*/ );
			
			// get launch configuration parameters
			projectName = config.getAttribute( ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String)null );

			// setup variable replacement from config
			scriptUtils = new LaunchScriptUtils(config, monitor);
			
			// work out if we should start SWV
			// check global enable (in workspace preferences)
			boolean enableSwv = DbgCfgManager.getDefault().getSwvEnabled();
			// SWV starts only when every check agrees: the workspace preference, the target's SWV
			// property, any swv.enable launch variable, and target discovery's support. For
			// example, with the preference on, the target property "true" and swv.enable "false",
			// the result is false. A missing target property parses as false.
			if (enableSwv) {
				// check if the target memory map makes SWV available
				enableSwv &= Boolean.parseBoolean(targetElementDB.getPropertyFromScript(null, TargetElement.sP_SWV));
				// check launch override
				if (enableSwv) 
				{
					KeyValuePair kvp = findVariable(getReplacementVars(), VAR_SWV_ENABLE );
					if (kvp != null)
					{
						enableSwv &= Boolean.parseBoolean(kvp.getValue());
					}
				}
			}	
			//		 SWV not supported for all targets
			startSwv = enableSwv & scriptUtils.getTargetDiscovery().getSupportsSwv();
		}
		catch ( CoreException e )
		{
			// Cancelling the monitor is how the caller learns that construction failed.
			Activator.getDefault().reportException( e );
			monitor.setCanceled( true );
		}
	}

	/**
	 * Cancel this debugger launch
	 * @param message
	 */
	protected void cancel( String message )
		throws CoreException
	{
		// The status has OK severity with the CANCEL code, so callers treat it as a user
		// cancellation that unwinds the launch rather than as an error.
		throw new CoreException( new Status( IStatus.OK, this.getPluginID(), IStatus.CANCEL, message, null ) );
	}

	/**
	 * Runs after the stub has started, because the extra-capability character comes from the
	 * stub's reply.
	 */
	private void checkStatus() throws CoreException 
	{
		// Notify the user if the license is unregistered or the stub reports restricted capabilities
		char statusBits = debugManager.getStubCommandHandler().getExtraCapabilities();

		try {
			// The license manager reports the license by throwing it as an AbstractLicense, so the
			// checks live in that catch block; a normal return shows nothing.
			new LicenseManager().getLicense();
		} catch (AbstractLicense lic) {
			// A message box appears when the license is unregistered or when the stub reports the
			// restricted character 'r'; either condition alone is enough.
			if ((lic instanceof UNREGISTERED) || (statusBits == 'r')) {
				String more = new String();
				if ( statusBits == 'r' )
				{
					more = Messages.getString( "CRTMCUDebugger.13" ); //$NON-NLS-1$
					// With diagnostics on, every capability string the stub reported is appended,
					// each followed by '/', or "null" when the stub gave none.
					if ( Utils.reportDiagnostics() )
					{
						StringBuilder buffer = new StringBuilder( more );
						buffer.append( "\nStub reports: " ); //$NON-NLS-1$
						String[] strings = debugManager.getStubCommandHandler().getAllCapabilities();
						if ( strings != null )
						{
							for ( int index = 0; index < strings.length; ++index )
							{
								buffer.append( strings[ index ] ).append( '/' );
							}
						}
						else
						{
							buffer.append( "null" );
						}
						buffer.append( "\n" );
						more = buffer.toString();
					}
				}

				String text = String.format(
					Messages.getString( "CRTMCUDebugger.6" ), //$NON-NLS-1$
					lic.toString(),
					more );

				Reporter.showMessageBox( 1, Messages.getString( "CRTMCUDebugger.5" ), //$NON-NLS-1$
					text,
					IStatus.ERROR );
			}
		} catch (Exception e) {
			// Any other failure while reading the license shows a warning and then cancels the
			// launch through a CoreException.
			Reporter.showMessageBox( 1, Messages.getString( "CRTMCUDebugger.7" ), //$NON-NLS-1$
				new StringBuilder( Messages.getString( "CRTMCUDebugger.8" ) ) //$NON-NLS-1$
					.append( e.getMessage() ).toString(),
				IStatus.WARNING );
			cancel( LAUNCH_CANCELLED );
		}
	}

	/**
	 * An ERROR status goes through reportError and a WARNING through reportWarning, and a reply of
	 * 1 cancels the monitor. A non-null status of any other severity leaves res at 0, which sets
	 * the cancel flag to false.
	 */
	private void checkStatus(IStatus status, String command, boolean ignoreNotQuery, IProgressMonitor monitor)
	{
		if (status != null) {
			int res = 0;
			switch (status.getSeverity()) {
				case IStatus.ERROR:
					res = debugManager.reportError(command, status);
					monitor.setCanceled(res == 1);
					break;
				case IStatus.WARNING:
					res = debugManager.reportWarning(command, status);
					break;
				default:
					break;
			}
			monitor.setCanceled (res == 1);
		}
	}

	/**
	 * Completes the launch by setting up semihosting
	 */
	private void completeLaunch(MISession miSession, ILaunch launch, IProgressMonitor monitor)
		throws CoreException
	{
		// Any failure from semihosting setup is wrapped in an ERROR CoreException, so
		// doStartSession stops before its final cancel check.
		try 
		{
			// Install semihosting if we discover it is required or has been manually selected
			setupSemihosting(miSession, monitor);
		}
		catch (Exception ex) 
		{
			throw new CoreException( new Status( IStatus.ERROR, this.getPluginID(), IStatus.ERROR, "Completing launch", ex) );
		}
	}
	
	@Override
	public ICDISession createDebuggerSession( ILaunch launch, IBinaryParser.IBinaryObject exe, IProgressMonitor monitor ) 
		throws CoreException 
	{
		return super.createDebuggerSession( launch, exe, monitor );
	}

	/**
	 * The executable is stored first because the script's logging and load steps read it after the
	 * inherited session creation has run.
	 */
	@Override
	public ICDISession createSession( ILaunch launch, File executable, IProgressMonitor monitor )
		throws CoreException 
	{
		// save exe path
		this.executable = executable;
		
		// Run any pre-launch commands
		// first, obtain and expand pre-launch command
		KeyValuePair kvp = findVariable ( getReplacementVars(), VAR_PRE_LAUNCH_COMMAND );
		if (kvp != null)															
		{
			// Variables are expanded before the blank check, so a command that expands to
			// whitespace is skipped.
			String command = Utils.replaceVariables(kvp.getValue(), getReplacementVars(), true);
			if (command != null && !command.trim().isEmpty())
			{
				try
				{
					// A pre-launch stub command is completed with SWV off and without the port
					// options, since no session ports are assigned yet at this point.
					if (isStubStarter(command))
					{
						command = stubCommandSetup(launch, false, command, false, monitor);
					}
					runCommand(monitor, command);
				}
				catch (CoreException ex)
				{
					// CoreExceptions are rethrown unchanged so that the multi-line status from
					// runCommand reaches the caller intact; other exceptions are wrapped with the
					// failing command.
					throw ex;
				}
				catch (Exception ex)
				{
					throw new CoreException( new Status( IStatus.ERROR, Activator.getDefault().getPluginID(), "Exception while running:" + command, ex ) );
				}
			}
		}
				
		// Create a session with the debugger
		return super.createSession( launch, executable, monitor );
	}

	/**
	 * RunCommand checks the monitor for cancellation while the command runs.
	 */
	private void runCommand(IProgressMonitor monitor, String command) throws Exception,
			CoreException
	{
		monitor.setTaskName("Running pre-launch command: " + command);
		RunCommand r = new RunCommand();
		r.setProgressMonitor(monitor);	// will check this for cancelation regularly
		r.setNewlines(true);			// split output into lines
		
		String output = r.run(command);
		int rc = r.getExitCode();
		
		// On a non-zero exit, each output line becomes its own ERROR child status. For example,
		// output "a\r\nb" with exit code 2 gives two children under a message that names code 2
		// and the command.
		if (rc != 0)
		{
			// create mult-line status from the output
			String[] items = output.split("\\r?\\n");
			Status[] status = new Status[items.length];
			for (int i = 0; i < status.length; i++)
				status[i] = new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), items[i]);
			MultiStatus ms = new MultiStatus(
					Activator.getDefault().getPluginID(), 
					IStatus.ERROR, 
					status, 
					String.format("Non-zero return code (%d) from pre-launch command: %s", rc, command), 
					null);
			throw new CoreException(ms);
		}
	}

	/**
	 * Cancels the launch that the shared debug manager is recording for this launch.
	 */
	public void dispose( ILaunch launch ) 
	{
		debugManager.cancelLaunch( launch );
	}
	
	/**
	 * The monitor is cancelled when the product configuration reports an expired license, and
	 * doStartSession checks that flag straight after.
	 */
	private void checkLicense( IProgressMonitor monitor, String title ) 
	{
		ProductConfiguration config = ProductConfiguration.getConfigurationSettings();
		monitor.setCanceled( config.checkLicenseExpired( title ) );
	}

	// ==============================================================================================
	// This is the main startup for CDT
	@Override
	protected void doStartSession( ILaunch launch, Session session, IProgressMonitor monitor )
		throws CoreException
	{
		this.eventManager = (EventManager) session.getEventManager();

		// Get our hand on a modified progress monitor
		IProgressMonitor subMonitor = new SubProgressMonitor( monitor, PROGRESS_TICKS );
		// The ticks handed to the server and init-script stages come from the parent monitor, not
		// from this sub-monitor.
		subMonitor.beginTask( Messages.getString( "CRTMCUDebugger.4" ), PROGRESS_TICKS ); //$NON-NLS-1$

		try
		{
			// If this executable has expired then no debugging
			checkLicense( subMonitor, Messages.getString( "CRTMCUDebugger.4" ) ); //$NON-NLS-1$
			// An expired license ends the session start quietly, with no exception.
			if ( subMonitor.isCanceled() )
			{
				return;
			}

			// Obtain the configuration for the launch
			ILaunchConfiguration configuration = launch.getLaunchConfiguration();

			// Launch the server, if there is one, and register it to receive its messages.
			try
			{
				// The listener gets each started server process and can wait for that server's
				// startup message.
				LaunchListener listener = new LaunchListener(launch);
				launchServerProcess(launch, listener, configuration, new SubProgressMonitor(monitor, PROGRESS_SERVER));
			}
			catch (Exception ex)
			{
				// A failed server launch ends the session start with an error. The finally block
				// still calls done().
				throw new CoreException( new Status( IStatus.ERROR, this.getPluginID(), IStatus.ERROR, "Launching server", ex) );
			}
				
				// The server stage may cancel the monitor when the user chooses not to continue
				// after a server failure.
				if (subMonitor.isCanceled())
					return;

				// get the target and check it is of the right type to proceed
			ICDITarget[] targets = session.getTargets();
			// cancel throws, so nothing below runs without a Target as the first CDI target.
			if (targets.length == 0 || !(targets[0] instanceof Target)) {
					cancel(CANCELLED_NO_TARGETS);
				}

				// Create new console
			MISession miSession = getMISession(session);
			CommandFactory factory = miSession.getCommandFactory();
				try {
					// A missing answer or an MI error on the new-console request is swallowed, so
					// the launch goes on without a separate console.
					MIGDBSetNewConsole mic = factory.createMIGDBSetNewConsole();
					miSession.postCommand(mic);
					MIInfo info = mic.getMIInfo();
					if (info == null) {
						throw new MIException(MIPlugin.getResourceString("src.common.No_answer")); //$NON-NLS-1$
					}
				} catch (MIException e) {
				}

			// start recording 
			startLaunch(miSession, launch, subMonitor);
			
			// execute initialisation script
			executeStartupScript(miSession, launch,"init", new SubProgressMonitor(monitor, PROGRESS_INIT_SCRIPT));

			// set up semihosting
			completeLaunch(miSession, launch, subMonitor);

			// Cancellation raised anywhere in the startup stages turns into a cancel CoreException
			// here.
			if (subMonitor.isCanceled())
			{
					cancel(LAUNCH_CANCELLED);
			}
		}
		finally
		{
			// Runs even after an early return or an exception, so the parent monitor is always
			// completed.
			if ( monitor != null )
			{
				monitor.done();
			}
		}
	}

	/**
	 * Returns null without posting anything for a blank command or a cancelled monitor. A
	 * CoreException from posting becomes the status that is checked; otherwise the reply's own
	 * status is used.
	 */
	private MICommandData executeGDBcommand(MISession miSession, String command, IProgressMonitor monitor, boolean rc, boolean immediate)
	{
		if (command.trim().equals("") || monitor.isCanceled())
			return null;
		IStatus status = null;
		MICommandData data = null;
		try {
			data = debugManager.postCommand(command, rc);
		} catch (CoreException e) {
			status = e.getStatus();
		}
		if (data != null) {
			status = data.getStatus();
		}
		checkStatus(status, command, immediate, monitor);
		return data;
	}
	
	/**
	 * Polls stubStartup up to 20 more times at 100 ms intervals, about two seconds in all. An
	 * interruption does not reduce the count, so the loop keeps going. The returned data is never
	 * assigned and stays null.
	 */
	private MICommandData executeInternalGDBcommands(MISession miSession,
			IProgressMonitor monitor) throws CoreException
	{
		MICommandData data = null;
		String[] caps = debugManager.getStubCommandHandler().stubStartup();
		if (caps == null)
		{
			
			int timeout = 20;
			while (caps == null && timeout > 0) {
				try
				{
					Thread.sleep(100);
					caps = debugManager.getStubCommandHandler().stubStartup();
					--timeout;
				}
				catch (InterruptedException ex)
				{
				}
			}
			if (caps == null)
			{
				Activator.getDefault().trace("caps returns null even after timeout");
			}
		}
		// The license and capability check runs whether or not the stub answered within the wait.
		checkStatus();
		return data;
	}

	/**
	 * When the launch defines the reserved-area variable, its value is overwritten with the
	 * address from the handler. Because this runs before the script loop, later variable expansion
	 * sees that address.
	 */
	private void performInternalStartupCommands(MISession miSession, IProgressMonitor monitor)
	{
		KeyValuePair kvp = findVariable ( getReplacementVars(), VAR_CRT_DEBUG_RESERVED );
		if (kvp != null)															
		{
			CRTDebugReservedHandler h = new CRTDebugReservedHandler(miSession);
			kvp.setValue(h.getReservedAddress());
		}
	}
	
	// process the startup script
	// if the script contains a "crt_emu..." line we know that is the command to setup the stub on the target and we call
	// startStub to end the recording of the launch.
	private MultiStatus executeStartupScript(MISession miSession,
				ILaunch launch,
				String scriptId,
				IProgressMonitor monitor) throws CoreException
	{
		// Returned unchanged when the script loop is skipped or when no command produced data.
		MultiStatus ms = new MultiStatus(
				this.getPluginID(),
				IStatus.OK,
				"",
				null);
		MICommandData data = null;

		
		try {
			monitor.beginTask("Executing debugger startup", PROGRESS_TICKS);
			String[] commands = targetElementDB.getScript(scriptId);

			// When extended logging is on, the logging commands come before the script's own
			// commands.
			commands = extendedLogging(commands);
			
				if (monitor.isCanceled())
					return ms;
				
				// A missing "silent" property parses as false; the launch configuration's verbose
				// mode is ORed in, and the result is passed to postCommand for every generic
				// command.
				boolean rc = Boolean.parseBoolean(targetElementDB.getPropertyFromScript(scriptId, "silent"));
				// Override with verbose mode of the launch configuration
				rc |= verboseMode(launch.getLaunchConfiguration());
	
			performInternalStartupCommands(miSession, monitor);
			
			for (int i = 0; i < commands.length; i++)
			{
				String command = commands[i];
				// expand variables in command
				command = Utils.replaceVariables(command, getReplacementVars(), true);		
					if (monitor.isCanceled())
						break;
				// Event processing stays off from the stub start until the next load line or the
				// end of the script.
				if (isStubStarter(command)) // stop event processing while the stub starts
					{
						eventManager.allowProcessingEvents(false);
						data = startStub(
								miSession,
								launch,
								command,
							new SubProgressMonitor(monitor, PROGRESS_START_CONNECT));
					}
				else if (command.startsWith(LOAD_COMMAND) )
				{
						// Events are turned back on before the download so that target events
						// during and after the load are processed.
						eventManager.allowProcessingEvents(true);
						data = miLoad(miSession, command, new SubProgressMonitor(monitor, PROGRESS_START_LOAD));
					// Only a non-OK load status is sent for reporting, which may cancel the
					// monitor and stop the remaining lines.
					if (!data.getStatus().isOK())
						checkStatus(data.getStatus(), command, false, monitor);
				}
				else{
					data = executeGDBcommand(miSession, command, monitor, rc, false);
				}
					// With commands.length greater than 5, this integer division adds 0 ticks.
					monitor.worked(PROGRESS_START_LINES / commands.length);
			}
			// The returned status belongs to the last command that produced data, not to the whole
			// script.
			if (data !=null){
				ms = data.getStatus();
			}
		} 
		finally {
			// Event processing is turned back on here even after an exception, so a failed stub
			// start does not leave events blocked.
			monitor.done();
			eventManager.allowProcessingEvents(true);
		}
		return ms;
	}
	
	// prepend the extended logging commands, logging to gdb.txt beside the executable
	private String[] extendedLogging(String[] commands) {
		// Log path example: an executable at /work/proj/Debug/app.axf gives
		// /work/proj/Debug/gdb.txt. If variable substitution fails, the raw path is used.
		String execPath = executable.getAbsolutePath();
		try
		{
			execPath = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(execPath);
		}
		catch(CoreException ex)
		{
		}
		IPath logPath = new Path(execPath).removeLastSegments(1).append("gdb.txt");
		String[] result = commands;
		if (CRTDebugUtils.getExtendedLogging())
		{
			// The template commands get ${logfile} replaced and are placed first; the original
			// commands follow in their original order.
			result = new String[extendedLoggingCommands.length + commands.length];
			KeyValuePair[] vars = new KeyValuePair[1];
			vars[0] = new KeyValuePair("logfile", logPath.toOSString());  //$NON-NLS-1$
			for (int i = 0; i < extendedLoggingCommands.length; i++) {
				String var = extendedLoggingCommands[i];
				var = Utils.replaceVariables(var, vars, false);
				result[i] = var;
			}
			for (int i=0; i<commands.length; i++) {
				result[i + extendedLoggingCommands.length] = commands[i];
			}
		}
		return result;
	}

	/**
	 * Returns the first variable whose key is exactly equal to the name, or null when there is
	 * none.
	 */
	private KeyValuePair findVariable(KeyValuePair[] variables, String varName)
	{
		for (int i = 0; i < variables.length; i++)
		{
			if (variables[i].getKey().equals(varName))
			{
				return variables[i];
			}
		}
		return null;
	}
	
	/**
	 * Get a command factory.  Each interface should provide its own
	 *
	 * @param configuration
	 * @return MI command factory
	 * @throws CoreException
	 */
	@Override
	protected CommandFactory getCommandFactory(ILaunchConfiguration configuration) throws CoreException {
		// The MI version from the launch configuration selects the behaviour of the custom command
		// factory.
		String version = MIPlugin.getMIVersion(configuration);
		return new CRTEmbeddedCommandFactory(version);


	}

	/**
	 * Get Machine Interface session
	 *
	 * @param session - debugger session
	 * @return MI session
	 */
	protected MISession getMISession(Session session) {
		// Yields null when the session has no targets or the first one is not an MI Target.
		Target target = null;
		ICDITarget[] targets = session.getTargets();
		if ((targets.length == 0) || !(targets[0] instanceof Target)) {
			target = null;
		}
		else
		{
			target = (Target) targets[0];
		}
		MISession miSession = null;
		if (target != null) {
			miSession = target.getMISession();
		}
		return miSession;
	}

	/**
	 * Get plugin id
	 *
	 * @return plugin id
	 */
	protected String getPluginID() {
		return Activator.getDefault().getPluginID();
	}

	/**
	 * Get the target name for this target configuration
	 */
	public String getTargetName( ILaunchConfiguration configuration) throws CoreException
	{
		String property = "com.fenvavio.ctrlcenter.targetbase"; //$NON-NLS-1$
		// Example: a stored value "board(*)" becomes "board". The cut is made at the last
		// occurrence of the marker.
		String targetbase = configuration.getAttribute(property, new String()); //$NON-NLS-1$

		// Strip the suffix
		if ( targetbase.endsWith( CURRENT ) )
		{
			targetbase = targetbase.substring( 0, targetbase.lastIndexOf( CURRENT ) );
		}

		return targetbase;
	}

	// simplifying assumption that stub is started using a specific set of chars
	private boolean isStubStarter(String command) {
		return command.contains(STUB_PREFIX);
	}

	// associate this launch with a server and run it.
	private MultiStatus launchServerProcess(ILaunch launch,
			LaunchListener serverListener,
			ILaunchConfiguration configuration, IProgressMonitor monitor) throws Exception
	{
		// Starts each line of the "server" script as a separate process attached to the launch.
		// The returned status is never changed from OK, so failures show up through the monitor or
		// through exceptions.
		MultiStatus mStatus = new MultiStatus(
				this.getPluginID(),
				IStatus.OK,
				"",
				null);

		try
		{
			monitor.beginTask("Launching Server Process", PROGRESS_TICKS);
	
			// Get the target element for 'server' (if any)
			String[] commands = targetElementDB.getScript("server");
			if (monitor.isCanceled())
				return mStatus;
			int nCommands = commands.length;
	
			// No server script means no server, and the method returns before it reads any server
			// properties.
			if (nCommands <= 0)
				return mStatus;
	
			// The working directory defaults to "." when the launch configuration sets none.
			String dirStr = configuration.getAttribute(
					ICDTLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, ".");
			File workingDirectory = null;
			if (dirStr != null)
			{
				workingDirectory = new File(dirStr);
			}
	
			// Long.decode also accepts hex such as "0x1E", which equals 30; a value that cannot be
			// parsed keeps the default.
			long timeout = Long.decode(serverTimeout).longValue();
			String s = targetElementDB.getPropertyFromScript("server", TargetElement.sP_TIMEOUT);
			if (s != null) {
				if (s != "") {
	
					try {
	
						timeout = Long.decode(s).longValue();
	
					}
					catch(NumberFormatException ex) {
						// invalid timeout value will use   default
					}
	
				}
	
			}
	
			boolean wait = Boolean.parseBoolean(targetElementDB.getPropertyFromScript("server", TargetElement.sP_WAIT));
			String name = targetElementDB.getPropertyFromScript("server", TargetElement.sP_NAME);
	
			for (int i = 0; i < nCommands; i++)
			{
				if (monitor.isCanceled())
					return mStatus;
				// When the script gives no name, the first expanded command becomes the name, and
				// later server processes reuse that name.
				String command = commands[i];
				monitor.setTaskName(command);
				// expand variables in command
				command = Utils.replaceVariables(command, getReplacementVars(), true);
	
				// If the name wasn't set, use the expanded command instead.
				if ((name == null) || name.equals(EMPTY_STRING))
					name = command;
				Process server = null;
	
				try
				{
					// Expand and run the command.
					String cmds[] = command.trim().split("\\s+");
					// Arguments are split on whitespace alone, so a quoted argument that contains
					// spaces becomes several arguments.
					server = DebugPlugin.exec(cmds, workingDirectory);
					IProcess process = DebugPlugin.newProcess(launch, server, name);
					serverListener.addServerProcess(process);
					if (wait)
					{
						serverListener.waitForStartupMsg(process, timeout);
					}
				}
				catch (Exception ex)
				{
					// The user's answer decides the outcome: declining to continue cancels the
					// monitor, which ends the loop at its next check.
					monitor.setCanceled(!Activator.getDefault().reportExceptionQuery(ex, "Continue?"));
				}
	
				// With three commands each one adds 100 / 3 = 33 ticks, and the finally block adds
				// the full amount again.
				monitor.worked(PROGRESS_TICKS / nCommands);
			}
		}
		finally {
			monitor.worked(PROGRESS_TICKS);
			monitor.done();
		}		
		return mStatus;
	}

	/**
	 * The pre-load pause comes from preferences and is capped at 10000 ms; zero or a negative
	 * value skips the sleep.
	 */
	private MICommandData miLoad(MISession miSession, String command,
			IProgressMonitor monitor)
	{
		int lpause = Activator.getDefault().getPreferenceStore().getInt(ICtrlCenterConstants.P_LOAD_PAUSE);	// get 'sleep before load' ms value from config
		lpause = Math.min(lpause, 10000);		// limit pause to sensible value
		
		// The returned data starts without errors and gets an error status only through
		// processStatus when the download fails.
		MICommandData data = new MICommandData(LOAD_COMMAND,Integer.MAX_VALUE);
		CommandFactory factory = miSession.getCommandFactory();

		// For the name of the executable
		String name = new Path(executable.getAbsolutePath()).lastSegment();
		// Set the task
		monitor.beginTask(String.format("Loading %s", name), PROGRESS_TICKS);
		// Apply progress handler
		DebugProgressHandler progress = DebugProgressHandler.getDefault();
		// The shared progress handler reports download progress into this monitor until the
		// finally block detaches it.
		progress.setProgressMonitor(monitor);
		try {
			// Only run if there is an image path
			// Contains file name - could have been edited or have environment variables
			String modifiedImage = executable.getAbsolutePath();
			if (modifiedImage.length() > 0) {
				try {
					// String substitute any evars
					IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
					modifiedImage = manager.performStringSubstitution(modifiedImage);

					// pause before load
					if (lpause > 0)
					{
						Thread.sleep(lpause);
					}	
					
					//	 Create the target download command
					MITargetDownload download = factory.createMITargetDownload(modifiedImage);
					// time the download
					long startMsec = System.currentTimeMillis();
					// The download is posted with the largest possible timeout, so a slow flash
					// write is not cut short.
					miSession.postCommand(download, Integer.MAX_VALUE);
					long endMsec = System.currentTimeMillis();
					MIInfo info = download.getMIInfo();
					if (info == null) {
						throw new MIException("Download of image failed:" + modifiedImage);
					}
						MIOutput output = info.getMIOutput();
					MIResultRecord resultRecord = output.getMIResultRecord();
					MIResult[] loadInfo = resultRecord.getMIResults();
					String str = null;
					for (int i = 0; i < loadInfo.length; i++)
					{
						// A timing message is produced only when the reply contains a load-size
						// result. For example, a start at 1000 ms and an end at 1450 ms give
						// "Downloaded in 450ms".
						if (LOAD_SIZE.equalsIgnoreCase(loadInfo[i].getVariable()))
						{
							try
							{
								str = String.format("Downloaded in %dms", endMsec - startMsec);
								break;
							}
							catch (NumberFormatException e)
							{
								str = null;
							}
						}
					}
					if (str != null) {
						// result of 'load'
						Reporter.statusMessage(str,false);	
						Activator.getDefault().trace(str);
				}
			}
		catch (Exception e)
			{
				// Substitution, sleep and MI errors all end up as an error status attached to the
				// returned data.
				processStatus(data, e);
			}
		}
		}
		finally {
			monitor.done();
			progress.setProgressMonitor(null);
		}
		return data;
	}

	/**
	 * Posts the stub command through the debug manager with result reporting and the largest
	 * possible timeout, while progress is routed to this monitor.
	 */
	private MICommandData miTarget(MISession miSession, String command,
			IProgressMonitor monitor) throws CoreException
	{
		MICommandData data = null;
		monitor.beginTask(command, PROGRESS_TICKS);
		// Apply progress handler
		DebugProgressHandler progress = DebugProgressHandler.getDefault();
		progress.setProgressMonitor(monitor);
		try {
			// create target session
			data = debugManager.postCommand(command, true, Integer.MAX_VALUE );
		}
		finally {
			monitor.worked(PROGRESS_TICKS);
			monitor.done();
			progress.setProgressMonitor(null);
		}
		return data;
	}

	/**
	 * Builds an ERROR multi-status on the data from the localized message and adds a child that
	 * holds the exception's own message.
	 */
	private void processStatus(MICommandData data, Exception e)
	{
		String message = String.format(Messages.getString( "CRTMCUDebugger.11" ), e.getMessage() ); //$NON-NLS-1$

		MultiStatus status = data.newMultiStatus( this.getPluginID(), IStatus.ERROR, message, e );
		status.add( new Status( IStatus.ERROR, this.getPluginID(), IStatus.ERROR, e.getMessage(), e ) );
	}
	
	// remove any existing emulator index option from the command
	private String removeEmulatorOption(String command)
	{
		// Example: "crt_emu_tool -e1 -p" becomes "crt_emu_tool -p " with a trailing space.
		// Splitting on a single space keeps empty tokens, so runs of spaces survive.
		StringBuilder buffer = new StringBuilder();
		String[] text = command.split(SPACE);
		for (int i = 0; i< text.length; ++i)
		{
			if (text[i].matches(EMULATOR_OPTION_PATTERN))
			{
				continue;
			}
			buffer.append(text[i]);
			buffer.append(SPACE);
		}
		return buffer.toString();
	}
	
	/**
	 * "auto" asks the installer whether semihosting is needed, "on" forces it, and any other value
	 * leaves it off; both comparisons ignore case.
	 */
	private void setupSemihosting(MISession miSession, IProgressMonitor monitor) 
	{
		KeyValuePair kvp = findVariable ( getReplacementVars(), VAR_INTERNAL_SEMIHOST );
		
		if (kvp != null)						
		{
			SemihostingInstaller semihostingInstaller = new SemihostingInstaller( debugManager, miSession);
			int error = 0;
			boolean intercept = false;
			String setting = kvp.getValue();
			if (VAR_SEMIHOST_AUTO.equalsIgnoreCase(setting))
			{
				intercept = semihostingInstaller.shouldBeEnabled();
			}
			else
				intercept = VAR_SEMIHOST_ON.equalsIgnoreCase(setting);
			if (intercept)
				semihostingInstaller.enable();
		}
	}

	// this is part of setting up a debug session
	private void startLaunch(MISession miSession, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		// Starts launch recording with the SWV decision from the constructor; any failure is
		// rethrown as a connection error.
		try {
			debugManager.startLaunch(miSession, launch, startSwv );
		}
		catch (Exception ex) {
			throw new CoreException( new Status( IStatus.ERROR, this.getPluginID(), IStatus.ERROR, "Connecting to target", ex) ); 
		}
	}
	
	/**
	 * Completes the stub command, connects, and waits for the stub's capabilities. Only a fully
	 * successful path reaches completeLaunch, which ends launch recording.
	 */
	private MICommandData startStub(MISession miSession, ILaunch launch, String command, IProgressMonitor monitor) throws CoreException
	{
		MICommandData data = null;

		monitor.beginTask("Connecting to target", PROGRESS_TICKS);

		// setup stub call
		command = stubCommandSetup(launch, startSwv, command, monitor);
		if (monitor.isCanceled())
			return data;

		data = miTarget(
				miSession, 
				command,
				new SubProgressMonitor(monitor, PROGRESS_TARGET_CONNECT));
	
		// When the connection reply carries the error code, recording is not completed and the
		// data is returned for the script loop.
		IStatus status = data.getStatus();
		if (status.getCode() == IStatus.ERROR)
			return data;
		
		if (monitor.isCanceled())
			return data;
		
		// process internal gdb commands, if any
		data = executeInternalGDBcommands(miSession, monitor);

		if (monitor.isCanceled())
			return data;
		
		// After the internal startup work succeeds, the connection is complete and the debug
		// manager stops recording this launch.
		monitor.worked(PROGRESS_TARGET_INTERNAL);

		// this is connection and startup process completed => stop launch recording 
		debugManager.completeLaunch(launch);

		return data;
	}

	// prepare command to start the stub
	private String stubCommandSetup(ILaunch launch, boolean enableSwv, String command, IProgressMonitor monitor)
	{
		// Used on the connect path; it adds the SWV and message port options.
		return stubCommandSetup(launch, enableSwv, command, true, monitor);
	}
	
	// when called, command will be complete except for those appended here
	// - entry value of command contains configuration driven content
	private String stubCommandSetup(ILaunch launch, boolean enableSwv, String command, boolean addLogging, IProgressMonitor monitor)
	{
		// Starts at -2 so that an exception from discovery is handled like the error index. The
		// monitor is cancelled here, and the second block below then reports the error.
		int emulator = -2;
		TargetDiscovery targetDiscovery = scriptUtils.getTargetDiscovery();
		String additionalArgs = null;
		
		try
		{
			emulator = targetDiscovery.getEmulatorIndex();
			additionalArgs = targetDiscovery.getEmulatorAdditional();
			
			// Index codes: -3 is a user cancel, -1 means no emulator and leaves the command
			// unchanged, and -2 raises the discovery error.
			if (emulator == -3)			// cancelled
				monitor.setCanceled(true);
			else if (emulator == -1)	// no emulator
				;
			else if (emulator == -2)	// error
			{
				String message = String.format(Messages.getString( "CRTMCUDebugger.2" ), targetDiscovery.getTargetName()); //$NON-NLS-1$
				throw new Exception(message); //$NON-NLS-1$
			}
			monitor.worked(PROGRESS_TICKS);
		}
		catch (Exception ex)
		{
			monitor.setCanceled(true);
		}
		// The debug interface value is trimmed and lowercased; an empty value counts as absent.
		KeyValuePair kvp = findVariable ( getReplacementVars(), "internal.debug.interface" );
		
		String iface = null;
		if (kvp != null)
		{
			String value = kvp.getValue();
			if (value != null && !value.isEmpty())
			{
				iface = value.trim().toLowerCase();
			}	
		}
			
		try
		{
			// Any emulator option already in the command is removed first, so exactly one "-e"
			// option remains. For example, index 2 makes "crt_emu_tool -p " into "crt_emu_tool -p
			// -e2".
			command = removeEmulatorOption(command);
			int index = emulator;
			if (index == -3)			// cancelled
			{
				monitor.setCanceled(true);
			}
			else if (index == -1)		// no emulator
			{
				;
			}
			else if (index == -2)		// error
			{
				String message = Messages.getString( "CRTMCUDebugger.12" ); //$NON-NLS-1$
				throw new Exception(message);
			}
			else
			{
				command = command.concat(SPACE);
				command = command.concat(EMULATOR_OPTION);
				command = command.concat(Integer.toString(index));
			}
	
			// for some targets additional args will be added here to cause setup of emulator
			if (additionalArgs != null && !additionalArgs.trim().isEmpty()) 
			{ 
				// append any extra emulator options
				command = command.concat(SPACE);
				// When additional arguments exist, the interface text is appended straight after
				// them with no separator and no "-wire=" prefix.
				command = command.concat(additionalArgs.trim()); 
				if (iface != null)
				{
					command = command.concat(iface);
				}
			}
			else if (iface != null)
			{
				// Without additional arguments, the interface is passed as its own "-wire="
				// option.
				command = command.concat(SPACE);
				command = command.concat(WIRE);
				command = command.concat(iface);
			}
			
			
			if (targetDiscovery.isJtagEnabled())
			{
				File jtagFile = targetDiscovery.getJtagConfigFile();
				if (jtagFile != null)
				{
					command = command.concat(SPACE);
					command = command.concat(SCAN);
	
					String path = jtagFile.getAbsolutePath();
					// Each backslash is doubled, and the path is quoted if it contains a space.
					// For example, C:\a b\j.cfg becomes "C:\\a b\\j.cfg" with the quotes.
					path = path.replaceAll("\\\\", "\\\\\\\\");
					
					// add quotation marks if path includes spaces
					boolean includingSpace = path.contains(SPACE);
					if (includingSpace)
					{
						command = command.concat(QUOTE);
					}
					command = command.concat(path);
					
					if (includingSpace)
					{
						command = command.concat(QUOTE);
					}
				}
			}
			
			// The pre-launch path turns this off, so the port options are added only when the stub
			// starts inside the session.
			if (addLogging)
			{
				// add swv port argument

				int port =  debugManager.getSwvPort();

				// The port goes in at the option's "%d"; any other '%' in the command is kept.
				if (command.contains(SWV_PORT))
				{
					// The placeholder is replaced even when SWV is off or the port is not
					// positive.
					command = command.replace(SWV_PORT + "%d", SWV_PORT + port);
				}
				// add the tpiu command to the command, if appropriate
				else if (port > 0  && enableSwv)
				{
					command = command.concat(SPACE);
					command = command.concat(SWV_PORT);
					command = command.concat(Integer.toString(port));
				}
				
				port = debugManager.getMsgPort();
				
				if (port > 0)
				{
					command = command.concat(SPACE);
					command = command.concat(MSG_PORT);
					command = command.concat(Integer.toString(port));
				}	
			}

			// The flash and memory configuration is applied last, to the fully assembled command.
			command = scriptUtils.configureFlashAndMemory(command, monitor);
		}
		catch (Exception ex)
		{
			// Any failure while building the command is reported; a reply of 1 cancels the launch,
			// and the command built so far is still returned.
			int ret = debugManager.reportError(command, ex);
			monitor.setCanceled(ret == 1);
		}
		return command;
	}
}
