package com.fenvavio.ctrlcenter.misc;

import java.math.BigInteger;

import org.eclipse.cdt.debug.mi.core.output.MIConsoleStreamOutput;
import org.eclipse.cdt.debug.mi.core.output.MIInfo;
import org.eclipse.cdt.debug.mi.core.output.MIOOBRecord;
import org.eclipse.cdt.debug.mi.core.output.MIOutput;
import org.eclipse.cdt.debug.mi.core.output.MIStreamRecord;

/**
 * Parses the response of gdb's "info line" command, so that line info is obtainable.
 * 
 * "info line" responds like, for example:
 * <code>(gdb) info line main.c:1000</code>
 * <code>Line 1000 of "main.c" starts at address 0x1000bd8c </code>
 * <code>&lt;function&gt; and ends at 0x1000bd98 &lt;function+12&gt;.</code>
 * <code>(gdb)</code>
 *
 */
public class CLIInfoLineInfo2 extends MIInfo {

	private String fileName;
	
	private int lineNumber;
	private BigInteger startAddress;
	private BigInteger endAddress;
	private String startLocation;
	private String endLocation;
	
	public CLIInfoLineInfo2(MIOutput mioutput) {
		super(mioutput);
		parse();
	}

	public BigInteger getEndAddress() {
		return endAddress;
	}

	public String getEndLocation() {
		return endLocation;
	}

	public String getFileName() {
		return fileName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public BigInteger getStartAddress() {
		return startAddress;
	}

	public String getStartLocation() {
		return startLocation;
	}


	
	/**
	 * Parses each console stream record of the response as line info.
	 */
	protected void parse() {
		if (isDone()) {
			MIOOBRecord[] oobs = getMIOutput().getMIOOBRecords();
			for (MIOOBRecord element : oobs) {
				
				if ( element instanceof MIConsoleStreamOutput ){
					
					parseLineInfo( ((MIStreamRecord)element).getString().trim() );
				}
				
			}
		}	
	}
	
	/**
	 * Fields not found in the line keep their previous values: null, or 0 for the line number.
	 */
	protected void parseLineInfo( String line ) {
	
		if ( line != null ){
			
			if ( line.startsWith("No line") ) {
			
				// no line info available
				return;
			}
		}
		
		// Missing tokens, bad numbers and a null line all throw, and are caught below. Fields
		// assigned before the exception stay set.
		try {
			// This splits on single whitespace characters, so doubled spaces produce empty tokens
			// and shift the fixed offsets used below.
			String[] parts = line.split("\\s");
			
			// "Line 347 of "main2-gen.c" starts at address 0x41f8 <main> and ends at 0x4214 <main+28>."
			
			for (int i=0; i<parts.length; i++){
				
				if ( parts[i].equals("Line") ){
					
					lineNumber = Integer.parseInt(parts[i+1]);
				}
				else if ( parts[i].equals("starts") ){
					// Skips "at address". For example, "0x41f8" becomes "41f8", which parses to
					// 16888.
					startAddress = new BigInteger(parts[i+3].substring(2),16);
					startLocation = parts[i+4];
				}
				else if ( parts[i].equals("ends") ){
					// The end location keeps any trailing period, as in "<main+28>.".
					endAddress = new BigInteger(parts[i+2].substring(2),16);
					endLocation = parts[i+3];
				}
			}
			
			// The file name is the first quoted text, for example main2-gen.c.
			parts = line.split("\"");
			
			if (parts.length > 1) fileName = parts[1];
			
		} catch (Exception e) {
			// malformed or incomplete responses are ignored
		}
	}
}
