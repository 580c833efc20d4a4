/*
 * Hook that hands a service its executor and remote-service proxy once.
 */
package com.zoho.ipc.common.contract;

import com.zoho.ipc.common.executor.contract.IAsyncExecutor;

public interface IServiceInitializer 
{
	public void initialize(IAsyncExecutor asyncExecutor, IRemoteService remoteService);
}
