/*
 * Callback contract for reporting whether a message send to connected nodes succeeded.
 */
package com.torvirel.bluesense.s201.utils;

public interface IDataLayerInterface {
    /**
     * Receives the payload that was sent, not a reply, and may fire once per node.
     */
    void messageSendSuccess(byte[] message);

    void messageSendFailure();
}
