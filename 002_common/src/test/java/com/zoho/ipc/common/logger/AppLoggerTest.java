/*
 * Drives the shared LogManager's app logger with a writer that collects lines, checking level
 * filtering, the caller shown in each line and stack-trace placement. The path-masking check goes
 * straight to ZSimpleLogFormatter with a LogRecord.
 */
package com.zoho.ipc.common.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.ipc.common.logger.contract.ILogWriter;
import com.zoho.ipc.common.logger.contract.ILogger;
import com.zoho.ipc.common.logger.logwriter.javautil.formatter.ZSimpleLogFormatter;
import com.zoho.ipc.common.logger.model.LogLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class AppLoggerTest 
{
	private final List<String> lines = new ArrayList<>();

	/**
	 * Re-initializes the singleton each time, so each test's writer and level replace the previous
	 * ones before the logger is fetched.
	 */
	private ILogger initialize(LogLevel level) 
	{
		LogManager.getInstance().initialize(new ILogWriter() 
		{
			@Override
			public void write(String formattedMessage) 
			{
				lines.add(formattedMessage);
			}

			@Override
			public void close() 
			{
			}
		}, level);
		return LogManager.getInstance().getAppLogger();
	}

	@Test
	void dropsMessagesBelowItsLevelAndNamesLevelAndCaller() 
	{
		// At WARN, info is dropped and only warn reaches the writer.
		ILogger logger = initialize(LogLevel.WARN);
		logger.info("hidden");
		logger.warn("shown");
		assertEquals(1, lines.size(), lines.toString());
		// The named caller must be this test method, not a logger frame, which shows the frame
		// count reaches past the logger's own methods.
		assertTrue(lines.get(0).matches(".* WARN +AppLoggerTest\\.java::dropsMessagesBelowItsLevelAndNamesLevelAndCaller\\(\\) \\[line \\d+\\] shown"), lines.get(0));
	}

	@Test
	void throwableStackTraceFollowsItsMessage() 
	{
		// DEBUG lets everything through; the message must come before the exception text, followed
		// by frames naming this test method.
		initialize(LogLevel.DEBUG).fatal("failed", new IllegalStateException("boom"));
		String line = lines.get(0);
		assertTrue(line.contains(" FATAL "), line);
		assertTrue(line.indexOf("failed") < line.indexOf("java.lang.IllegalStateException: boom"), line);
		assertTrue(line.contains("at com.zoho.ipc.common.logger.AppLoggerTest.throwableStackTraceFollowsItsMessage"), line);
	}

	@Test
	void formatterMasksWindowsPaths() 
	{
		LogRecord record = new LogRecord(Level.INFO, "open C:\\dir\\a.txt now");
		// The path is masked and the formatter ends the line with the platform separator.
		assertEquals("open [PATH] now" + System.lineSeparator(), new ZSimpleLogFormatter().format(record));
	}
}
