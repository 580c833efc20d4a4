package com.zoho.ipc.serviceclient.jsonrpc.tracer;

import java.time.Clock;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

/**
 * Wraps both lsp4j message directions; every wrapper shares the same two maps so a request and its
 * response can be matched.
 */
public class ZMessageTracer implements Function<MessageConsumer, MessageConsumer> {
	/**
	 * Synchronized maps shared across wrappers: the reader thread and the pool threads that send
	 * responses touch them at the same time.
	 */
	private final Map<String, ZTracingMessageConsumer.RequestMetadata> sentRequests = Collections.synchronizedMap(new HashMap<>());
	private final Map<String, ZTracingMessageConsumer.RequestMetadata> receivedRequests = Collections.synchronizedMap(new HashMap<>());

	public void setJsonHandler(MessageJsonHandler jsonHandler) {

	}

	@Override
	public MessageConsumer apply(MessageConsumer messageConsumer) {
		return new ZTracingMessageConsumer(messageConsumer, sentRequests, receivedRequests, Clock.systemDefaultZone());
	}
}
