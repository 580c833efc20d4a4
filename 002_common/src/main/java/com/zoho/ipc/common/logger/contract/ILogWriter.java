/*
 * Sink for already formatted log lines, which may fail with any exception.
 */
package com.zoho.ipc.common.logger.contract;

public interface ILogWriter 
{
	void write(String formattedMessage) throws Exception;
	
	void close() throws Exception;
}
