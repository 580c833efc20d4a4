/*
 * Maps enum values to concrete implementations. Only STDIO yields a channel and only JSONRPC
 * yields a client; every other value returns null, which callers must check.
 */
package com.zoho.ipc.factory;

import com.zoho.ipc.contract.IServiceChannel;
import com.zoho.ipc.contract.IServiceClient;
import com.zoho.ipc.enums.ServiceChannelType;
import com.zoho.ipc.enums.ServiceClientType;
import com.zoho.ipc.servicechannel.stdio.StdIOChannel;
import com.zoho.ipc.serviceclient.jsonrpc.JsonRpcServiceClient;

public class ServiceFactory {
	public static IServiceChannel getServiceChannel(ServiceChannelType type) {
		if (type == ServiceChannelType.STDIO)
			return new StdIOChannel();
		return null;
	}

	public static IServiceClient getServiceClient(IServiceChannel channel, ServiceClientType type) {
		// The channel is passed through unchecked, so a null channel reaches the client
		// constructor.
		if (type == ServiceClientType.JSONRPC)
			return new JsonRpcServiceClient(channel);
		return null;
	}
}
