package unnamed;

import java.io.BufferedWriter;

/** 
 * A writer that remembers the last line recorded and whether any
 * recorded line began with an error code (4xx or 5xx).
 * */

public final class ErrorTrackingWriter extends BufferedWriter
{
	private boolean failed;
	
	private String lastLine;
	
	/**
	 * Tracks failure and the last line only through recordLine.
	 */
	private ErrorTrackingWriter (BufferedWriter writer)
	{
		super (writer);
		failed = false; 
	}
	
	private void recordLine (String line)
	{
		// A line starting with 4 or 5 sets failed for good. A null line throws.
		failed |= (line.startsWith("4")) | (line.startsWith("5"));
		lastLine = line;
	}
	private boolean isFailed ()
	{
		return failed;
	}
	private String getLastLine ()
	{
		return lastLine;
	}
}
