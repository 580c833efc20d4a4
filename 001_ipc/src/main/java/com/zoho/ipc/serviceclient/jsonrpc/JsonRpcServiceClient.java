/*
 * Runs a JSON-RPC session over a service channel in a fixed order. It reads one UTF-8 line of JSON
 * configuration from the channel input and instantiates each listed class by name. It then builds
 * an lsp4j launcher with those objects as local services and an IRemoteService proxy, and hands
 * the executor and proxy to services implementing IServiceInitializer. Finally it starts listening
 * and writes "success" back on the output. initialize blocks until listening ends; shutdown
 * cancels the listener future, and dispose also releases the channel.
 */
package com.zoho.ipc.serviceclient.jsonrpc;

import com.zoho.ipc.common.contract.IRemoteService;
import com.zoho.ipc.common.contract.IServiceInitializer;
import com.zoho.ipc.common.executor.contract.IAsyncExecutor;
import com.zoho.ipc.common.executor.lsp4j.Lsp4jAsyncExecutor;
import com.zoho.ipc.common.logger.LogManager;
import com.zoho.ipc.common.logger.contract.ILogger;
import com.zoho.ipc.common.util.JsonUtil;
import com.zoho.ipc.contract.IServiceChannel;
import com.zoho.ipc.contract.IServiceClient;
import com.zoho.ipc.model.IPCConfig;
import com.zoho.ipc.model.ServiceInfo;
import com.zoho.ipc.serviceclient.jsonrpc.tracer.ZMessageTracer;
import com.zoho.ipc.util.ExecutorsUtil;
import com.zoho.ipc.util.ReflectionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.lsp4j.jsonrpc.Launcher;

public class JsonRpcServiceClient implements IServiceClient {
	ILogger logger = LogManager.getInstance().getAppLogger();

	private IServiceChannel serviceChannel;

	private Launcher<Object> launcher;
	private Future<Void> listening;

	public JsonRpcServiceClient(IServiceChannel serviceChannel) {
		this.serviceChannel = serviceChannel;
	}

	@Override
	public void initialize() {
		try {
			// Any exception from reading or configuring is logged and swallowed, so initialize
			// returns normally and Main goes on to dispose.
			getConfig();
		} catch (Exception e) {
			logger.fatal("Failed to configure, Please once verify the config sent", e);
		}
	}

	private void getConfig() throws IOException {
		InputStreamReader inputStreamReader = new InputStreamReader(serviceChannel.getInputStream(), StandardCharsets.UTF_8);
		// The peer should send nothing after the config line until it reads "success", because
		// this reader may buffer ahead while the launcher later reads the raw stream.
		BufferedReader reader = new BufferedReader(inputStreamReader);
		String configLine = reader.readLine();
		IPCConfig ipcConfig = JsonUtil.fromJsonString(configLine, IPCConfig.class);
		logger.info("Received configs from client");
		configureServices(ipcConfig);
	}

	private void configureServices(IPCConfig config) {
		List<Object> services = new ArrayList<>();
		// A null servicesInfo throws here and is caught by initialize. A class that fails to
		// instantiate is logged under its serviceName and skipped, so the launcher starts with the
		// rest.
		for (ServiceInfo serviceInfo : config.servicesInfo) {
			try {
				services.add(ReflectionUtil.CreateInstanceFromClassName(serviceInfo.className));
			} catch (Exception ex) {
				logger.error(String.format("Failed to create instance of %s with the provided className", serviceInfo.serviceName), ex);
			}
		}
		// A positive limit is raised by one because lsp4j runs its listening loop on this same
		// pool: a limit of 4 passes 5, leaving 4 threads for requests. Zero or negative uses an
		// unbounded cached pool.
		if (config.maxThreadPoolSize > 0) {
			initializeServices(services, ExecutorsUtil.newCachedThreadPoolWithMaxThreadLimit(config.maxThreadPoolSize + 1));
		} else {
			initializeServices(services, Executors.newCachedThreadPool());
		}
	}

	private void initializeServices(Collection<Object> localServices, ExecutorService threadPool) {
		// Wires services, remote interface, channel streams and the shared pool into one launcher;
		// wrapMessages puts a tracer around both the incoming and outgoing message consumers.
		launcher = new Launcher.Builder<>().setLocalServices(localServices).setRemoteInterfaces(Arrays.asList(IRemoteService.class))
				.setClassLoader(this.getClass().getClassLoader()).setInput(serviceChannel.getInputStream()).setOutput(serviceChannel.getOutputStream())
				.setExecutorService(threadPool).wrapMessages(new ZMessageTracer()).create();
		logger.info("lsp4j launcher created successfully");
		IAsyncExecutor lsp4jExecutor = new Lsp4jAsyncExecutor(threadPool);
		IRemoteService remoteService = (IRemoteService) launcher.getRemoteProxy();
		// Services get the executor and remote proxy before listening starts, so they are
		// initialized before any request is dispatched to them.
		localServices.forEach(service -> {
			if (service instanceof IServiceInitializer) {
				((IServiceInitializer) service).initialize(lsp4jExecutor, remoteService);
			}
		});
		listening = launcher.startListening();
		logger.info("lsp4j launcher started listening");
		// The auto-flushing writer shares the launcher's output stream; "success" is written only
		// after listening has begun, so the peer can send requests as soon as it reads it.
		PrintWriter writer = new PrintWriter(serviceChannel.getOutputStream(), true);
		writer.println("success");
		writer.flush();
		logger.info("Config success response sent");
		try {
			// Blocks the calling thread, and so Main, until the listener future completes or
			// fails.
			listening.get();
		} catch (InterruptedException | ExecutionException e) {
			logger.fatal("lsp4j listening got interrupted", e);
		}
		// Reached only after listening has ended, so the executor is stopped when no further
		// messages can arrive.
		lsp4jExecutor.Stutdown();
	}

	@Override
	public void shutdown() {
		try {
			logger.info("Stutting down lsp4j listener");
			// Cancelling with interrupt ends the listener that initialize is waiting on; the
			// finally block nulls both fields again, so a repeated call finds nothing to cancel.
			launcher = null;
			if (listening != null) {
				listening.cancel(true);
				listening = null;
			}
		} catch (Exception ex) {
			logger.error("Failed to cancel lsp4j.jsonrpc listener", ex);
		} finally {
			listening = null;
			launcher = null;
		}
	}

	@Override
	public void dispose() {
		// Stops the listener before releasing the channel; the channel is then nulled so a second
		// dispose skips it.
		shutdown();
		if (serviceChannel != null) {
			serviceChannel.dispose();
			serviceChannel = null;
		}
	}
}
