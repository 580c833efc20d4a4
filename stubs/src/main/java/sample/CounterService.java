package sample;

import com.zoho.ipc.common.contract.IRemoteService;
import com.zoho.ipc.common.contract.IServiceInitializer;
import com.zoho.ipc.common.executor.contract.IAsyncExecutor;
import com.zoho.ipc.common.logger.LogManager;
import com.zoho.ipc.common.logger.contract.ILogger;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * A sample service standing in for a caller's: counts up to a number, one step every 200 ms,
 * calling back the parent at each step.
 */
@JsonSegment("CounterService")
public class CounterService implements IServiceInitializer 
{
	private static final long STEP_MILLIS = 200;

	private final ILogger logger = LogManager.getInstance().getAppLogger();
	private IAsyncExecutor asyncExecutor;
	private IRemoteService remoteService;

	@Override
	public void initialize(IAsyncExecutor asyncExecutor, IRemoteService remoteService) 
	{
		this.asyncExecutor = asyncExecutor;
		this.remoteService = remoteService;
	}

	/**
	 * Sends each step to the callback named callbackId and returns the sum of 1 to upTo.
	 */
	@JsonRequest("count")
	public CompletableFuture<Integer> count(String callbackId, int upTo) 
	{
		return asyncExecutor.computeAsync(token -> {
			int sum = 0;
			for (int step = 1; step <= upTo; step++) 
			{
				sleep();
				token.checkCanceled();
				remoteService.invokeCallback(callbackId, step);
				sum += step;
			}
			logger.info(String.format("Counted to %d for %s", upTo, callbackId));
			return sum;
		});
	}

	private static void sleep() 
	{
		try 
		{
			Thread.sleep(STEP_MILLIS);
		} 
		catch (InterruptedException e) 
		{
			Thread.currentThread().interrupt();
		}
	}
}
