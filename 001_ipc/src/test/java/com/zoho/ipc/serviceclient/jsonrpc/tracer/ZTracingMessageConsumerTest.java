/*
 * Feeds requests and responses through ZTracingMessageConsumer with fixed clocks, then checks the
 * log lines it wrote and that every message still reached the wrapped consumer. Each trace call
 * makes a fresh tracer, so matching a response to its request relies only on the two maps shared
 * across calls. The expected wording ties "Received" to the RemoteEndpoint wrapper and "Sending"
 * to the StreamMessageConsumer one, and the latency is the gap between the two clocks.
 */
package com.zoho.ipc.serviceclient.jsonrpc.tracer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.ipc.common.logger.LogManager;
import com.zoho.ipc.common.logger.contract.ILogWriter;
import com.zoho.ipc.common.logger.model.LogLevel;

import java.io.ByteArrayOutputStream;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageConsumer;
import org.eclipse.lsp4j.jsonrpc.messages.Message;
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage;
import org.eclipse.lsp4j.jsonrpc.services.ServiceEndpoints;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ZTracingMessageConsumerTest {
	private final List<String> log = new CopyOnWriteArrayList<>();
	private final List<Message> delivered = new CopyOnWriteArrayList<>();
	/**
	 * Passed to every tracer; a response is matched against the request kept here by an earlier
	 * call.
	 */
	private final Map<String, ZTracingMessageConsumer.RequestMetadata> sentRequests = new HashMap<>();
	private final Map<String, ZTracingMessageConsumer.RequestMetadata> receivedRequests = new HashMap<>();

	/** Outgoing side, as lsp4j wraps it: records instead of writing. */
	private final StreamMessageConsumer outgoing = new StreamMessageConsumer(new ByteArrayOutputStream(), new MessageJsonHandler(Map.of())) {
		@Override
		public void consume(Message message) {
			// Overridden so the message is only recorded, giving the count of what passed through
			// the tracer.
			delivered.add(message);
		}
	};

	/** Incoming side, as lsp4j wraps it: records instead of dispatching. */
	private final RemoteEndpoint incoming = new RemoteEndpoint(outgoing, ServiceEndpoints.toEndpoint(new Object())) {
		@Override
		public void consume(Message message) {
			// Records instead of dispatching, so the empty endpoint object is never asked to
			// handle a method.
			delivered.add(message);
		}
	};

	@BeforeEach
	void recordLog() {
		// Captures each formatted log line at INFO, so the tracer's info output lands in log.
		LogManager.getInstance().initialize(new ILogWriter() {
			@Override
			public void write(String formattedMessage) {
				log.add(formattedMessage);
			}

			@Override
			public void close() {
			}
		}, LogLevel.INFO);
	}

	private void trace(MessageConsumer consumer, long atMillis, Message message) {
		// A fixed clock makes latency exact: a request at 1000 and its response at 1250 log 250ms.
		Clock clock = Clock.fixed(Instant.ofEpochMilli(atMillis), ZoneOffset.UTC);
		new ZTracingMessageConsumer(consumer, sentRequests, receivedRequests, clock).consume(message);
	}

	private static RequestMessage request(String id, String method) {
		RequestMessage request = new RequestMessage();
		request.setId(id);
		request.setMethod(method);
		return request;
	}

	private static ResponseMessage response(String id, ResponseError error) {
		ResponseMessage response = new ResponseMessage();
		response.setId(id);
		response.setError(error);
		return response;
	}

	private void assertLogged(String... endings) {
		// Only endings are compared because each line starts with a timestamp, level and caller.
		assertEquals(endings.length, log.size(), log.toString());
		for (int i = 0; i < endings.length; i++) {
			assertTrue(log.get(i).endsWith(endings[i]), log.get(i));
		}
	}

	@Test
	void logsEachRequestWithItsLatencyInBothDirections() {
		// Request 1 comes in at 1000 and is answered at 1250, giving 250ms; request 2 goes out at
		// 2000 and its error reply returns at 2040, giving 40ms and the error code.
		trace(incoming, 1000, request("1", "svc/work"));
		trace(outgoing, 1250, response("1", null));
		trace(outgoing, 2000, request("2", "svc/ask"));
		trace(incoming, 2040, response("2", new ResponseError(-32800, "cancelled", null)));
		assertLogged("Received request 'svc/work - (1)'", "Sending response 'svc/work - (1)'. Processing request took 250ms",
				"Sending request 'svc/ask - (2)", "Received response 'svc/ask - (2)' in 40ms, ErrorCode: -32800");
		assertEquals(4, delivered.size());
	}

	@Test
	void unmatchedResponseIsLoggedAndStillDelivered() {
		trace(incoming, 1000, request("1", "svc/work"));
		// The response comes in on the same side as its request, so it has no sent request with id
		// 1 to match.
		trace(incoming, 1100, response("1", null));
		// The unmatched case adds two lines, the second ending in "null", and the response is
		// delivered anyway.
		assertLogged("Received request 'svc/work - (1)'", "Unmatched response message with id: 1", "null");
		assertEquals(2, delivered.size());
	}
}
