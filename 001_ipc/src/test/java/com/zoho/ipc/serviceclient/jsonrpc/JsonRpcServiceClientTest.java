/*
 * Starts the JSON-RPC host the way a process would, on stdin and stdout swapped for pipes, and
 * drives it from the test thread over those pipes. Each test sends the config line, expects
 * "success", then exchanges Content-Length framed messages and checks replies, callbacks and
 * cancellation. TestService shares a static latch and token with the test thread so cancellation
 * can be timed against a running task. Closing the input must make initialize return, and nothing
 * may be written to stdout beyond the protocol messages.
 */
package com.zoho.ipc.serviceclient.jsonrpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zoho.ipc.common.contract.IRemoteService;
import com.zoho.ipc.common.contract.IServiceInitializer;
import com.zoho.ipc.common.executor.contract.IAsyncExecutor;
import com.zoho.ipc.common.executor.contract.ICancellationToken;
import com.zoho.ipc.contract.IServiceClient;
import com.zoho.ipc.enums.ServiceChannelType;
import com.zoho.ipc.enums.ServiceClientType;
import com.zoho.ipc.factory.ServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The separate-thread timeout fails a test whose blocking pipe read never returns, rather than
 * hanging the build.
 */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class JsonRpcServiceClientTest {
	/**
	 * Lists a class that cannot be loaded ahead of TestService; the tests expect the handshake to
	 * succeed anyway and "test" methods to answer.
	 */
	private static final String CONFIG = "{\"servicesInfo\":[{\"className\":\"no.such.Service\",\"serviceName\":\"missing\"},"
			+ "{\"className\":\"" + TestService.class.getName() + "\",\"serviceName\":\"test\"}],\"maxThreadPoolSize\":2}";

	/**
	 * The segment prefixes each method name, so the wire method for add is "test/add".
	 */
	@JsonSegment("test")
	public static class TestService implements IServiceInitializer {
		/**
		 * Static and volatile because it is written on an executor thread and read by the test
		 * thread, which has no handle on the service instance.
		 */
		static volatile ICancellationToken blockedToken;
		static final CountDownLatch blocked = new CountDownLatch(1);
		private IAsyncExecutor asyncExecutor;
		private IRemoteService remoteService;

		@Override
		public void initialize(IAsyncExecutor asyncExecutor, IRemoteService remoteService) {
			this.asyncExecutor = asyncExecutor;
			this.remoteService = remoteService;
		}

		@JsonRequest
		public CompletableFuture<Integer> add(int a, int b) {
			// Runs on the host's executor; for params [2,3] the future completes with 5, which
			// becomes the response result.
			return asyncExecutor.computeAsync(token -> a + b);
		}

		@JsonNotification
		public void callback(String callbackId, String data) {
			// Forwards to the parent over the same stdout pipe; the test reads it back as a
			// CallbackService/invokeCallback notification.
			remoteService.invokeCallback(callbackId, data);
		}

		@JsonRequest
		public CompletableFuture<Integer> block() {
			// Never completes on its own: the loop ends only when checkCanceled throws after
			// $/cancelRequest, polling about every millisecond.
			return asyncExecutor.computeAsync(token -> {
				blockedToken = token;
				blocked.countDown();
				while (true) {
					token.checkCanceled();
					LockSupport.parkNanos(1_000_000);
				}
			});
		}
	}

	/** The host made as Main makes it, on stdin and stdout swapped for pipes. */
	private static class Host {
		final OutputStream input;
		final InputStream output;
		final PrintStream hostOutput;
		final Thread thread;

		/**
		 * StdIOChannel reads System.in and System.out when it is built, so they are swapped only
		 * around getServiceChannel and restored in finally; other tests and JUnit keep the real
		 * streams.
		 */
		Host() throws IOException {
			Pipe in = Pipe.open();
			Pipe out = Pipe.open();
			InputStream stdin = System.in;
			PrintStream stdout = System.out;
			// Autoflush makes each println reach the pipe at once, so the test's reads do not wait
			// on a buffer.
			hostOutput = new PrintStream(Channels.newOutputStream(out.sink()), true);
			System.setIn(Channels.newInputStream(in.source()));
			System.setOut(hostOutput);
			IServiceClient client;
			try {
				client = ServiceFactory.getServiceClient(ServiceFactory.getServiceChannel(ServiceChannelType.STDIO), ServiceClientType.JSONRPC);
			} finally {
				System.setIn(stdin);
				System.setOut(stdout);
			}
			input = Channels.newOutputStream(in.sink());
			output = Channels.newInputStream(out.source());
			// initialize blocks reading the input until it ends, so it runs on its own thread
			// while the test writes and reads.
			thread = new Thread(client::initialize);
			thread.start();
		}

		void handshake() throws IOException {
			write(CONFIG + "\n");
			assertEquals("success", readLine());
		}

		void send(String json) throws IOException {
			// The header counts UTF-8 bytes, not chars; a 10-byte body gets "Content-Length:
			// 10\r\n\r\n" before it.
			write("Content-Length: " + json.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + json);
		}

		JsonObject receive() throws IOException {
			// The header line is "Content-Length: N"; the blank separator line trims to "", and
			// then exactly N bytes are read so the next message stays in the pipe.
			int length = Integer.parseInt(readLine().replace("Content-Length:", "").trim());
			assertEquals("", readLine());
			return JsonParser.parseString(new String(output.readNBytes(length), StandardCharsets.UTF_8)).getAsJsonObject();
		}

		/** Ends the input, waits for initialize to return, and gives all the host wrote after. */
		String close() throws Exception {
			input.close();
			// Closing input gives the host end of input; the 10 s join bounds the wait before
			// asserting the thread ended.
			thread.join(10_000);
			assertFalse(thread.isAlive(), "initialize() returns once the input ends");
			// Closing the write end lets readAllBytes reach end of stream instead of blocking
			// forever.
			hostOutput.close();
			return new String(output.readAllBytes(), StandardCharsets.UTF_8);
		}

		private void write(String text) throws IOException {
			input.write(text.getBytes(StandardCharsets.UTF_8));
			input.flush();
		}

		private String readLine() throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			// Reads byte by byte up to '\n'; -1 fails the test rather than looping, and trim drops
			// the '\r' of CRLF lines.
			for (int b = output.read(); b != '\n'; b = output.read()) {
				assertTrue(b >= 0, "output ended early");
				line.write(b);
			}
			return line.toString(StandardCharsets.UTF_8).trim();
		}
	}

	@Test
	void servesConfiguredServiceAndSkipsMissingClass() throws Exception {
		Host host = new Host();
		host.handshake();
		host.send("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"test/add\",\"params\":[2,3]}");
		JsonObject response = host.receive();
		assertEquals(1, response.get("id").getAsInt());
		assertEquals(5, response.get("result").getAsInt());
		// An empty remainder shows nothing follows the single response on stdout.
		assertEquals("", host.close());
	}

	@Test
	void serviceCallbackReachesTheParent() throws Exception {
		Host host = new Host();
		host.handshake();
		host.send("{\"jsonrpc\":\"2.0\",\"method\":\"test/callback\",\"params\":[\"cb-1\",\"done\"]}");
		JsonObject notification = host.receive();
		assertEquals("CallbackService/invokeCallback", notification.get("method").getAsString());
		assertEquals("[\"cb-1\",\"done\"]", notification.get("params").toString());
		host.close();
	}

	@Test
	void cancelRequestCancelsTheRunningTask() throws Exception {
		Host host = new Host();
		host.handshake();
		host.send("{\"jsonrpc\":\"2.0\",\"id\":7,\"method\":\"test/block\"}");
		// Waiting for the latch makes sure the cancel arrives while the task is running, not
		// before it was scheduled.
		assertTrue(TestService.blocked.await(10, TimeUnit.SECONDS));
		host.send("{\"jsonrpc\":\"2.0\",\"method\":\"$/cancelRequest\",\"params\":{\"id\":7}}");
		JsonObject response = host.receive();
		assertEquals(7, response.get("id").getAsInt());
		// The cancelled request still gets a response for id 7, carrying error code -32800 in
		// place of a result.
		assertEquals(-32800, response.getAsJsonObject("error").get("code").getAsInt());
		assertTrue(TestService.blockedToken.isCanceled());
		host.close();
	}

	@Test
	void badHandshakeEndsWithoutSuccess() throws Exception {
		// With no input at all, and then with a config line that is not JSON, the host writes
		// nothing, not even "success", and initialize still returns.
		assertEquals("", new Host().close());
		Host host = new Host();
		host.write("{not json\n");
		assertEquals("", host.close());
	}
}
