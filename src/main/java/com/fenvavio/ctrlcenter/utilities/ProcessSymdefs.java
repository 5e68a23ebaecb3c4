/*
 * Turns a symbol-definition text file into an assembler source file with the same base name and
 * the extension "s", then hands the result to addResource. runAction works out the output path and
 * calls processSymdefsFile. That method checks the marker on the first line, writes a header
 * comment, and turns each three-field entry into a .global directive plus a .set or .thumb_set
 * directive. The first malformed entry stops processing and is reported only after both streams
 * are closed.
 */
package com.fenvavio.ctrlcenter.utilities;

import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.utils.action.AbstractUtilsObjectActionDelegate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;

public class ProcessSymdefs extends AbstractUtilsObjectActionDelegate {
	/**
	 * Platform line separator, appended after every line written to the output.
	 */
	public final static String			LINE_SEPARATOR	= System.getProperty("line.separator");

	private static final String			SYMDEFS_MAGIC	= "#<SYMDEFS>#";

	/**
	 * Matches a single whitespace character, so fields need exactly one separator: "a  T b" with
	 * two spaces splits into four fields and is rejected.
	 */
	private static final String			WHITESPACE		= "\\s";
	private static final String			SET				= ".set";
	private static final String			THUMB_SET		= ".thumb_set";

	/**
	 * Every header line is formatted with the same four arguments: the input file name, the text
	 * after the marker, this class's simple name and the current time. Lines without placeholders
	 * come out unchanged.
	 */
	private static final String[]		HEADER			= new String[] { "/* ",
																"   GENERATED FILE.",
																"   Created from %1$s (%2$s)",
																"   By %3$s on %4$s ",
																"*/" };




	/*
	** Constructor
	*/
	public ProcessSymdefs() {
	}



	/*
	** Methods
	*/
	@Override
	protected void runAction(IAction action, IProject project, IResource resource) {
		if (resource instanceof IFile symdefsFile) {
			IPath symdefsPath = symdefsFile.getLocation();
			// For example, /work/app.symdefs becomes /work/app.s.
			IPath asmPath = symdefsFile.getLocation().removeFileExtension();
			asmPath = asmPath.addFileExtension("s");

			File asmFile = processSymdefsFile(symdefsPath, asmPath);

			addResource(project, asmFile);
		}
	}



	/**
	 * Returns the target file whether or not anything was written. With a bad first line no writer
	 * is opened, so the output file is left untouched.
	 */
	private File processSymdefsFile(IPath symdefsPath, IPath asmPath) {
		File symdefsFile, asmFile;
		BufferedReader reader;
		BufferedWriter writer;
		// Counts the first line too, so an error message gives the 1-based line number of the bad
		// entry.
		int lines = 0;
		String firstLine, line, error = null;
		String[] fields;
		char firstChar;

		reader = null;
		writer = null;
		symdefsFile = symdefsPath.toFile();
		asmFile = asmPath.toFile();

		try {
			reader = new BufferedReader(new FileReader(symdefsFile, StandardCharsets.UTF_8));
			firstLine = reader.readLine();
			lines++;
	
			if ((firstLine != null) && firstLine.startsWith(SYMDEFS_MAGIC)) {
				writer = new BufferedWriter(new FileWriter(asmFile, StandardCharsets.UTF_8));
				writeHeader(writer, symdefsPath, firstLine);
			} else {
				error = String.format("%s is not a valid Symdefs file", symdefsPath.toOSString());
			}
	
			// Stops at end of input or as soon as an error is set. Entries before the bad line
			// have already been written.
			while (error == null && (line = reader.readLine()) != null) {
				lines++;
				line = line.trim();
	
				if (line.isEmpty()) {
					continue;
				}
	
				firstChar = line.charAt(0);
	
				if (firstChar == ';' || firstChar == '#') {
					continue;
				}
	
				fields = line.split(WHITESPACE);
	
				if (fields.length != 3) {
					error = String.format("Unrecognised entry at line %d: %s", lines, line);
					continue;
				}
	
				// Entries are ordered address, type, name. Type "T" selects .thumb_set and any
				// other type selects .set. For example, "0x100 T main" writes ".global main" and
				// ".thumb_set main, 0x100".
				write(writer, fields[0], fields[2], fields[1].equals("T"));
			}
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}

		// Closing the writer flushes its buffered output to the file. Close failures are ignored,
		// and the format error is reported only after both streams are closed.
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				// Ignore
			}
		}

		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				// Ignore
			}
		}

		if (error != null) {
			Activator.getDefault().reportError(error);
		}

		return asmFile;
	}

	



	/**
	 * The second placeholder gets whatever follows the marker on the first line, with surrounding
	 * whitespace trimmed.
	 */
	private void writeHeader(BufferedWriter writer, IPath symdefsPath, String firstLine) throws Exception {
		for (String element : HEADER) {
			writeln
			(
				writer,
				String.format
				(
					element,
					symdefsPath.lastSegment(),
					firstLine.substring(SYMDEFS_MAGIC.length()).trim(),
					this.getClass().getSimpleName(),
					Calendar.getInstance().getTime().toString()
				)
			);
		}
	}



	private void write(BufferedWriter writer, String address, String name, boolean isThumb) throws Exception {
		// A blank line separates each entry's pair of directives from the previous one.
		writeln(writer);
		writeln(writer, String.format("\t.global %s", name));
		writeln(writer, String.format("\t%s %s, %s", isThumb ? THUMB_SET : SET, name, address));
	}



	private void writeln(BufferedWriter writer, String line) throws Exception {
		writer.write(line);
		writeln(writer);
	}



	private void writeln(BufferedWriter writer) throws Exception {
		writer.write(LINE_SEPARATOR);
	}
}
