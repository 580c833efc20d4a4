/*
 * Entry point that builds a JSON-RPC client over standard input/output, runs it until its
 * initialize call returns, and then releases everything. Cleanup is reached from three places: the
 * default uncaught-exception handler, the JVM shutdown hook and the finally block of main. dispose
 * nulls the hook and the client after releasing them, so a later call skips those steps.
 */
package com.zoho.ipc;

import com.zoho.ipc.common.logger.LogManager;
import com.zoho.ipc.common.logger.contract.ILogger;
import com.zoho.ipc.contract.IServiceChannel;
import com.zoho.ipc.contract.IServiceClient;
import com.zoho.ipc.enums.ServiceChannelType;
import com.zoho.ipc.enums.ServiceClientType;
import com.zoho.ipc.factory.ServiceFactory;

public class Main {
	private static ILogger logger = LogManager.getInstance().getAppLogger();
	/**
	 * Created during class initialization, before main installs its handlers, so a failure here
	 * happens outside main's try block.
	 */
	private static IServiceClient serviceClient = getServiceClient();
	private static Thread shutdownHook;

	public static void main(String[] args) throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			logger.fatal("Crashed with UncaughtException", e);
			dispose();
		});
		shutdownHook = new Thread(() -> {
			logger.fatal("Stutdown Hook called, Exiting");
			dispose();
		});
		Runtime.getRuntime().addShutdownHook(shutdownHook);
		try {
			serviceClient.initialize();
			logger.info("Started Disposing and exiting");
		} catch (Exception e) {
			logger.error("Exiting the process Exception thrown in main", e);
		} finally {
			dispose();
			// dispose has already removed the shutdown hook, so this exit does not run it;
			// System.exit also ends the JVM while non-daemon pool threads are still alive.
			System.exit(0);
		}
	}

	private static IServiceClient getServiceClient() {
		IServiceChannel serviceChannel = ServiceFactory.getServiceChannel(ServiceChannelType.STDIO);
		return ServiceFactory.getServiceClient(serviceChannel, ServiceClientType.JSONRPC);
	}

	private static void dispose() {
		if (shutdownHook != null) {
			try {
				Runtime.getRuntime().removeShutdownHook(shutdownHook);
			} catch (IllegalStateException e) {
				// JVM shutdown already in progress (called from the hook itself)
			}
			shutdownHook = null;
		}
		if (serviceClient != null) {
			serviceClient.dispose();
			serviceClient = null;
		}
		try {
			if (logger != null) {
				logger.close();
			}
		} catch (Exception e) {

		}
		// Clearing the handler last means an exception thrown after cleanup no longer loops back
		// into dispose.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}
}
