/*
 * Runs caller code on a supplied ExecutorService and hands that code a cancellation token bound to
 * the future it produces. Shutdown stops the executor outright.
 */
package com.zoho.ipc.common.executor;

import com.zoho.ipc.common.executor.contract.IAsyncExecutor;
import com.zoho.ipc.common.executor.contract.ICancellationToken;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

public class AsyncExecutor implements IAsyncExecutor 
{
	private ExecutorService executor = null;

	public AsyncExecutor(ExecutorService executor)
	{
		this.executor = executor;
	}

	@Override
	public <T> CompletableFuture<T> computeAsync(Function<ICancellationToken, T> code)
	{
	    // The token needs the result future, which exists only after composing, so the token
	    // future is completed last; this starts the chain.
	    CompletableFuture<ICancellationToken> tokenFuture = new CompletableFuture<>();
	    CompletableFuture<T> result = tokenFuture.thenComposeAsync(token -> CompletableFuture.supplyAsync(() -> code.apply(token), executor), executor);
	    tokenFuture.complete(new CancellationToken(result));

	    return result;
	}

	@Override
	public void Stutdown() 
	{
		// Interrupts running tasks and drops queued ones, whose returned list is ignored.
		executor.shutdownNow();
	}
}
