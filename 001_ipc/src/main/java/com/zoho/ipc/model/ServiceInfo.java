/*
 * One service entry: the class to instantiate and a display name.
 */
package com.zoho.ipc.model;

public class ServiceInfo {
    public String className;
    public String serviceName;
}
