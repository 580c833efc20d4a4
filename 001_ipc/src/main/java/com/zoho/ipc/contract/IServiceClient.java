/*
 * Lifecycle of a client: initialize, then shutdown or full dispose.
 */
package com.zoho.ipc.contract;

public interface IServiceClient {
    void initialize();

    void shutdown();

    void dispose();
}
