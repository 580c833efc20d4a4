/*
 * Runs tasks through an AsyncExecutor on a cached pool and checks both a normal result and
 * cancellation made from inside the task. The token handed to the task is tied to the result
 * future, so cancelling one shows up on the other.
 */
package com.zoho.ipc.common.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.ipc.common.executor.contract.ICancellationToken;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AsyncExecutorTest 
{
	/**
	 * A fresh executor per test, shut down after each by Stutdown so pool threads do not pile up.
	 */
	private final AsyncExecutor executor = new AsyncExecutor(Executors.newCachedThreadPool());

	@AfterEach
	void stop() 
	{
		executor.Stutdown();
	}

	@Test
	void returnsTheTaskValue() throws Exception 
	{
		assertEquals(42, executor.computeAsync(token -> 42).get(10, TimeUnit.SECONDS));
	}

	@Test
	void cancellingThroughTheTokenCancelsTheResult() throws Exception 
	{
		// Carries the token out of the task thread, so the test can inspect it once the task has
		// run.
		CompletableFuture<ICancellationToken> seen = new CompletableFuture<>();
		CompletableFuture<Object> result = executor.computeAsync(token -> 
		{
			// Cancelling from inside the task must mark the returned future cancelled even though
			// the task then returns normally.
			token.cancel();
			seen.complete(token);
			return null;
		});
		ICancellationToken token = seen.get(10, TimeUnit.SECONDS);
		assertTrue(result.isCancelled());
		assertTrue(token.isCanceled());
		assertThrows(CancellationException.class, token::checkCanceled);
	}
}
