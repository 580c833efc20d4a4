/*
 * Runs caller code through lsp4j's CompletableFutures helper, so the code's token reflects
 * cancellation of the returned future. Shutdown interrupts the executor's tasks.
 */
package com.zoho.ipc.common.executor.lsp4j;

import com.zoho.ipc.common.executor.contract.IAsyncExecutor;
import com.zoho.ipc.common.executor.contract.ICancellationToken;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

import org.eclipse.lsp4j.jsonrpc.CompletableFutures;

public class Lsp4jAsyncExecutor implements IAsyncExecutor 
{
	private final ExecutorService executor;

	public Lsp4jAsyncExecutor(ExecutorService executor)
	{
		this.executor = executor;
	}

	@Override
	public <T> CompletableFuture<T> computeAsync(Function<ICancellationToken, T> code)
	{
		  // lsp4j's checker reports canceled once the returned future is cancelled, for example by
		  // a JSON-RPC cancel request, and the adapter exposes that to the code.
		  return CompletableFutures.computeAsync(executor, cancelChecker -> code.apply(new Lsp4jCancellationToken(cancelChecker)));
	}

	@Override
	public void Stutdown() 
	{
		executor.shutdownNow();
	}
}
