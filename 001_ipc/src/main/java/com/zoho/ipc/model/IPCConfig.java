/*
 * Configuration read as JSON: the services to load and a pool limit.
 */
package com.zoho.ipc.model;

import java.util.List;

public class IPCConfig {
	public List<ServiceInfo> servicesInfo;
	public int maxThreadPoolSize;
}
