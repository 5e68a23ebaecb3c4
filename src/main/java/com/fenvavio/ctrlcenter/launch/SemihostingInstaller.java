/*
 * Decides whether target semihosting should be on, and turns it on through a monitor command.
 * shouldBeEnabled takes an explicit override setting when present and otherwise probes the debug
 * session for either of two symbols. enable registers this object as a debug event listener; the
 * first CHANGE event then sends the enable command and unregisters the listener.
 */
package com.fenvavio.ctrlcenter.launch;

import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.debugcommon.utils.CRTDebugUtils;
import com.fenvavio.debugmgr.mi.CRTDebugManager;
import com.fenvavio.debugmgr.mi.MICommandData;
import com.fenvavio.debugmgr.mihelpers.MIExpression;
import com.fenvavio.utils.general.Reporter;

import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;

public class SemihostingInstaller implements IDebugEventSetListener {

	public static final String SEMIHOSTING_SYMBOL = "__CR_SEMIHOST";
	public static final String SEMIHOSTING_SYMBOL2 = "fclose";
	
	private static final String SEMIHOST_COMMAND = "mon semihost";
	private static final String SEMIHOST_ENABLE = "enable";
	private static final String SEMIHOST_DISABLE = "disable";
	
	MISession miSession;
	CRTDebugManager debugManager;
	boolean registered = false;
	
	public SemihostingInstaller(CRTDebugManager debugManager, MISession miSession) {
		super();
		this.miSession = miSession;
		this.debugManager = debugManager;
	}

	public void enable() {
		// The listener is removed again once the first change event has enabled semihosting.
		DebugPlugin.getDefault().addDebugEventListener(this);
	}
	
	@Override
	public void handleDebugEvents(DebugEvent[] events) {
    // semihosting is enabled once, on the first change event
    for (int i=0; i < events.length; i++) {
    	if (events[i].getKind() == DebugEvent.CHANGE) {
    		// The flag stops a second enable when one batch holds several CHANGE events, since the
    		// loop keeps going after the listener is removed.
    		if (!registered) {
   				setSemihosting(true);
   				registered = true;
   				DebugPlugin.getDefault().removeDebugEventListener(this);
    		}
    	}
    }
   }
	
	private void setSemihosting(boolean enabled) {
		try {
			// The command is the base text, a space and the state word, for example "mon semihost
			// enable"; any reply is shown as a status message, and a CoreException is ignored.
			StringBuilder command = new StringBuilder(SEMIHOST_COMMAND);
			command.append(' ');
			
			command.append(enabled ? SEMIHOST_ENABLE : SEMIHOST_DISABLE);
			MICommandData data = debugManager.postCommand(command.toString(), true);
			if (data != null) {
				Reporter.statusMessage(data.getString(), false);
				Activator.getDefault().trace("Issued:" + command.toString());
			}
		} catch (CoreException ce) {
 	   	}
	}
	
	public boolean shouldBeEnabled() {
		
		// then try and determine the initial state
		boolean enableSemiHost = false;
		// check whether semihosting support has been explicitly overridden
		if (CRTDebugUtils.getOverrideSemihosting()) {
			enableSemiHost = CRTDebugUtils.getSemihostingState();
		} else {
			// if not decide whether it is available
			MIExpression e = new MIExpression(miSession);
			// Evaluation succeeds only if the session can resolve the symbol; the fallback symbol
			// is tried only after the first fails, and if both throw the result stays false.
			try {
				// look for the semihosting symbol
				e.evaluateExpression(SEMIHOSTING_SYMBOL);
				enableSemiHost = true;
			} catch (MIException me) {
				// otherwise look for the fallback symbol
				try {
					e.evaluateExpression(SEMIHOSTING_SYMBOL2);
					enableSemiHost = true;
				} catch (MIException ex) {
				}
			}	
		}		
		Activator.getDefault().trace("EnableSemihost=" + enableSemiHost);
		return enableSemiHost;
	}	
}
