/*
 * Source of the byte streams a client reads from and writes to.
 */
package com.zoho.ipc.contract;

import java.io.InputStream;
import java.io.OutputStream;

public interface IServiceChannel {
	InputStream getInputStream();

	OutputStream getOutputStream();

	void dispose();
}
