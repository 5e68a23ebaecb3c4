/*
 * Builds and runs a modal flash-programming dialog for one target, then turns the chosen options
 * into a single emulator stub command line. The constructor gathers target and project details
 * into a FlashInfo, assembles the gadget list from the options, clock, program-tab and erase-tab
 * builders, restores saved values and installs itself as validator. After open returns OK, the
 * gadget values are written back to the "FlashDialog" settings section. Callers then read
 * buildCommand and the flag getters, and may call discovery to probe for an emulator, which
 * updates the shared TargetDiscovery that buildCommand later queries for the emulator index, JTAG
 * file and extra arguments.
 */
package com.fenvavio.ctrlcenter.utilities.flash;

import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.ctrlcenter.clock.ClockDB;
import com.fenvavio.debugcommon.emulator.TargetDiscovery;
import com.fenvavio.utils.dialogs.GadgetBrowse;
import com.fenvavio.utils.dialogs.GadgetCheckbox;
import com.fenvavio.utils.dialogs.GadgetCombo;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetDialog;
import com.fenvavio.utils.dialogs.GadgetGroup;
import com.fenvavio.utils.dialogs.GadgetRadioButton;
import com.fenvavio.utils.dialogs.GadgetTab;
import com.fenvavio.utils.dialogs.GadgetText;
import com.fenvavio.utils.dialogs.IGadgetValidator;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class CommonFlashDialog extends GadgetDialog implements IGadgetValidator {
	/**
	 * Browse filters for the image file; getInfo also checks a resource's extension against these,
	 * so "app.axf" matches "*.axf" because "*.axf".endsWith("axf") is true.
	 */
	protected String validExtensions[] = { "*.axf", "*.bin", "*" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	protected static final String DIALOG_SECTION = "FlashDialog"; //$NON-NLS-1$
	protected static final char DOUBLE_QUOTE = '\"';

	protected static final String EMPTY_STRING = ""; //$NON-NLS-1$

	// Gadget Names
	protected static final String ID_BASE = "base"; //$NON-NLS-1$
	protected static final String ID_CRYSTAL = "crystal"; //$NON-NLS-1$
	protected static final String ID_ERASE_MASS = "erase_mass"; //$NON-NLS-1$
	protected static final String ID_ERASE_PAGES = "erase_pages"; //$NON-NLS-1$
	protected static final String ID_FILE = "file"; //$NON-NLS-1$
	protected static final String ID_ERASE = "erase"; //$NON-NLS-1$
	protected static final String ID_PLL = "pll"; //$NON-NLS-1$
	protected static final String ID_PROGRAM = "program"; //$NON-NLS-1$
	protected static final String ID_PROGRAM_ALL = "program_all"; //$NON-NLS-1$
	protected static final String ID_VENDOR = "vendor"; //$NON-NLS-1$
	protected static final String ID_PACKAGE = "package"; //$NON-NLS-1$
	protected static final String ID_PROGRAM_PAGES = "program_pages"; //$NON-NLS-1$
	protected static final String ID_LOG_FLAG = "logFLag"; //$NON-NLS-1$
	protected static final String ID_REOPEN = "reopen"; //$NON-NLS-1$
	protected static final String ID_REPEAT = "repeat"; //$NON-NLS-1$
	protected static final String ID_JTAG = "jtag"; //$NON-NLS-1$
	protected static final String ID_EXEC = "exec"; //$NON-NLS-1$
	protected static final String ID_SPEED = "speed"; //$NON-NLS-1$

	// Dialog messages etc.

	protected static final String message = Messages.getString("CommonFlashDialog.0"); //$NON-NLS-1$

	// Options
	protected static final String OPT_CLOCK = "-c"; //$NON-NLS-1$
	protected static final String OPT_PACKAGE = "-p"; //$NON-NLS-1$
	protected static final String OPT_VENDOR = "-vendor="; //$NON-NLS-1$
	protected static final String OPT_EMU = "-e"; //$NON-NLS-1$
	protected static final String OPT_ERASE = "-flash-erase"; //$NON-NLS-1$
	protected static final String OPT_LOAD = "-flash-load="; //$NON-NLS-1$
	protected static final String OPT_LOAD_EXEC = "-flash-load-exec="; //$NON-NLS-1$
	protected static final String OPT_BASE = "-load-base="; //$NON-NLS-1$
	protected static final String OPT_LOAD_PARTIAL = "-flash-load-partial="; //$NON-NLS-1$
	protected static final String OPT_SPEED = "-s"; //$NON-NLS-1$
	protected static final String OPT_LOG = "-2"; //$NON-NLS-1$
	protected static final String OPT_MASS_ERASE = "-flash-mass"; //$NON-NLS-1$
	protected static final String OPT_PROGRESS = "-g"; //$NON-NLS-1$
	protected static final String SPACE = " "; //$NON-NLS-1$
	protected static final String SCAN = "-scan="; //$NON-NLS-1$
	protected static final String WIRE = "-wire="; //$NON-NLS-1$
	protected static final String JTAG = "jtag"; //$NON-NLS-1$

	protected static final String title = Messages.getString("CommonFlashDialog.1"); //$NON-NLS-1$

	private static final int MINIMUM_SPEED = 0;
    private static final String DEFAULT_SPEED = "250";
    
	/**
	 * Filled once in the constructor by getInfo, before any gadget builder runs; every later step
	 * reads its targetDiscovery, so it is never null after construction.
	 */
	protected FlashInfo flashInfo;

	public CommonFlashDialog(Shell shell, TargetConfig mcu, IResource resource) {
		this(shell, mcu, resource, null);
	}

	public CommonFlashDialog(Shell shell, TargetConfig mcu, IResource resource, String msg) {
		super(shell, title, (msg == null) ? message : msg);

		// This must be set after super, but before the getData()
		titleImage = Activator.getDefault().getImageDescriptor(
				Messages.getString("CommonFlashDialog.2")).createImage(); //$NON-NLS-1$

		// Must come before getDialogData, because the clock and program builders read pkg,
		// filename and location from this info.
		this.flashInfo = getInfo(mcu, resource);

		GadgetData[] gadgets = getDialogData(flashInfo);
		// Saved values are applied to the gadgets before setData, so the dialog opens with the
		// last accepted settings; the section may be absent on first use.
		loadSettings(Activator.getDefault().getDialogSettings()
				.getSection(DIALOG_SECTION), gadgets);
		setData(gadgets);

		// Add Validation framework
		addValidator(this);
	}

	/**
	 * Appends only a non-null, non-empty value; null or "" leaves the builder unchanged.
	 */
	public void append(StringBuilder sb, String var) {
		if (var != null && var.length()>0)
			sb.append(var);
	}
	
	protected boolean forceJtag() { return false; }

	/**
	 * Writes the prefix followed by the value, or nothing at all when the value is null or empty;
	 * for example var "5" with append "-x" adds "-x5".
	 */
	public void append(StringBuilder cmd, String var, String append) {
		if (var != null && var.length() > 0) {
			cmd.append(append);
			cmd.append(var);
		}
	}
	
	/**
	 * Puts command in front of the first occurrence of find, or at the end when find is absent;
	 * for cmd "stub -a -b" and find "-b", index is 8 and the text lands just before "-b".
	 */
	protected void insertBefore(StringBuilder cmd, String find, StringBuilder command) {
		int index = cmd.indexOf(find);
		if (index<0)
			cmd.append(command);
		else
			cmd.insert(index, command);
	}
	
	public String buildCommand() {
		GadgetData[] gadgets = getData();
		String s;

		// Every option is appended followed by a single space, so a full result looks like "stub
		// -g -2 -e0 -vendor=V -pP -c12000,48000 -s250 -flash-load-partial=\"f.axf\" ".
		StringBuilder cmd = new StringBuilder(flashInfo.targetDiscovery.getEmulatorStubName());
		cmd.append(SPACE);	// spacer
		
		cmd.append(OPT_PROGRESS);
		cmd.append(SPACE);	// spacer

		cmd.append(OPT_LOG);
		cmd.append(SPACE);	// spacer
		
		int index = flashInfo.targetDiscovery.getEmulatorIndex();
		// A negative index leaves out the -e option entirely; the value is glued to the flag, e.g.
		// 0 gives "-e0".
		if (index>=0) {
			// -e <n>
			cmd.append(OPT_EMU);
			cmd.append(index);
			cmd.append(SPACE);	// spacer
		}

		String vendor = getValue(ID_VENDOR, gadgets);
		// The dialog value wins; the target's own vendor is used only when no vendor gadget
		// exists, since getValue then returns null.
		if (null == vendor && flashInfo.targetConfig != null)
			vendor = flashInfo.targetConfig.getVendor();
		
		if (null != vendor && vendor.trim().length() > 0) {
			// -vendor <name>
			cmd.append(OPT_VENDOR);
			cmd.append(vendor.trim());
			cmd.append(SPACE);	// spacer
		}
		
		String pkg = getValue(ID_PACKAGE, gadgets);
		if (null == pkg && flashInfo.targetConfig != null)
			pkg = flashInfo.targetConfig.getPackage();

		if (null != pkg && pkg.trim().length() > 0) {
			// -p <n>
			cmd.append(OPT_PACKAGE);
			cmd.append(pkg.trim());
			cmd.append(SPACE);	// spacer
		}

		s = getValue(ID_CRYSTAL, gadgets);
		if (s != null && s.trim().length() > 0) {
			// When the crystal combo holds the current-value marker, no -c option is written and
			// the PLL is ignored, but the trailing space is still added.
			if (!s.equals(ClockDB.CURRENT_VALUE)) {
				// -c <n>
				cmd.append(OPT_CLOCK);
				cmd.append(s.trim());
				
				// Append PLL clock
				s = getValue(ID_PLL, gadgets);
				if (s != null && s.trim().length() > 0 && !s.equals(ClockDB.CURRENT_VALUE)) {
					cmd.append(",");	//$NON-NLS-1$
					cmd.append(s.trim());
				}
			}

			cmd.append(SPACE);	// spacer
		}
		
		int speed = getSpeed();
		// getSpeed returns 0 for a blank or non-numeric field, and 0 is not above MINIMUM_SPEED,
		// so no -s option is written in that case.
		if (speed>MINIMUM_SPEED) {
			cmd.append(OPT_SPEED);
			cmd.append(speed);
			cmd.append(SPACE);	//$NON-NLS-1$
		}

		s = getValue(ID_BASE, gadgets);
		if (s != null && !s.trim().isEmpty()) {
			// -load-base <address>
			cmd.append(OPT_BASE);
			cmd.append(s.trim());
			cmd.append(SPACE);	//$NON-NLS-1$
		}

		// The program tab is tested first, so if both tab values read true, only the load option
		// is written. The load option is picked in order: exec, then program-all, then partial;
		// with the defaults (exec checked, pages selected) the exec form wins.
		if (isProgramCommand()) {
			s = getValue(ID_FILE, gadgets);
			boolean programAll = Boolean.parseBoolean(getValue(ID_PROGRAM_ALL, gadgets));
			if (Boolean.parseBoolean(getValue(ID_EXEC, gadgets)))
				cmd.append(OPT_LOAD_EXEC);
			else if (programAll)
				// -flash-load <file>
				cmd.append(OPT_LOAD);
			else
				// -flash-load-partial <file>
				cmd.append(OPT_LOAD_PARTIAL);
			// The file path is quoted so paths with spaces survive as one argument.
			cmd.append(DOUBLE_QUOTE);
			cmd.append(s);
			cmd.append(DOUBLE_QUOTE);
		} else if (isEraseCommand()) {
			// The mass-erase radio is selected by default, so erase without further choice writes
			// -flash-mass.
			if (Boolean.parseBoolean(getValue(ID_ERASE_MASS, gadgets))) {
				cmd.append(OPT_MASS_ERASE);
			} else {
				cmd.append(OPT_ERASE);
			}
		}

		cmd.append(SPACE);	//$NON-NLS-1$
		
		if (flashInfo.targetDiscovery.isJtagEnabled()) {
			File jtagFile = flashInfo.targetDiscovery.getJtagConfigFile();
			if (jtagFile != null) {
				cmd.append(SPACE);
				cmd.append(SCAN);
				// Each backslash in the path is doubled, so C:\a\b.jtag is written as
				// C:\\a\\b.jtag.
				cmd.append(jtagFile.getAbsolutePath().replaceAll("\\\\", "\\\\\\\\"));
			}
		}
		
		s = flashInfo.targetDiscovery.getEmulatorAdditional();
		String jtag = flashInfo.targetDiscovery.isJtagEnabled() ? JTAG : null;
		
		// With extra emulator text present, "jtag" is appended directly after that trimmed text
		// with no separator; without it, JTAG adds " -wire=jtag" instead.
		if (s!=null && !s.trim().isEmpty()) {
			cmd.append(SPACE);
			cmd.append(s.trim());	//$NON-NLS-1$
			
			// Append JTAG
			if (jtag!=null)
				cmd.append(jtag);	//$NON-NLS-1$

		} else if (jtag!=null) {
			cmd.append(SPACE);
			cmd.append(WIRE);
			cmd.append(jtag);
		}
			
		return cmd.toString();
	}

	public boolean isEraseCommand() {
		// The erase tab's value is read as a boolean; a missing gadget gives null, which
		// parseBoolean turns into false.
		return Boolean.parseBoolean(getValue(ID_ERASE, getData()));
	}

	public boolean isProgramCommand() {
		return Boolean.parseBoolean(getValue(ID_PROGRAM, getData()));
	}

	protected GadgetData[] getClockGroup(FlashInfo info) {

		// Crystal and PLL choices come from the clock database for this discovery and package, and
		// feed the two combos below.
		ClockDB clockDB = new ClockDB(info.targetDiscovery, info.pkg);

        String[] crystals = clockDB.getCrystals();
        String[] plls = clockDB.getPLLs();
        
		GadgetData[] data = {
				new GadgetGroup(Messages.getString("CommonFlashDialog.3")), //$NON-NLS-1$
				new GadgetCombo(ID_CRYSTAL, SWT.BORDER, Messages.getString("CommonFlashDialog.4"), Messages.getString("CommonFlashDialog.5"), crystals, null), //$NON-NLS-1$ //$NON-NLS-2$
				new GadgetCombo(ID_PLL, SWT.BORDER, Messages.getString("CommonFlashDialog.6"), Messages.getString("CommonFlashDialog.7"), plls, null), //$NON-NLS-1$ //$NON-NLS-2$
				new GadgetGroup() };

		return data;
	}

	protected GadgetData[] getCommon(FlashInfo info) {
		// The labelled GadgetGroup entries are each followed later by a no-argument GadgetGroup,
		// bracketing the Options and Connection Options sections.
		GadgetData[] gadgets = {
							new GadgetGroup("Options",2),	//$NON-NLS-1$
							new GadgetCheckbox(ID_LOG_FLAG, "Display progress log", "Display the progress log when finished", false, 1), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							new GadgetCheckbox(ID_REOPEN, "Reopen on completion", "Reopen this dialog when completed", false, 1), //$NON-NLS-1$
							new GadgetCheckbox(ID_EXEC, Messages.getString("CommonFlashDialog.22"), Messages.getString("CommonFlashDialog.22"), true, 1), //$NON-NLS-1$ //$NON-NLS-2$
							new GadgetCheckbox(ID_REPEAT, "Repeat on completion", "Repeat this action when complete", false, 1), //$NON-NLS-1$
							new GadgetGroup(),
							new GadgetGroup("Connection Options"),	//$NON-NLS-1$
							new GadgetText(ID_SPEED, SWT.BORDER, "Speed", "Enter SWD/JTAG wire speed. Leave blank for default", getDefaultSpeed()),
							new GadgetCheckbox(ID_JTAG, "Use JTAG interface", "Force the use of the JTAG interface", forceJtag()),	//$NON-NLS-1$
							new GadgetGroup()							
			
						};
		
		// This should not be stored!
		GadgetData gadget = GadgetData.findName(ID_JTAG, gadgets);
		// The JTAG checkbox is excluded from settings restore, so each dialog starts from
		// forceJtag() rather than the last saved state.
		gadget.setNoLoad(true);
		
		return gadgets;
	}

	protected GadgetData[] getDialogData(FlashInfo info) {
		// Order here is the on-screen order: options, clock, then the program and erase tabs
		// wrapped in a "Group" that the final no-argument GadgetGroup follows.
		GadgetData[] data = GadgetData.mergeGadgets(new GadgetData[][] {
				getCommon(info),
				getClockGroup(info),
				new GadgetData[] { new GadgetGroup("Group") }, //$NON-NLS-1$
				getProgramTab(info),
				
				getEraseTab(info),
				
				new GadgetData[] { new GadgetGroup() } });
		return data;
	}

	protected GadgetData[] getEraseTab(FlashInfo info) {
			GadgetData[] data = {
				new GadgetTab(ID_ERASE, SWT.BORDER, Messages.getString("CommonFlashDialog.16"), 2, true), //$NON-NLS-1$
				new GadgetGroup(Messages.getString("CommonFlashDialog.17"),2), //$NON-NLS-1$
				new GadgetRadioButton(ID_ERASE_MASS, SWT.NONE, Messages.getString("CommonFlashDialog.18"), Boolean.toString(true), 1), //$NON-NLS-1$
				new GadgetRadioButton(ID_ERASE_PAGES, SWT.NONE, Messages.getString("CommonFlashDialog.19"), 1), //$NON-NLS-1$
				new GadgetGroup(),
				new GadgetTab() };
		return data;
	}

	protected FlashInfo getInfo(TargetConfig mcu, IResource resource) {
		FlashInfo info = new FlashInfo();
		// Without a resource, discovery is created with no project.
		info.targetDiscovery = new TargetDiscovery(resource==null ? null : resource.getProject(), false);
		info.targetConfig = mcu;
		info.projectName = null;
		info.location = null;
		info.filename = EMPTY_STRING;
		info.vendor = EMPTY_STRING;
		info.pkg = EMPTY_STRING;
		info.flashDriver = null;
		if (mcu != null) {
			info.vendor = mcu.getVendor();
			info.pkg = mcu.getPackage();
			info.flashDriver = mcu.getFlashDriver();
		}
		
		// A null flash driver, whether from the target or from having no target, becomes "" so
		// later readers get a non-null string.
		if (info.flashDriver == null)
			info.flashDriver = EMPTY_STRING;

		// filename is set only when the resource's extension matches one of validExtensions;
		// otherwise the browse field starts empty.
		if (resource != null) {
			IPath loc = resource.getProject().getLocation();
			if (loc != null) {
				info.location = loc.toOSString();
			}

			String ext = resource.getFileExtension();
			if (ext != null) {
				for (int i = 0; i < validExtensions.length; ++i)
					if (validExtensions[i].endsWith(ext)) {
						info.filename = resource.getLocation().toOSString();
						break;
					}
			}
		}

		return info;
	}

	protected GadgetData[] getProgramTab(FlashInfo info) {
		GadgetData[] data = {
				new GadgetTab(ID_PROGRAM, SWT.BORDER, Messages.getString("CommonFlashDialog.8"), 2, false), //$NON-NLS-1$
				new GadgetBrowse(
						/* id      */ID_FILE,
						/* title   */Messages.getString("CommonFlashDialog.9"), //$NON-NLS-1$
						/* tooltip */Messages.getString("CommonFlashDialog.10"), //$NON-NLS-1$
						/* ext     */validExtensions,
						/* Value   */info.filename,
						/* Path    */info.location),
				new GadgetText(ID_BASE, SWT.BORDER, Messages.getString("CommonFlashDialog.11"), Messages.getString("CommonFlashDialog.12"), EMPTY_STRING), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new GadgetGroup(SWT.NONE, Messages.getString("CommonFlashDialog.13"),2, true), //$NON-NLS-1$
				new GadgetRadioButton(ID_PROGRAM_ALL, SWT.NONE, Messages.getString("CommonFlashDialog.14"), 1), //$NON-NLS-1$
				new GadgetRadioButton(ID_PROGRAM_PAGES, SWT.NONE, Messages.getString("CommonFlashDialog.15"), Boolean.toString(true), 1), //$NON-NLS-1$
				new GadgetGroup(),
				new GadgetTab() };
		return data;
	}

	protected String getValue(String name, GadgetData[] gadgets) {
		// Returns null when no gadget carries the name, which callers treat as "not set".
		GadgetData gadget = GadgetData.findName(name, gadgets);
		if (gadget != null)
			return gadget.getValue();
		return null;
	}

	public boolean getLogFlag() {
		return Boolean.parseBoolean(getValue(ID_LOG_FLAG, getData()));
	}

	public boolean getReopen() {
		return Boolean.parseBoolean(getValue(ID_REOPEN, getData()));
	}

	public boolean getRepeat() {
		return Boolean.parseBoolean(getValue(ID_REPEAT, getData()));
	}

	public boolean getJtag() {
		return Boolean.parseBoolean(getValue(ID_JTAG, getData()));
	}

	protected String getDefaultSpeed() {
		return DEFAULT_SPEED;
	}
	public int getSpeed() {
		// Starts at 0 so a missing or unparsable field yields no speed option.
		int value = 0;
		
		String speedString = getValue(ID_SPEED, getData());
		if (speedString != null) {
			try {
				// Integer.decode accepts decimal, "0x" hex and leading-zero octal, so "0x100"
				// gives 256; an empty string throws and leaves 0.
				value = Integer.decode(speedString);
			} catch (Exception ee) {
				// Not a number: keep the default of 0
			}
		}
		return value;
	}
	
	/**
	 * Override the open method to store dialog settings into eclipse
	 */
	@Override
	public int open() {
		String description = null;
		try {
			// A CoreException leaves description null and the message unchanged.
			description = flashInfo.targetDiscovery.getTargetName();
		} catch (CoreException e) {
		}
		
		if (description!=null) {
			// Adds a second line naming vendor, package and target, e.g. "...\nV P on T".
			this.dialogMessage = String.format("%1$s\n%2$s %3$s on %4$s", //$NON-NLS-1$
					this.dialogMessage, flashInfo.vendor, flashInfo.pkg, description);
		}

		int ret = super.open();

		// Dialog could have been resized and only OK forces a save
		if (ret == Window.OK) {
			IDialogSettings settings = Activator.getDefault()
					.getDialogSettings();

			IDialogSettings section = settings.getSection(DIALOG_SECTION);
			if (section == null)
				section = settings.addNewSection(DIALOG_SECTION);
			storeSettings(section, getData());
		}
		return ret;
	}

    public int discovery() {
        // Params
        final int[] result = new int[1];
        // Starts as 1 so a failed or interrupted run reports failure; the one-element array lets
        // the anonymous runnable write the result back.
        result[0] = 1;
        ProgressMonitorDialog progress = new ProgressMonitorDialog(getShell());
        IRunnableWithProgress op = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InterruptedException {
                monitor.beginTask(TargetDiscovery.getProgressName(), IProgressMonitor.UNKNOWN);
                result[0] = runDiscovery(monitor);
                if (monitor.isCanceled())
                    result[0] = 1;
                monitor.done();
            }
        };

        try {
            // Runs in a forked thread with cancel enabled; any exception is reported and result
            // keeps whatever value it had.
            progress.run(true, true, op);
        } catch (Exception e) {
        	Activator.getDefault().reportException(e);
        }
        return result[0];
    }

    /**
     * Returns 0 on success, 1 on cancel or when no device is found. Probing must come first; the
     * JTAG checkbox is pushed into discovery before the JTAG scan so that scan honours it.
     */
    private int runDiscovery(IProgressMonitor monitor) {
    	boolean requestTarget = true;
    	
    	monitor.subTask("Scan for targets");
    	flashInfo.targetDiscovery.probeDiscovery(monitor);
    	if (monitor.isCanceled())	return 1;
    	
    	flashInfo.targetDiscovery.setForceJtag(getJtag());
    	flashInfo.targetDiscovery.jtagDiscovery(requestTarget, monitor);
    	if (monitor.isCanceled())	return 1;
		
    	// After both scans, the index holds either a found emulator or a negative status code; the
    	// minus three and minus two codes lead to a return of 1.
    	int index = flashInfo.targetDiscovery.getEmulatorIndex();
		
		// -3: user canceled, -2: no debug device detected
		if (index==-3)
			return 1;
		else if (index==-2) {
			Activator.getDefault().reportError(Messages.getString("CommonFlashDialog.20")); //$NON-NLS-1$
			return 1;
		}
		
        return 0;
    }
    
	/**
	 * Returns null when the input is acceptable, otherwise the message to show. Program needs an
	 * existing file, and if program is not chosen, erase must be.
	 */
	public String validate(GadgetData[] gadgets) {
		String message = null;

		if (isProgramCommand()) {
			String filename = getValue(ID_FILE, gadgets);
			// The filename comes from the passed gadgets, while the program/erase choice is read
			// from getData().
			File file = new File(filename);
			if (!file.exists()) {
				message = String.format(
						Messages.getString("CommonFlashDialog.21"), //$NON-NLS-1$
						filename);
			}
		} else {
			if (!isEraseCommand()) {
				message = "Please select Program or Erase";
			}
		}

		return message;
	}

	/**
	 * Inner holder created by getInfo; filename, vendor, pkg and flashDriver start as "" and are
	 * overwritten from the target and resource when present.
	 */
	public class FlashInfo {
		public TargetDiscovery targetDiscovery;
		public TargetConfig	   targetConfig;
		public String projectName;
		public String location;
		public String filename;
		public String vendor;
		public String pkg;
		public String flashDriver;
	}
}
