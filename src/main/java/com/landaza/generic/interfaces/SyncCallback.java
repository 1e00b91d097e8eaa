package com.landaza.generic.interfaces;

/**
 * Called once a synchronization has ended, whatever its outcome.
 */
public interface SyncCallback {
    void updateUI();
}
