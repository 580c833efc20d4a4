package com.zoho.ipc.servicechannel.stdio;

import com.zoho.ipc.contract.IServiceChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The process's own stdin and stdout; the log goes to stderr, so stdout carries only the protocol.
 */
public class StdIOChannel implements IServiceChannel {
	/**
	 * Read once when the channel is built, so a later System.setIn or System.setOut does not
	 * change what this channel uses.
	 */
	private final InputStream inputStream = System.in;
	private final OutputStream outputStream = System.out;

	@Override
	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	public OutputStream getOutputStream() {
		return outputStream;
	}

	@Override
	public void dispose() {
		try {
			// The two closes are separate so that a failure closing stdin still lets stdout be
			// closed.
			inputStream.close();
		} catch (IOException e) {
			// Already closed by the peer.
		}
		try {
			outputStream.close();
		} catch (IOException e) {
			// Already closed by the peer.
		}
	}
}
