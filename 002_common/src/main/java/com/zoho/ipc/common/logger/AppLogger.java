/*
 * Turns each log call into one line of time, padded level name and caller, then message, with any
 * stack trace appended, and passes it to the writer. Calls below the configured level are dropped
 * before any formatting. Every public method calls log directly, which keeps the caller frame
 * where internalLoggerStackCount expects it.
 */
package com.zoho.ipc.common.logger;

import com.zoho.ipc.common.logger.contract.ILogWriter;
import com.zoho.ipc.common.logger.contract.ILogger;
import com.zoho.ipc.common.logger.model.CallerInfo;
import com.zoho.ipc.common.logger.model.LogLevel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Formats each message with its time, level and caller and hands it to the writer.
 */
public class AppLogger implements ILogger 
{
	/**
	 * Millisecond precision in local time, e.g. "2024-01-31 09:05:07.042".
	 */
	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	private final LogLevel logLevel;
	private final ILogWriter writer;
	/**
	 * Frames from CallerInfo.extract to the caller: extract, log, the public method.
	 */
	private volatile int internalLoggerStackCount = 3;

	public AppLogger(LogLevel logLevel, ILogWriter writer) 
	{
		this.logLevel = logLevel;
		this.writer = writer;
	}

	@Override
	public void debug(String message) 
	{
		log(LogLevel.DEBUG, message, null);
	}

	@Override
	public void info(String message) 
	{
		log(LogLevel.INFO, message, null);
	}

	@Override
	public void warn(String message) 
	{
		log(LogLevel.WARN, message, null);
	}

	@Override
	public void error(String message) 
	{
		log(LogLevel.ERROR, message, null);
	}

	@Override
	public void error(String message, Throwable throwable) 
	{
		log(LogLevel.ERROR, message, throwable);
	}

	@Override
	public void fatal(String message) 
	{
		log(LogLevel.FATAL, message, null);
	}

	@Override
	public void fatal(String message, Throwable throwable) 
	{
		log(LogLevel.FATAL, message, throwable);
	}

	/**
	 * Raising the count skips more frames, so a logger reached through one more wrapper still
	 * names that wrapper's caller; volatile makes the change visible to logging threads.
	 */
	@Override
	public void setInternalLoggerStackCount(int internalLoggerStackCount) 
	{
		this.internalLoggerStackCount = internalLoggerStackCount;
	}

	@Override
	public LogLevel getLogLevel() 
	{
		return logLevel;
	}

	/**
	 * Closing the logger closes the writer it was given.
	 */
	@Override
	public void close() throws Exception 
	{
		writer.close();
	}

	private void log(LogLevel level, String message, Throwable throwable) 
	{
		// Compares enum order: with level WARN, info (INFO before WARN) returns here, while warn,
		// error and fatal go on.
		if (level.compareTo(logLevel) < 0) 
		{
			return;
		}
		// %-5s pads the level to five chars so "INFO " and "ERROR" line up; adding a call frame
		// between a public method and log would shift which caller is named.
		String line = String.format("%s %-5s %s %s", LocalDateTime.now().format(TIME_FORMAT), level.name(),
				CallerInfo.extract(internalLoggerStackCount), message);
		if (throwable != null) 
		{
			StringWriter stackTrace = new StringWriter();
			throwable.printStackTrace(new PrintWriter(stackTrace));
			// The trace follows on new lines in the same string, so the writer gets one entry;
			// stripTrailing drops the final line break.
			line += System.lineSeparator() + stackTrace.toString().stripTrailing();
		}
		try 
		{
			writer.write(line);
		} 
		catch (Exception e) 
		{
			// Logging never breaks the code that logged.
		}
	}
}
