/*
 * Application logging contract with debug through fatal levels and optional throwables.
 */
package com.zoho.ipc.common.logger.contract;

import com.zoho.ipc.common.logger.model.LogLevel;

public interface ILogger 
{
	void debug(String message);
	
	void info(String message);
	
	void warn(String message);
	
	void error(String message);
	
	void error(String message, Throwable throwable);
	
	void fatal(String message);
	
	void fatal(String message, Throwable throwable);
	
	/**
	 * Sets how many stack frames to skip when locating the real caller.
	 */
	void setInternalLoggerStackCount(int internalLoggerStackCount);
	
	LogLevel getLogLevel();
	
	void close() throws Exception;
}
