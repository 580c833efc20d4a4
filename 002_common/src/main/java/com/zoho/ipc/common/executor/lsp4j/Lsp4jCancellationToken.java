/*
 * Adapts lsp4j's CancelChecker to the token interface. Checks are delegated, while cancelling goes
 * through the future rather than through the token.
 */
package com.zoho.ipc.common.executor.lsp4j;

import com.zoho.ipc.common.executor.contract.ICancellationToken;

import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class Lsp4jCancellationToken implements ICancellationToken 
{
	private final CancelChecker cancelChecker;
	
	public Lsp4jCancellationToken(CancelChecker cancelChecker) 
	{
	    this.cancelChecker = cancelChecker;
	}
	  
	@Override
	public void checkCanceled() 
	{
	    // Throws a CancellationException from lsp4j when the future was cancelled.
	    cancelChecker.checkCanceled();
	}
	  
	@Override
	public boolean isCanceled() 
	{
	    return cancelChecker.isCanceled();
	}

	@Override
	public void cancel()
	{
		// No-op.
	}
}
