/*
 * Callback for a reconnection attempt: success or failure, no details.
 */
package com.landaza.generic.interfaces;

/**
 * Outcome of ConnectionManager.tryReconnect.
 */
public interface ReconnectionInterface {
    void onSuccess();

    void onFailure();
}
