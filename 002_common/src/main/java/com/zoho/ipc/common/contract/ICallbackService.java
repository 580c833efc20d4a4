/*
 * Declares a JSON-RPC notification that the remote side sends to fire a callback by id, with no
 * reply.
 */
package com.zoho.ipc.common.contract;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("CallbackService")
public interface ICallbackService
{
	/**
	 * With the segment prefix, the wire method name is "CallbackService/invokeCallback".
	 */
	@JsonNotification("invokeCallback")
	public <T> void invokeCallback(String callbackId, T eventInvokeData);
}
