// Replacement of the maker's library class: follows the output of the server processes of a
// launch, so the launch can wait until a server has printed its startup message.
package com.fenvavio.debugmgr.debug;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;

public class LaunchListener implements ILaunchListener {
	private final ILaunch launch;
	private final Set<IProcess> followed = new HashSet<>();
	private final Set<IProcess> started = new HashSet<>();

	/**
	 * Follows each process from the moment it joins the launch: the console, which connects later
	 * from a job, takes the buffered output away.
	 */
	public LaunchListener(ILaunch launch) {
		this.launch = launch;
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
	}

	@Override
	public void launchChanged(ILaunch changed) {
		if (changed == launch)
			for (IProcess process : launch.getProcesses())
				addServerProcess(process);
	}

	@Override
	public void launchAdded(ILaunch added) {
	}

	@Override
	public void launchRemoved(ILaunch removed) {
		if (removed == launch)
			DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
	}

	/** Follows the standard and error output of the server process. */
	public void addServerProcess(IProcess process) {
		IStreamsProxy proxy = process.getStreamsProxy();
		synchronized (this) {
			if (proxy == null || !followed.add(process))
				return;
		}
		for (IStreamMonitor monitor : new IStreamMonitor[] { proxy.getOutputStreamMonitor(), proxy.getErrorStreamMonitor() }) {
			if (monitor != null) {
				monitor.addListener((text, m) -> output(process, text));
				output(process, monitor.getContents());
			}
		}
	}

	private synchronized void output(IProcess process, String text) {
		if (text != null && !text.isBlank()) {
			started.add(process);
			notifyAll();
		}
	}

	/** Waits until the process has printed a line; throws when it ends first or the time is up. */
	public synchronized void waitForStartupMsg(IProcess process, long timeoutSeconds) throws Exception {
		long end = System.currentTimeMillis() + timeoutSeconds * 1000;
		while (!started.contains(process)) {
			if (process.isTerminated() || launch.isTerminated())
				throw new Exception(String.format("%s ended before its startup message", process.getLabel())); //$NON-NLS-1$
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				throw new Exception(String.format("No startup message from %s in %d s", process.getLabel(), timeoutSeconds)); //$NON-NLS-1$
			wait(Math.min(left, 100));
		}
	}
}
