/*
 * Transport kinds a channel can be requested for by value.
 */
package com.zoho.ipc.enums;

public enum ServiceChannelType {
	STDIO, SOCKETS, NAMEDPIPES
}
