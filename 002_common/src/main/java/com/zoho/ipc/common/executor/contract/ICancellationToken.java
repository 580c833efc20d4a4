/*
 * Cooperative cancellation handle that running code polls or triggers.
 */
package com.zoho.ipc.common.executor.contract;

public interface ICancellationToken 
{
	void checkCanceled();
	boolean isCanceled();
	void cancel();
}
