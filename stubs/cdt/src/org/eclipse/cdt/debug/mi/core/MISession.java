// CDT stand-in (org.eclipse.cdt.debug.mi.core): the connection to gdb. This stand-in starts no gdb:
// it records each posted command and answers it "^done" (or with an answer a test queued).
package org.eclipse.cdt.debug.mi.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.mi.core.command.Command;
import org.eclipse.cdt.debug.mi.core.command.CommandFactory;
import org.eclipse.cdt.debug.mi.core.command.MITargetDownload;
import org.eclipse.cdt.debug.mi.core.output.MIConsoleStreamOutput;
import org.eclipse.cdt.debug.mi.core.output.MIOOBRecord;
import org.eclipse.cdt.debug.mi.core.output.MIOutput;
import org.eclipse.cdt.debug.mi.core.output.MIResult;
import org.eclipse.cdt.debug.mi.core.output.MIResultRecord;

public class MISession {
	private record Answer(String command, String text, boolean error) {
	}

	private static final List<Answer> answers = new ArrayList<>();

	private final CommandFactory factory;
	private final List<Command> posted = new ArrayList<>();
	private boolean terminated;

	public MISession(CommandFactory factory) {
		this.factory = factory;
	}

	/**
	 * Queues gdb's answer for the next posted command whose line starts with command (any command
	 * when null): console text, or the message of an "^error" answer.
	 */
	public static void queueAnswer(String command, String text, boolean error) {
		synchronized (answers) {
			answers.add(new Answer(command, text, error));
		}
	}

	public static void clearAnswers() {
		synchronized (answers) {
			answers.clear();
		}
	}

	public CommandFactory getCommandFactory() {
		return factory;
	}

	/** The commands posted so far, oldest first. */
	public synchronized List<Command> getPostedCommands() {
		return new ArrayList<>(posted);
	}

	public void postCommand(Command command) throws MIException {
		postCommand(command, Long.MAX_VALUE);
	}

	/** Posts the command and sets its answer; the stand-in answers at once, so the timeout is never reached. */
	public synchronized void postCommand(Command command, long timeout) throws MIException {
		if (terminated)
			throw new MIException("Session is terminated"); //$NON-NLS-1$
		posted.add(command);
		Answer answer = takeAnswer(command.toString());
		List<MIOOBRecord> console = new ArrayList<>();
		MIResultRecord result;
		if (answer != null && answer.error()) {
			result = new MIResultRecord(MIResultRecord.ERROR, new MIResult("msg", answer.text())); //$NON-NLS-1$
		} else {
			if (answer != null)
				for (String line : answer.text().split("(?<=\n)")) //$NON-NLS-1$
					console.add(new MIConsoleStreamOutput(line));
			if (command instanceof MITargetDownload download) {
				String size = Long.toString(new File(download.getFile()).length());
				result = new MIResultRecord(MIResultRecord.DONE, new MIResult("load-size", size)); //$NON-NLS-1$
			} else
				result = new MIResultRecord(MIResultRecord.DONE);
		}
		command.setMIOutput(new MIOutput(result, console.toArray(new MIOOBRecord[0])));
	}

	private static Answer takeAnswer(String line) {
		synchronized (answers) {
			for (Answer answer : answers) {
				if (answer.command() == null || line.startsWith(answer.command())) {
					answers.remove(answer);
					return answer;
				}
			}
			return null;
		}
	}

	public synchronized void terminate() {
		terminated = true;
	}

	public synchronized boolean isTerminated() {
		return terminated;
	}
}
