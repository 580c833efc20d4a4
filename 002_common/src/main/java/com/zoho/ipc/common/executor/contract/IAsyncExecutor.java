/*
 * Abstraction for running token-aware code asynchronously and for shutting the backing executor
 * down.
 */
package com.zoho.ipc.common.executor.contract;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public interface IAsyncExecutor 
{
	public <T> CompletableFuture<T> computeAsync(Function<ICancellationToken, T> code);
	
	void Stutdown();
}
