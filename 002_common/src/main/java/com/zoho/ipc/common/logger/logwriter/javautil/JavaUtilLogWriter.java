/*
 * Sends formatted lines to the JVM's root java.util.logging logger, which is configured once when
 * this class loads.
 */
package com.zoho.ipc.common.logger.logwriter.javautil;

import com.zoho.ipc.common.logger.contract.ILogWriter;
import com.zoho.ipc.common.logger.logwriter.javautil.formatter.ZSimpleLogFormatter;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class JavaUtilLogWriter implements ILogWriter 
{
	/**
	 * The empty name selects the root logger, so the configuration below affects logging for the
	 * whole JVM.
	 */
	private static final Logger LOGGER = Logger.getLogger("");
	
	static 
	{
		LOGGER.setLevel(Level.INFO);
		// Only handlers attached at class-load time get the path-masking formatter and the INFO
		// threshold.
		for (Handler handler : LOGGER.getHandlers()) 
		{
			handler.setFormatter(new ZSimpleLogFormatter());
			handler.setLevel(Level.INFO);
		}
	}

	@Override
	public void write(String formattedMessage) throws Exception 
	{
		// Every line is logged at INFO, which always passes the INFO threshold set above.
		LogRecord logRecord = new LogRecord(Level.INFO, formattedMessage);
		LOGGER.log(logRecord);
	}

	@Override
	public void close() throws Exception 
	{
		// Nothing to close for the JavaUtil logger.
	}
}
