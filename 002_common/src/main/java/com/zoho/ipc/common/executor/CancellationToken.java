package com.zoho.ipc.common.executor;

import com.zoho.ipc.common.executor.contract.ICancellationToken;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

/**
 * Bound to a task's result future: cancelling either one is seen through the other.
 */
public class CancellationToken implements ICancellationToken 
{
	private final Future<?> future;

	public CancellationToken(Future<?> future)
	{
		this.future = future;
	}

	@Override
	public void checkCanceled() 
	{
		if (isCanceled())
		{
			// Thrown inside the task's own code, this ends the task at the point of the check.
			throw new CancellationException();
		}
	}

	@Override
	public boolean isCanceled() 
	{
		return future.isCancelled();
	}

	@Override
	public void cancel()
	{
		// Cancels the shared future, so isCanceled then reads true for the task too.
		future.cancel(true);
	}
}
