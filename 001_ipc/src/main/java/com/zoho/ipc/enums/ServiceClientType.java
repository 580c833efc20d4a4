/*
 * Protocol kinds a client can be requested for by value.
 */
package com.zoho.ipc.enums;

public enum ServiceClientType {
	JSONRPC, CUSTOM
}
