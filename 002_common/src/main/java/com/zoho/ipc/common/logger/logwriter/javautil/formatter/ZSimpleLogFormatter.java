/*
 * java.util.logging formatter that prints the message alone on its own line, with Windows drive
 * paths masked.
 */
package com.zoho.ipc.common.logger.logwriter.javautil.formatter;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.regex.Pattern;

public class ZSimpleLogFormatter extends Formatter 
{
	/**
	 * Matches a drive letter, a colon, a backslash, then a run of non-space characters.
	 */
	private static final Pattern WINDOWS_PATH = Pattern.compile("[A-Za-z]:\\\\[^\\s]+");
	

	@Override
	public String format(LogRecord record) 
	{
		String message = formatMessage(record);

	    if (message != null) 
	    {
			// For example, "open C:\tmp\a.txt failed" becomes "open [PATH] failed".
			message = WINDOWS_PATH.matcher(message).replaceAll("[PATH]");
	    }
		    // A null message prints as "null".
		    return message + System.lineSeparator();
	}
}
