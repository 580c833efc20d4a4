/*
 * Remote service contract, which currently adds nothing beyond the callback notification.
 */
package com.zoho.ipc.common.contract;

public interface IRemoteService extends ICallbackService
{
}
