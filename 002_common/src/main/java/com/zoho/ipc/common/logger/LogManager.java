/*
 * Holds one application logger for the process. It is either set explicitly or created on first
 * use with INFO level writing to java.util.logging.
 */
package com.zoho.ipc.common.logger;

import com.zoho.ipc.common.logger.contract.ILogWriter;
import com.zoho.ipc.common.logger.contract.ILogger;
import com.zoho.ipc.common.logger.logwriter.javautil.JavaUtilLogWriter;
import com.zoho.ipc.common.logger.model.LogLevel;

public class LogManager 
{
	private volatile AppLogger appLogger;
	
	/**
	 * The JVM builds INSTANCE on first getInstance call, thread-safely, with no explicit lock.
	 */
	private static class SingletonHolder 
	{
		static final LogManager INSTANCE = new LogManager();
	}

	public static LogManager getInstance() 
	{
		return SingletonHolder.INSTANCE;
	}

	public synchronized void initialize(ILogWriter writer, LogLevel logLevel) 
	{
		// Replaces any logger already present; callers that fetched the old one keep using it.
		appLogger = new AppLogger(logLevel, writer);
	}

	public ILogger getAppLogger() 
	{
		// Double-checked locking; the volatile field makes the fully built logger visible to other
		// threads.
		if (appLogger == null) 
		{
			synchronized (this) 
			{
				if (appLogger == null) 
				{
					appLogger = new AppLogger(LogLevel.INFO, new JavaUtilLogWriter());
				}
			}
		}
		return appLogger;
	}
}
