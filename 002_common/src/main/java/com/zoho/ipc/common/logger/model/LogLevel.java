package com.zoho.ipc.common.logger.model;

/**
 * Severities in rising order; a logger drops messages below its own level.
 */
public enum LogLevel 
{
	/**
	 * Order is meaningful: AppLogger compares positions, so reordering changes what is dropped.
	 */
	DEBUG, INFO, WARN, ERROR, FATAL
}
