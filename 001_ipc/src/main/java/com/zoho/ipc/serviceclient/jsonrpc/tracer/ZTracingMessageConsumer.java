/*
 * Wraps an lsp4j message consumer to log every JSON-RPC message before passing it on unchanged.
 * The direction is inferred from the wrapped consumer's type: a StreamMessageConsumer means
 * outgoing and a RemoteEndpoint means incoming. Requests are recorded by id with their method and
 * a start instant in one of two maps shared with the wrapper for the other direction. The matching
 * response removes the entry and reports latency. Outgoing requests go into sentRequests and are
 * matched by incoming responses; incoming requests go into receivedRequests and are matched by
 * outgoing responses.
 */
package com.zoho.ipc.serviceclient.jsonrpc.tracer;

import com.zoho.ipc.common.logger.LogManager;
import com.zoho.ipc.common.logger.contract.ILogger;

import java.time.Clock;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.eclipse.lsp4j.jsonrpc.JsonRpcException;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.MessageIssueException;
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint;
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageConsumer;
import org.eclipse.lsp4j.jsonrpc.messages.Message;
import org.eclipse.lsp4j.jsonrpc.messages.NotificationMessage;
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage;

public class ZTracingMessageConsumer implements MessageConsumer {
	private ILogger logger = LogManager.getInstance().getAppLogger();

	private final MessageConsumer messageConsumer;
	/**
	 * Outgoing requests awaiting a reply, keyed by id; filled by the sending wrapper and emptied
	 * by the receiving wrapper.
	 */
	private final Map<String, RequestMetadata> sentRequests;
	/**
	 * Incoming requests awaiting our reply, keyed by id; filled by the receiving wrapper and
	 * emptied by the sending wrapper.
	 */
	private final Map<String, RequestMetadata> receivedRequests;
	/**
	 * Supplies both the timestamps and the zone used by the formatter.
	 */
	private final Clock clock;
	private final DateTimeFormatter dateTimeFormatter;

	/**
	 * @param messageConsumer the message consumer to delegate to
	 * @param sentRequests    a map to keep requests that are sent until a
	 *                        corresponding response arrives
	 * @param receivedRequests a map to keep requests that are received
	 *                        until a corresponding response is sent
	 * @param clock   a clock for loggig date and time of messages
	 */
	public ZTracingMessageConsumer(MessageConsumer messageConsumer, Map<String, RequestMetadata> sentRequests, Map<String, RequestMetadata> receivedRequests,
			Clock clock) {
		// A null locale makes the full constructor use the default-locale formatter.
		this(messageConsumer, sentRequests, receivedRequests, clock, null);
	}

	/**
	 *
	 * @param messageConsumer the message consumer to delegate to
	 * @param sentRequests    a map to keep requests that are sent until a
	 *                        corresponding response arrives
	 * @param receivedRequests a map to keep requests that are received
	 *                        until a corresponding response is sent
	 * @param clock   a clock for loggig date and time of messages,
	 * @param locale  the locale to use when formatting date and times for log
	 *                messages
	 */
	public ZTracingMessageConsumer(MessageConsumer messageConsumer, Map<String, RequestMetadata> sentRequests, Map<String, RequestMetadata> receivedRequests,
			Clock clock, Locale locale) {
		// Every collaborator is checked here, so a missing map or clock fails at construction
		// rather than on the first message.
		this.messageConsumer = Objects.requireNonNull(messageConsumer);
		this.sentRequests = Objects.requireNonNull(sentRequests);
		this.receivedRequests = Objects.requireNonNull(receivedRequests);
		this.clock = Objects.requireNonNull(clock);

		if (locale == null) {
			// The zone from the clock lets the formatter print an Instant, which has no zone of
			// its own. KK is the hour within AM/PM from 00 to 11, so 1 PM prints as "01:00:00 PM"
			// and noon as "00:00:00 PM".
			this.dateTimeFormatter = DateTimeFormatter.ofPattern("KK:mm:ss a").withZone(clock.getZone());

		} else {
			this.dateTimeFormatter = DateTimeFormatter.ofPattern("KK:mm:ss a", locale).withZone(clock.getZone());

		}

	}

	@Override
	public void consume(Message message) throws MessageIssueException, JsonRpcException {
		// One clock reading serves both the stored start time and the latency calculation for this
		// message.
		Instant now = this.clock.instant();
		String date = this.dateTimeFormatter.format(now);

		String logString;
		// Choosing the direction by consumer type lets one class serve both the reader side and
		// the writer side of the launcher.
		if (this.messageConsumer instanceof StreamMessageConsumer) {
			logString = consumeMessageSending(message, now, date);
		} else if (this.messageConsumer instanceof RemoteEndpoint) {
			logString = consumeMessageReceiving(message, now, date);
		} else {
			logger.warn(String.format("Unknown MessageConsumer type: %s", this.messageConsumer));
			logString = null;
		}

		// Logging and recording happen before delegation, so a request's start time is taken
		// before it is written or dispatched.
		this.logger.info(logString);
		this.messageConsumer.consume(message);
	}

	private String consumeMessageSending(Message message, Instant now, String date) {
		String method = null;
		if (message instanceof RequestMessage) {
			RequestMessage requestMessage = (RequestMessage) message;
			method = requestMessage.getMethod();
			String id = requestMessage.getId();
			RequestMetadata requestMetadata = new RequestMetadata(method, now);
			// A repeated id overwrites the earlier entry, so only the latest request with that id
			// can be matched.
			this.sentRequests.put(id, requestMetadata);
			String format = "Sending request '%s - (%s)";
			return String.format(format, method, id);
		} else if (message instanceof ResponseMessage) {
			ResponseMessage responseMessage = (ResponseMessage) message;
			String id = responseMessage.getId();
			// Removing rather than reading matches each request once; a second response with the
			// same id is reported as unmatched and logs nothing else.
			RequestMetadata requestMetadata = this.receivedRequests.remove(id);
			if (requestMetadata == null) {
				logger.warn(String.format("Unmatched response message with id: %s", id));
				return null;
			} else {
				// Latency is the difference of the two clock readings: a request received at 1000
				// ms and answered at 1250 ms gives 250ms.
				long latencyMillis = now.toEpochMilli() - requestMetadata.start.toEpochMilli();
				String format = "Sending response '%s - (%s)'. Processing request took %sms";
				return String.format(format, requestMetadata.method, id, latencyMillis);
			}
		} else if (message instanceof NotificationMessage) {
			NotificationMessage notificationMessage = (NotificationMessage) message;
			method = notificationMessage.getMethod();
			String format = "Sending notification '%s'";
			return String.format(format, method);
		} else {
			logger.warn(String.format("Unknown message type: %s", method));
		}
		return null;
	}

	private String consumeMessageReceiving(Message message, Instant now, String date) {
		String method = null;
		if (message instanceof RequestMessage) {
			RequestMessage requestMessage = (RequestMessage) message;
			method = requestMessage.getMethod();
			String id = requestMessage.getId();

			RequestMetadata requestMetadata = new RequestMetadata(method, now);
			// Recorded so that the response we later send can report how long handling took.
			this.receivedRequests.put(id, requestMetadata);
			String format = "Received request '%s - (%s)'";
			return String.format(format, method, id);
		} else if (message instanceof ResponseMessage) {
			ResponseMessage responseMessage = (ResponseMessage) message;
			String id = responseMessage.getId();

			// Entry written by the sending wrapper when the request went out.
			RequestMetadata requestMetadata = this.sentRequests.remove(id);
			if (requestMetadata == null) {
				this.logger.warn(String.format("Unmatched response message with id: %s", id));
				return null;
			} else {
				long latencyMillis = now.toEpochMilli() - requestMetadata.start.toEpochMilli();
				ResponseError error = responseMessage.getError();
				// A response without an error object is logged with code 0.
				int errorCode = error != null ? error.getCode() : 0;
				String format = "Received response '%s - (%s)' in %sms, ErrorCode: %s";
				return String.format(format, requestMetadata.method, id, latencyMillis, errorCode);
			}
		} else if (message instanceof NotificationMessage) {
			NotificationMessage notificationMessage = (NotificationMessage) message;
			method = notificationMessage.getMethod();
			String format = "Received notification '%s'";
			return String.format(format, method);
		} else {
			logger.warn(String.format("Unknown message type: %s", method));
		}
		return null;
	}

	/**
	 * Immutable pair of method name and start instant stored per request id; equality and hash
	 * cover both fields, so two entries match only with the same method and the same start
	 * instant.
	 */
	public static class RequestMetadata {
		final String method;
		final Instant start;

		public RequestMetadata(String method, Instant start) {
			this.method = method;
			this.start = start;
		}

		public boolean equals(Object o) {
			if (this == o) {
				return true;
			} else if (o != null && this.getClass() == o.getClass()) {
				RequestMetadata that = (RequestMetadata) o;
				return Objects.equals(this.method, that.method) && Objects.equals(this.start, that.start);
			} else {
				return false;
			}
		}

		public int hashCode() {
			return Objects.hash(this.method, this.start);
		}
	}
}
